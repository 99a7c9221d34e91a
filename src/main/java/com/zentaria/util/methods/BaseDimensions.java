package com.zentaria.util.methods;

/**
 * Physical dimensions as exponents of the base quantities: length, mass, time, electric current,
 * temperature, amount of substance and luminous intensity.
 */
public class BaseDimensions {

  public static final int COUNT = 7;

  /**
   * @return the exponents of a dimensionless quantity, all zero
   */
  public static int[] dimensionless() {
    return new int[COUNT];
  }
}
