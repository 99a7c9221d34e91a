package com.zentaria.nativeutil.properties;

/**
 * Checks that sequence is strictly sorted and does not cross zero.
 */
public class SortedNoZeroValidator extends Check {
  @Override
  public boolean isValid(final double[] x1) {
    if (x1.length == 0) {
      return true;
    }
    // a positive first value requires an increasing sequence, otherwise a decreasing one
    boolean previousPositive = x1[0] > 0;
    // check that it is strictly increasing/decreasing
    for (int i = 1; i < x1.length; i++) {
      if (previousPositive) {
        if (!(x1[i - 1] < x1[i])) {
          return false;
        }
      } else {
        if (!(x1[i-1] > x1[i])) {
          return false;
        }
      }
    }
    // A strictly increasing run from a positive start stays positive, and a decreasing run from a
    // negative start stays negative. So only the first element needs checking, and a zero start is
    // rejected.
    return x1[0] != 0;
  }

  @Override
  public String[] describeValid() {
    return new String[]{"Strictly_sorted_array_sequence_not_crossing_zero"};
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
    return "Expected_a_positive_or_negative_monotone_sequence";
  }
}
