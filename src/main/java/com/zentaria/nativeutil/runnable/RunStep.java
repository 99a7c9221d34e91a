package com.zentaria.nativeutil.runnable;

import com.zentaria.nativejni.FlNativeException;
import com.zentaria.nativejni.server.FlRunLog;
import com.zentaria.nativejni.server.FlRunnable;

/**
 * Represents a progress step of an {@link AbstractRunner}.
 */
public abstract class RunStep {
  private final FlRunLog runLog;
  protected final AbstractRunner runner;
  protected int index;
  private String description;
  
  /**
   * The abstract createRunLog is called from this constructor, before subclass fields are
   * assigned, so an override must not depend on them.
   */
  public RunStep(AbstractRunner aRunner, String logPrefix, boolean createRoot) {
    runner = aRunner;
    index = 0;
    
    runLog = createRunLog(runner.getRunnable(), logPrefix, createRoot);    
  }

  /** Registers this with an owning {@link AbstractRunner} */
  protected void register() {
    synchronized (runner) {
      runner.addStep(this);
      // Holding the runner lock keeps another register call from adding between the add and the
      // count, so index is this step's list position; it stays 0 until register runs.
      index = runner.getStepCount()-1;
    }
  }

  protected final int getIndex() {
    return index;
  }

  /**
   * Runs during construction, so subclass fields are still unset.
   */
  protected abstract FlRunLog createRunLog(FlRunnable aRunnable, String prefix, boolean createRoot);

  /** Called when the job is cancelled */
  public abstract void onCancel();

  /** Called when the job is stopped */
  public abstract void onStop();

  /** Whether the job is stopped */
  public boolean isStopped() throws FlNativeException {
    return runLog.isStopped();
  }

  /**
   * Performs clean-up when the Job completes
   */
  public void finish() throws FlNativeException {    
    // The step leaves the runner's list before its log is finished, so fillRunInfo stops updating
    // it first.
    runner.removeStep(this);
    runLog.finished();    
  }
  
  /**
   * Sets a progress message to the user
   * 
   * @param msg  the progress message to display
   */
  public void setProgressMessage(String msg) throws FlNativeException {
    runner.setProgressMessage(msg);
  }
  
  /**
   * Updates the status of this job's progress
   */
  public abstract void updateInfo();

  protected void setParam(String key, double value) throws FlNativeException {
    runLog.nativeSetParam(key, value);    
  }
  
  protected void addMessage(String msg) throws FlNativeException {
    runLog.nativeAddMessage(msg);    
  }

  protected void addGUIMessage(String msg) throws FlNativeException {
    runLog.nativeAddGUIMessage(msg);    
  }
  
  protected void addWarning(String msg) throws FlNativeException {
    runLog.nativeAddWarning(msg);    
  }
  
  protected void setProgress(double progress) throws FlNativeException {
    runLog.nativeSetProgress(progress);    
  }
  
  protected void setProgressScale(double scale) throws FlNativeException {
    runLog.nativeSetProgressScale(scale);
  }
  
  /** Names the log that the messages of this step go to */
  protected void setLogName(String name) throws FlNativeException {
    runLog.nativeSetLogName(name);
  }

  /** Pushes a string describing the Job */
  protected void pushDescription(String desc) throws FlNativeException {
    runLog.nativeSetDescription(desc);    
  }

  /** Returns a string describing the Job */
  public String getDescription() {
    return description;
  }

  /** Sets a string describing the Job */
  public void setDescription(String aDescription) {
    description = aDescription;
  }
}
