/*
 * Wraps one FlRunInfo so dispatch passes it to every listener.
 */
package com.zentaria.nativeutil.runnable;

public class RunInfoEvent {
  private final FlRunInfo info;

  public RunInfoEvent(FlRunInfo info) {
    this.info = info;
  }

  public FlRunInfo getInfo() {
    return info;
  }
}
