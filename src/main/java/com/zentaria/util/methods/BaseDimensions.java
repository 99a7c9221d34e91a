package com.zentaria.util.methods;

/**
 * Physical dimensions as exponents of the seven base quantities: length, mass, time, electric
 * current, temperature, amount of substance and luminous intensity.
 */
public class BaseDimensions {

  /**
   * @return the exponents of a dimensionless quantity, all zero
   */
  public static int[] dimensionless() {
    return new int[7];
  }
}
