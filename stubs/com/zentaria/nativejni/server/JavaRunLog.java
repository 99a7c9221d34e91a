/*
 * Stand-in for the native kernel's run log of a Java job (a JobStep): a plain FlRunLog row.
 */
package com.zentaria.nativejni.server;

public class JavaRunLog extends FlRunLog {
  public JavaRunLog(FlRunnable owner, String prefix, boolean createRoot) {
    super(owner, prefix, createRoot);
  }
}
