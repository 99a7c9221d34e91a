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
    // the first two values set the direction
    boolean increasing = x1.length > 1 && x1[0] < x1[1];
    // check that it is strictly increasing/decreasing
    for (int i = 1; i < x1.length; i++) {
      if (increasing) {
        if (!(x1[i - 1] < x1[i])) {
          return false;
        }
      } else {
        if (!(x1[i-1] > x1[i])) {
          return false;
        }
      }
    }
    // A strictly sorted run lies between its first and last values, so it does not cross or touch
    // zero when both are non-zero and of the same sign.
    return x1[0] != 0 && x1[x1.length - 1] != 0 && (x1[0] > 0) == (x1[x1.length - 1] > 0);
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
