package com.zentaria.nativeutil.runnable;

/**
 * Interface implemented by objects that want to receive progress information.
 */
public interface ProgressListener {
  /**
   * Displays the progress values in the provided info object.
   * 
   * @param info
   *          the RunInfo object to display.
   */
  public void handleProgress(FlRunInfo info);

  /**
   * Lets the listener enable/disable progress/messages sent to it.
   * 
   * @param b
   *          {@code true} when progress should be enabled, {@code false} when
   *          you want all progress to be disabled.
   */
  public void enableProgress(boolean b);
}
