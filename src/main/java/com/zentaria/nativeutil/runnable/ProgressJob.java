package com.zentaria.nativeutil.runnable;

import com.zentaria.nativeutil.PropertyBag;

/**
 * A Job that also accepts progress and messages; addMessageAt carries an indent and type alongside
 * a PropertyBag.
 */
public interface ProgressJob extends Job {

  /** Sets the current progress */
  public void setProgress(double progress);

  /** Adds to the current progress */
  public void addProgress(double progress);

  /** Sets a description for the current step */
  public void setMessage(String description);

  /** Sets a specified warning */
  public void setWarning(String warning);

  /** Sets a GUI logging message */
  public void setGUIMessage(String msg);

  /** Adds a complex message */
  public void addMessageAt(int indent, int type, PropertyBag message);
}
