package com.zentaria.nativeutil.runnable;

/**
 * Represents some job, cancellable/stoppable
 */
public interface Job {
  /** Returns the title of this job */
  public String getTitle();

  /**
   * Returns a progress message for this job.
   * 
   * @return a progress message describing the status or step for this job; can
   *         be <code>null</code> if not applicable
   */
  public String getStatusMessage();

  /** Cancels this job */
  public void start();

  /** Stops this job */
  public void stop();

  /** The progress */
  public double getProgress();

  /** The progress scale, if any */
  default double getProgressScale() {
    // Used when a job has no scale; JobStep forwards this value to the run log on every update.
    return 1;
  }

  /** Dispatches the next message */
  public String nextMessage();
}
