/*
 * Enforces an inclusive upper bound on ints, applying it to every element of one- and
 * two-dimensional arrays.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

public class MaxIntChecker extends Check
{
  private final int maxValue;

  public MaxIntChecker(int maxV)
  {
    this.maxValue = maxV;
  }

  public int getMaxValue() {
    return this.maxValue;
  }

  @Override
  public boolean isValid(int val) {
    // With maxValue 10, 10 passes and 11 fails.
    if (val > this.maxValue) return false;
    return true;
  }

  @Override
  public boolean isValid(int[] val)
  {
    // Empty arrays pass, since no element can fail.
    for (int v : val) {
      if (!isValid(v)) return false;
    }
    return true;
  }

  @Override
  public boolean isValid(int[][] val)
  {
    for (int[] v : val) {
      if (!isValid(v)) return false;
    }
    return true;
  }

  @Override
  public String[] describeValid()
  {
    return new String[] { "#x ≤ " + FlStringUtil.valueOf(this.maxValue) };
  }
}
