package com.zentaria.nativeutil.runnable;

import com.zentaria.nativejni.server.FlRunnable;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.cluster.FlBeowulf3;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Wraps an FlRunnable as a Runnable: run() hands itself to RunManager, whose thread polls
 * fillRunInfo while execute() runs on the calling thread.
 */
public abstract class AbstractRunner implements Runnable {
  // The time, in ms, after a stop or cancel request before a waiting message
  // is shown
  private static final int WAIT_TIME_LIMIT = 30000;
  // Identifies if this class generates run timings
  private static final boolean timingEnabled = "on"
      .equals(System.getProperty("cs.timings", "off"))
      && SystemUtil.isDevelop();

  // Job flags
  private final boolean convergenceEnabled;
  private boolean outputFlag = false;
  private boolean stopRequested = false;
  private boolean cancelRequested = false;
  private static final boolean vtuneTracing = System
      .getProperty("cs.vtunefloptest") != null;
  private static final boolean iAdvisorTracing = System
      .getProperty("cs.iadvisorfloptest") != null;
  // Time of the last stop/cancel request or waiting message
  private long lastTime = 0;
  // Cached banner placed before the messages of a cluster node
  private static String nodeLeftBanner = null;
  // Cached banner placed after the messages of a cluster node
  private static String nodeRightBanner = null;

  private final FlRunnable runnable;

  // Steps registered with this runner
  protected ArrayList<RunStep> steps = new ArrayList<RunStep>();

  protected String runStatus = null;
  protected boolean trackPeak = false;
  private double peakValue = 0.0;

  /**
   * Constructor
   * 
   * @param convEnabled
   *          Whether convergence plotting is enabled
   * @param outputFlag
   *          Whether convergence plots are supported
   * @param runnable
   *          Associated FlRunnable object
   */
  protected AbstractRunner(boolean convEnabled, boolean outputFlag,
      FlRunnable runnable) throws FlException {
    this.convergenceEnabled = convEnabled;
    this.outputFlag = outputFlag;
    this.runnable = runnable;
  }

  /**
   * Creates a runner with a new {@link FlRunnable} and convergence plotting
   * disabled
   */
  public AbstractRunner() throws FlException {
    this.convergenceEnabled = false;
    this.outputFlag = false;
    this.runnable = new FlRunnable();
  }

  /**
   * Gets the {@link FlRunnable} that is wrapped by this {@link Runnable}
   * 
   * @return the native runnable
   */
  public FlRunnable getRunnable() {
    return runnable;
  }

  public boolean isCancelled() {
    return cancelRequested;
  }

  @Override
  public final void run() throws FlException {
    boolean concurrent = false;
    Future<?> future = RunManager.getInstance().submitRun(this);

    runnable.initRun(convergenceEnabled, showsProgress());

    // A run counts as concurrent, and offers both cancel and stop, when it already reports running
    // or when clustered sessions exist.
    concurrent = isRunning()
        || (RunSession.anyClustered() && RunSession.hasSessions());

    // First info to the RunManager
    FlRunInfo info;
    if (concurrent)
      info = new FlRunInfo(FlRunInfo.State.INIT_CANCEL_STOP);
    else if (isCancellable())
      info = new FlRunInfo(FlRunInfo.State.INIT_CANCEL);
    else
      info = new FlRunInfo(FlRunInfo.State.INIT);

    info.setTarget(getTarget());
    info.setSupportConvPlots(outputFlag);

    info.setCancelButton(getInfoPrefix());
    RunManager.getInstance().dispatch(info);
    // Starts negative and gets the end time added in finally, giving elapsed ms; e.g. start 1000
    // and end 1450 give 450.
    long time = -System.currentTimeMillis();

    LogCollector cltr = null;
    if (timingEnabled) {
      cltr = new LogCollector(false);
      RunManager.getInstance().addListener(cltr);
    }

    FlException ex = null;
    try {
      RunSession.publish(this);

      execute();
    } catch (Throwable t) {
      // Any Throwable becomes an FlException. The poller is ended here so its thread is not left
      // polling, and errors from that shutdown are appended to the first error instead of
      // replacing it.
      ex = t instanceof FlException ? (FlException) t : new FlException(t);
      try {
        RunSession.collectResults(cancelRequested);
        RunManager.getInstance().endRun();
        future.get();
      } catch (ExecutionException e) {
        final Throwable cause = e.getCause();
        if (cause instanceof FlException)
          ex.appendMessage(((FlException) cause).toString());
        else
          ex.appendMessage(new FlException(cause).toString());
      } catch (Throwable t1) {
        ex.appendMessage(new FlException(t1).toString());
      }
      throw ex;
    } finally {
      time += System.currentTimeMillis();
      if (timingEnabled) {
        final StringWriter sw = new StringWriter();
        sw.append("#(Timinginfo " + getClass().getName() + "): " + time
            + " ms.\n");
        sw.append("(Physicalmemoryinfo " + getClass().getName() + "): "
            + cltr.getMaxMem()[0] + ".\n");
        sw.append("(Virtualmemoryinfo " + getClass().getName() + "): "
            + cltr.getMaxMem()[1] + ".");

        // Add support for direct display of log messages "Number of degrees of
        // freedom solved for" on console for vtune
        if (vtuneTracing || iAdvisorTracing) {
          String[] allTheLines = cltr.getMessages().split("\\r?\\n");
          for (String line : allTheLines) {
            if (line.contains("Number of degrees of freedom solved for"))
              FlLogger.log(line);
          }
        }

        String timeStr = sw.toString();
        FlRunInfo timingInfo = new FlRunInfo();
        timingInfo.setMessages(new String[] { FlLocale.getString(timeStr) },
            new int[] { -1 });
        timingInfo.setHasProgressInfo(false);
        RunManager.getInstance().dispatch(timingInfo);
        RunManager.getInstance().removeListener(cltr);

        // Add support for direct reporting of run timing on console for vtune
        if (vtuneTracing || iAdvisorTracing) {
          FlLogger.log(timeStr);
        }
      }

      // On failure END is dispatched here, after the timing info; on success below, once the
      // poller has stopped, so that no UPDATE follows END.
      if (ex != null) {
        info = new FlRunInfo(FlRunInfo.State.END);

        info.setTarget(getTarget());
        RunManager.getInstance().dispatch(info);
      }
    }

    // Normal completion: endRun blocks until the polling task finishes, then a failure inside that
    // task is rethrown as FlException, after END.
    try {
      RunSession.collectResults(cancelRequested);
      RunManager.getInstance().endRun();
      future.get();
    } catch (ExecutionException e) {
      final Throwable cause = e.getCause();
      if (cause instanceof FlException)
        throw (FlException) cause;
      else
        throw new FlException(cause);
    } catch (Throwable t1) {
      throw new FlException(t1);
    } finally {
      info = new FlRunInfo(FlRunInfo.State.END);
      info.setTarget(getTarget());
      RunManager.getInstance().dispatch(info);
    }
  }

  protected abstract void execute();

  /** Cancels this runner */
  public void cancel() throws FlException {
    // Steps are told under the runnable lock before the native cancel; lastTime starts the timer
    // for the waiting message.
    if (isCancellable()) {
      synchronized (runnable) {
        for (RunStep step : steps) {
          step.onCancel();
        }
        // Set under the lock, so that a step added from now on is told in addStep.
        lastTime = System.currentTimeMillis();
        cancelRequested = true;
      }

      runnable.cancel();
      lastTime = System.currentTimeMillis();
    }
  }

  /** Stops this runner */
  public void stop(int level) throws FlException {
    synchronized (runnable) {
      // Only steps whose log reports stopped get onStop.
      if (isRunning()) {
        runnable.stop(level);
        for (RunStep step : steps) {
          if (step.isStopped()) {
            step.onStop();
          }
        }
        stopRequested = true;
        lastTime = System.currentTimeMillis();
      }
    }
  }

  /** Called on the previous runner when a new run is submitted */
  public void beforeRun() {
  }

  /** Whether this runner is running */
  public abstract boolean isRunning();

  /** Whether this runner is cancellable */
  public abstract boolean isCancellable();

  /** Fills the FlRunInfo with data from this task */
  public void fillRunInfo(FlRunInfo info) throws FlException {
    // The last step with a non-empty description wins and replaces that step's entry in the stack.
    int lastStep = 0;
    String description = "";

    synchronized (runnable) {
      for (RunStep step : steps) {
        step.updateInfo();
        String curr = step.getDescription();
        if (curr != null && curr.length() > 0) {
          lastStep = step.index;
          description = curr;
        }
      }
    }

    info.setCancelButton(getInfoPrefix());
    String[] stack = null;
    double[] value = null;
    int[] active = null;
    synchronized (runnable) {
      try {
        stack = runnable.getRunInfoDescr();
        value = runnable.getRunInfoValues();
        active = runnable.getRunInfoStoppable();
      } catch (Throwable t) {
        FlLogger.log("In FlRunnable.getRunInfo: " + t.getMessage());
        stack = null;
        value = null;
        active = null;
      }
    }

    // After one leading entry, stack entries come in pairs; step k's description sits at 1 +
    // 2*(k+1). E.g. step 0 writes stack[3], which needs a length of at least 4.
    if (stack != null && description.length() > 0
        && stack.length > 2 * (lastStep+1) + 1) {
      stack[1 + 2 * (lastStep+1)] = description;
    }
    // Keeps the reported progress from going below the highest value seen
    if (trackPeak && value != null && value.length > 0) {
      // E.g. a peak of 0.6 and a reported 0.4 show 0.6; the peak moves only when value[0] reaches
      // or exceeds it.
      if (peakValue > value[0]) {
        value[0] = peakValue;

        // Also set the ValueProgress[1] to the max if it is available
        if (value.length > 1 && peakValue > value[1]) {
          value[1] = peakValue;
        }
      } else {
        // Store the new highest value
        peakValue = value[0];
      }
    }
    info.setInfo(stack, value, active);

    int nm = 0;
    int[] depth = new int[0];
    String[] msg = { "" };
    synchronized (runnable) {
      nm = runnable.getNMessages();
      if (nm > 0) {
        try {
          depth = runnable.getMessageDepths();
          msg = runnable.getMessages();
          if (msg != null) {
            for (int i = 0; i < msg.length; i++) {
              // GUILOG messages pass through untranslated. For warnings containing an underscore,
              // the first 9 characters, the length of "Warning: ", are dropped and the rest is
              // looked up as an error key.
              if (!msg[i].startsWith("GUILOG")) {
                if (msg[i].indexOf("Warning:") >= 0) {
                  if (msg[i].indexOf('_') > 0) {
                    msg[i] = "Warning: "
                        + FlLocale.getErrorString(msg[i].substring(9));
                  }
                } else if (msg[i].indexOf('_') > 0) {
                  msg[i] = FlLocale.getErrorString(msg[i]);
                } else {
                  msg[i] = FlLocale.getString(msg[i]);
                }
              }
            }
            // Non-main cluster nodes frame their messages with node banners and a -1 depth at each
            // end, so msg and depth keep equal lengths.
            if (SystemUtil.isCluster() && !FlBeowulf3.isMainNode()) {
              depth = AbstractRunner.addNodeDepths(depth);
              msg = AbstractRunner.addNodeBanners(msg);
              nm += 2;
            }
          }
        } catch (Throwable t) {
          FlLogger.log("In FlRunnable.getRunInfo: " + t.getMessage());
          // With nm at 0, no messages are sent for this poll.
          nm = 0;
        }
      }
    }
    // Adds a waiting message when a stop or cancel takes a long time
    final long currentTime = System.currentTimeMillis();
    // lastTime is reset after each message, so the message repeats every 30 s while the request is
    // pending; cancel wording wins when both were requested.
    if ((cancelRequested || stopRequested)
        && currentTime > lastTime + WAIT_TIME_LIMIT) {
      String m = "";

      if (stopRequested)
        m = "X_Waiting_for_current_operation_to_stop_...#"
            + FlLocale.now();

      if (cancelRequested)
        m = "X_Waiting_for_current_operation_to_cancel_...#"
            + FlLocale.now();

      // Copies the nm existing messages and appends the waiting message at depth -1.
      int[] tmpDepth = new int[nm + 1];
      String[] tmpString = new String[nm + 1];

      for (int i = 0; i < nm; i++) {
        tmpDepth[i] = depth[i];
        tmpString[i] = msg[i];
      }
      tmpDepth[nm] = -1;
      tmpString[nm] = FlLocale.getString(m);
      depth = tmpDepth;
      msg = tmpString;
      nm += 1;
      lastTime = currentTime;
    }
    if (nm > 0) {
      info.setMessages(msg, depth);
    }

    info.setPath(runStatus);

    // Convergence plots are never offered from non-main cluster nodes.
    if (SystemUtil.isCluster() && !FlBeowulf3.isMainNode()) {
      info.setSupportConvPlots(false);
    } else
      info.setSupportConvPlots(outputFlag);

    if (convergenceEnabled) {
      String[] nameCnv = null;
      String[] title = null;
      String[] xlabel = null;
      String[] ylabel = null;
      int[] nrows = null;
      double[][] cnv = null;
      // On any failure all convergence fields are sent as null.
      synchronized (runnable) {
        try {
          nameCnv = runnable.getConvDescr();
          title = runnable.getConvTitle();
          xlabel = runnable.getConvXlabel();
          ylabel = runnable.getConvYlabel();
          nrows = runnable.getConvAxis();
          cnv = runnable.getConvergence();
        } catch (Throwable t) {
          FlLogger.log("In FlRunnable.getRunInfo: " + t.getMessage());
          nameCnv = null;
          title = null;
          xlabel = null;
          ylabel = null;
          nrows = null;
          cnv = null;
        }
      }

      info.setConvergenceData(nameCnv, title, xlabel, ylabel, nrows, cnv);
    }
  }

  /**
   * On non-main cluster nodes, returns a new array two longer, with the left banner first and the
   * right last; otherwise returns msg itself.
   */
  public static String[] addNodeBanners(String[] msg) {
    if (SystemUtil.isCluster() && !FlBeowulf3.isMainNode()) {
      String[] tmpString = new String[msg.length + 2];
      tmpString[0] = getNodeLeftBanner();
      System.arraycopy(msg, 0, tmpString, 1, msg.length);
      tmpString[tmpString.length - 1] = getNodeRightBanner();
      msg = tmpString;
    }
    return msg;
  }

  /**
   * Mirrors addNodeBanners so depths stay aligned with the messages.
   */
  public static int[] addNodeDepths(int[] depth) {
    if (SystemUtil.isCluster() && !FlBeowulf3.isMainNode()) {
      int[] tmpDepth = new int[depth.length + 2];
      tmpDepth[0] = -1;
      System.arraycopy(depth, 0, tmpDepth, 1, depth.length);
      tmpDepth[tmpDepth.length - 1] = -1;
      depth = tmpDepth;
    }
    return depth;
  }

  public static String getNodeLeftBanner() {
    final int spaces = 5;
    final int width = 80;
    // Built once and cached statically: five '<', the node label, then padding with '<' to 80
    // characters. The node id read on the first call is reused afterwards.
    if (nodeLeftBanner == null) {
      String nodeName = FlStringUtil
          .padLeft("", '<', spaces)
          + " "
          + FlLocale.getString("Node_X#" + FlBeowulf3.getNodeId())
          + " ";
      nodeLeftBanner = FlStringUtil.padRight(nodeName, '<', width);
    }
    return nodeLeftBanner;
  }

  public static String getNodeRightBanner() {
    final int spaces = 5;
    final int width = 80;
    // Same layout as the left banner, using '>'.
    if (nodeRightBanner == null) {
      String nodeName = FlStringUtil
          .padLeft("", '>', spaces)
          + " "
          + FlLocale.getString("Node_X#" + FlBeowulf3.getNodeId())
          + " ";
      nodeRightBanner = FlStringUtil.padRight(nodeName, '>', width);
    }
    return nodeRightBanner;
  }

  /** Get information prefix */
  protected String getInfoPrefix() {
    return "";
  }

  public void setProgressMessage(String msg) throws FlException {
    runnable.setProgressMessage(msg);
  }

  public int getStepCount() {
    return steps.size();
  }

  protected void removeStep(RunStep step) {
    synchronized (runnable) {
      steps.remove(step);
    }
  }

  protected void addStep(RunStep step) {
    synchronized (runnable) {
      steps.add(step);
      // A step added after a cancel is told at once.
      if (cancelRequested)
        step.onCancel();
    }
  }

  public void setRunStatus(String value) {
    this.runStatus = value;
  }

  public String getRunStatus() {
    return runStatus;
  }

  /**
   * Where this task's progress information is shown. Subclasses can override
   * this.
   * 
   * @return the target for the progress information of this task.
   */
  public FlRunInfo.Target getTarget() {
    return FlRunInfo.Target.PROGRESS_VIEW;
  }

  /**
   * Whether this task shows its progress information. Subclasses can override
   * this.
   * 
   * @return {@code true} if the progress of this task should be shown.
   */
  public boolean showsProgress() {
    return true;
  }
}
