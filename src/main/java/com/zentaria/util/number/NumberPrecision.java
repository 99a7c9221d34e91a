package com.zentaria.util.number;

import com.zentaria.util.methods.FlNumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Display precision of numbers that the user typed. An input that already has no more digits
 * than the precision is shown as typed.
 */
public class NumberPrecision {

  /** The value with {@code precision} significant digits, or the input if that is as short. */
  public static String format(String input, double value, int precision) {
    String rounded = FlNumberUtil.format(value, precision, true);
    return keepInput(input, rounded) ? input : rounded;
  }

  /**
   * @return the requested precision if it is not negative, else the input precision if input
   *         precision is active, else -1 (no fixed formatting).
   */
  public static int resolvePrecision(int requested, boolean inputActive, int inputPrecision) {
    if (requested >= 0) {
      return requested;
    }
    return inputActive ? inputPrecision : -1;
  }

  /** The value with {@code precision} decimals, or the input if that is as short. */
  public static String formatFixed(String input, double value, int precision) {
    if (Double.isNaN(value) || Double.isInfinite(value)) {
      return input;
    }
    String rounded = BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).toPlainString();
    return keepInput(input, rounded) ? input : rounded;
  }

  // The input is kept when rounding does not change the number it shows.
  private static boolean keepInput(String input, String rounded) {
    try {
      return Double.parseDouble(input) == Double.parseDouble(rounded);
    } catch (NumberFormatException e) {
      return false;
    }
  }
}
