/*
 * Stand-in for the native kernel's run log: one row of an FlRunnable that holds what the Java
 * side puts in (description, progress, scale, a named parameter, stopped, finished) and
 * passes its messages, with the row's depth, to the owner's queue.
 */
package com.zentaria.nativejni.server;

public abstract class FlRunLog {
  private final FlRunnable owner;
  final int depth;
  String description;
  String paramName = "";
  double paramValue = 0;
  double progress = 0;
  double scale = 0;
  boolean stopped = false;
  boolean finished = false;

  protected FlRunLog(FlRunnable owner, String prefix, boolean createRoot) {
    this.owner = owner;
    this.description = prefix;
    this.depth = owner.addRow(this, createRoot);
  }

  public boolean isStopped() {
    synchronized (owner) {
      return stopped;
    }
  }

  public void finished() {
    synchronized (owner) {
      finished = true;
    }
  }

  public void nativeSetParam(String name, double value) {
    synchronized (owner) {
      paramName = name;
      paramValue = value;
    }
  }

  public void nativeAddMessage(String msg) {
    owner.addMessage(msg, depth);
  }

  public void nativeAddGUIMessage(String msg) {
    owner.addMessage("GUILOG " + msg, depth);
  }

  public void nativeAddWarning(String msg) {
    owner.addMessage("Warning: " + msg, depth);
  }

  public void nativeSetProgress(double value) {
    synchronized (owner) {
      progress = value;
    }
  }

  public void nativeSetProgressScale(double value) {
    synchronized (owner) {
      scale = value;
    }
  }

  public void nativeSetDescription(String desc) {
    synchronized (owner) {
      description = desc;
    }
  }

  /** The kernel writes its log file under this name; there is no log file here. */
  public void nativeSetLogName(String name) {
  }
}
