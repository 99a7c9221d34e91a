/*
 * Validates that a double array is strictly increasing, with every element after the first finite,
 * and that its first element is at or above a fixed bound. The one-argument constructor makes the
 * bound inclusive and rejects arrays shorter than two. isValid does the test, and getCheckError
 * returns the tooltip as a one-element array on failure and null otherwise.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

/**
 * Check for monotonically increasing array.
 */
public class IncreasingSequenceValidator extends Check {
  /**
   * Lower bound for the first element; strict makes it exclusive.
   */
  private final double bound;
  private final boolean strict;
  private final boolean allowEmpty;

  public IncreasingSequenceValidator(final double bound) {
    if (Double.isNaN(bound)) {
      throw new RuntimeException("Bounds cannot be NaN");
    }
    strict = false;
    this.bound = bound;
    allowEmpty = false;
  }

  public IncreasingSequenceValidator(final double bound, final boolean strict, final boolean allowEmpty) {
    if (Double.isNaN(bound)) {
      throw new RuntimeException("Bounds cannot be NaN");
    }
    this.strict = strict;
    this.bound = bound;
    this.allowEmpty = allowEmpty;
  }

  @Override
  public boolean isValid(final double[] value) {
    // A length below two fails unless allowEmpty is set. With allowEmpty an empty array passes,
    // while a single element still goes through the bound test, e.g. {3} with bound 2 passes.
    if (value.length < 2) {
      if (!allowEmpty) {
        return false;
      }
      if (value.length == 0) {
        return true;
      }
    }
    for (int i = 1; i < value.length; i++) {
      if (!(value[i-1] < value[i]) || !Double.isFinite(value[i])) {
        return false;
      }
    }
    if (strict) {
      if (value[0] > bound) {
        return true;
      }
    } else if (value[0] >= bound) {
      return true;
    }
    return false;
  }

  @Override
  public String[] describeValid() {
    if (strict) {
      return new String[]{"Strictly_increasing_sequence_X#" + FlStringUtil.valueOf(bound) + " \u003c x1 \u003c x2 \u003c ..."};
    }
    return new String[]{"Strictly_increasing_sequence_X#" + FlStringUtil.valueOf(bound) + " \u2264 x1 \u003c x2 \u003c ..."};
  }

  @Override
  public String[] getCheckError(double[] value) {
    if (!isValid(value)) {
      return new String[] {tooltipValid()};
    }
    return null;
  }

  @Override
  public String tooltipValid() {
    return "Expected_a_strictly_increasing_sequence_of_real_numbers_greater_than_X#" + FlStringUtil.valueOf(bound);
  }

}
