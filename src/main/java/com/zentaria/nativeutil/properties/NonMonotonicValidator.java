/*
 * Accepts a double array whose consecutive differences are all non-zero and share one sign, so it
 * is either strictly increasing or strictly decreasing. getCheckError returns the tooltip as a
 * one-element array on failure and null otherwise.
 */
package com.zentaria.nativeutil.properties;

/**
 * Checks that double array is strictly monotonic.
 */
public class NonMonotonicValidator extends Check {
  @Override
  public boolean isValid(double[] array) {
    if (array.length <= 1) {
      return true;
    }
    final double delta0 = array[1] - array[0];
    if (delta0 == 0.0) {
      return false;
    }
    // The first difference fixes the direction; e.g. {1,3,2} gives +2 then -1 and fails.
    final boolean isIncreasing = delta0 > 0.0;
    for (int i = 1; i <= array.length - 2; i++) {
      final double delta = array[i + 1] - array[i];
      if (delta == 0.0  ||  isIncreasing != (delta > 0.0)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String[] describeValid() {
    return new String[]{"Extrude_distances_non_monotonic"};
  }

  @Override
  public String[] getCheckError(final double[] value) {
    if (!isValid(value)) {
      return new String[] {tooltipValid()};
    }
    return null;
  }

  @Override
  public String tooltipValid() {
    return "Extrude_distances_non_monotonic";
  }
}
