/*
 * Stand-in for the native kernel's run log of a solver session (a CancelableRunnable): a plain
 * FlRunLog row.
 */
package com.zentaria.nativejni.server;

public class BasicRunLog extends FlRunLog {
  public BasicRunLog(FlRunnable owner, String prefix, boolean createRoot) {
    super(owner, prefix, createRoot);
  }
}
