package com.zentaria.nativeutil.runnable;

import com.zentaria.util.interfaces.ProgressItem;

/**
 * This is a simple progress counter. It provides an advance method to a
 * specified total, and it maintains internal state.
 * <p>
 * One can optionally apply a weight to the progress
 */
public class ProgressCounter implements Job, ProgressItem {
  private String title;
  private final double total;
  private double weight = 1.0;
  private final boolean visible;
  private double progress = 0.0;
  private boolean started = false;

  /** The constructor */
  public ProgressCounter(String title) {
    this(title, 100, true);
  }

  /** The constructor */
  public ProgressCounter(String title, double total, boolean visible) {
    this.title = title;
    // The total is at least 1, so getProgress never divides by zero; e.g. a total of 0 becomes 1.
    this.total = Math.max(1, total);
    this.visible = visible;
  }

  /** Sets the title for this ProgressCounter */
  public void setTitle(String title) {
    this.title = title;
  }

  /** Sets the progress weight and returns the previous one */
  public double swapWeight(double newWeight) {
    final double old = weight;
    weight = newWeight;
    return old;
  }

  /** Advances the progress a specified amount */
  public void advance(double step) {
    // The step is scaled by the current weight; e.g. weight 0.5 and step 10 add 5.
    progress += step * weight;
  }

  /** The total progress */
  public double getTotal() {
    return total;
  }

  /**
   * Completes the progress counter in one step.
   */
  public void complete() {
    advance(0);
    // Sets the full total no matter what the weight is.
    progress = total;
  }

  /** Resets the progress */
  public void reset() {
    progress = 0;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getStatusMessage() {
    return getTitle();
  }

  /** Whether this object is potentially visible in a progress bar */
  public boolean isVisible() {
    return visible;
  }

  @Override
  public void start() {
    started = true;
  }

  @Override
  public void stop() {
  }

  @Override
  public double getProgress() {
    // Capped at 1 but not clamped below 0; e.g. 150 of 100 gives 1.
    return Math.min(1, progress / total);
  }

  @Override
  public String nextMessage() {
    return null;
  }

  /** Whether start() has been called on this job */
  public boolean isStarted() {
    return started;
  }
}
