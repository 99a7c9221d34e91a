/*
 * Receives each event that RunManager.dispatch sends to registered listeners.
 */
package com.zentaria.nativeutil.runnable;

public interface RunEventListener {
  public void handleEvent(RunInfoEvent event);
}
