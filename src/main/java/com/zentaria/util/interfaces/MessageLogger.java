package com.zentaria.util.interfaces;

/**
 * Receiver of user messages; a message is a message key with its '#'-separated arguments.
 */
public interface MessageLogger {

  /** Reports a message to the user. */
  void report(String message);

  /** Logs a warning. */
  void log(String message);
}
