/*
 * Validates string, double, double-row and int arrays by length, requiring minLength ≤ length ≤
 * maxLength, and can also run an element check on each entry. Constructors chain to two base
 * forms, one for a fixed length and one for a range, then add per-position descriptions or the
 * element check. The same bounds drive the validity tests, the per-element error list and the text
 * from describeValid and tooltipValid.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.methods.FlLocale;

public class ArrayValidator extends Check {
  protected int minLength;
  protected int maxLength;
  private String[] descriptions = null;
  /**
   * When null, only the array length is checked.
   */
  private Check elementCheck = null;

  /**
   * A fixed length sets both bounds to the same value, so only arrays of exactly that size pass;
   * zero is allowed and accepts only empty arrays.
   */
  public ArrayValidator(int length) {
    if (length < 0) {
      throw new RuntimeException("Length must be positive");
    }
    this.minLength = length;
    this.maxLength = length;
  }
  public ArrayValidator(int minLength, int maxLength) {
    // Rejects a negative minimum or a maximum below the minimum, for example (3, 2).
    if ((minLength >= 0) && (maxLength >= minLength)) {
      this.minLength = minLength;
      this.maxLength = maxLength;
    } else {
      throw new RuntimeException("Illegal input lengths");
    }
  }

  public ArrayValidator(int length, String[] descriptions)
  {
    this(length);
    // A fixed length needs exactly one description per position, so length 3 needs three
    // descriptions.
    if ((descriptions == null) || (length != descriptions.length)) {
      throw new RuntimeException("Length and descriptions do not match");
    }
    this.descriptions = descriptions;
  }

  public ArrayValidator(int minLength, int maxLength, Check check) {
    this(minLength, maxLength);
    this.elementCheck = check;
  }

  public ArrayValidator(int minLength, int maxLength, String[] descriptions) {
    this(minLength, maxLength);
    // The range form stores the descriptions without comparing their count to the bounds.
    this.descriptions = descriptions;
  }

  public ArrayValidator(int length, String[] descriptions, Check check)
  {
    this(length, descriptions);
    this.elementCheck = check;
  }

  public ArrayValidator(int length, Check check) {
    this(length);
    this.elementCheck = check;
  }

  @Override
  public boolean isValid(String[] value) {
    // A null array fails the length test, and because the loop condition tests retval first,
    // value.length is never read for null.
    boolean retval = (value != null) && (this.minLength <= value.length) && (value.length <= this.maxLength);
    if (this.elementCheck != null) {
      // The loop stops at the first element the element check rejects.
      for (int i = 0; (retval) && (i < value.length); i++) {
        retval = retval && (this.elementCheck.isValid(value[i]));
      }
    }
    return retval;
  }

  @Override
  public boolean isValid(double[] value)
  {
    boolean retval = (value != null) && (this.minLength <= value.length) && (value.length <= this.maxLength);
    if (this.elementCheck != null) {
      for (int i = 0; (retval) && (i < value.length); i++) {
        retval = retval && (this.elementCheck.isValid(value[i]));
      }
    }
    return retval;
  }

  @Override
  public boolean isValid(double[][] value)
  {
    // Each element here is a whole double row, so the element check receives the row and can
    // itself be an ArrayValidator.
    boolean retval = (value != null) && (this.minLength <= value.length) && (value.length <= this.maxLength);
    if (this.elementCheck != null) {
      for (int i = 0; (retval) && (i < value.length); i++) {
        retval = retval && (this.elementCheck.isValid(value[i]));
      }
    }
    return retval;
  }

  @Override
  public String[] getCheckError(double[] value)
  {
    // A length failure yields this single message and skips the element checks.
    if ((value == null) || (this.minLength > value.length) || (value.length > this.maxLength)) {
      return new String[] { "Array_has_the_wrong_length" };
    }
    // Stays null when every element passes; otherwise it has one slot per element, filled only at
    // failing positions with the element check's tooltip, so for three elements where only the
    // second fails, only index 1 is set.
    String[] retval = null;
    if (this.elementCheck != null) {
      for (int i = 0; i < value.length; i++) {
        if (!this.elementCheck.isValid(value[i])) {
          if (retval == null) retval = new String[value.length];
          retval[i] = this.elementCheck.tooltipValid();
        }
      }
    }
    return retval;
  }

  @Override
  public boolean isValid(int[] value)
  {
    boolean retval = (value != null) && (this.minLength <= value.length) && (value.length <= this.maxLength);
    if (this.elementCheck != null) {
      for (int i = 0; (retval) && (i < value.length); i++) {
        retval = retval && (this.elementCheck.isValid(value[i]));
      }
    }
    return retval;
  }

  @Override
  public String[] getDescriptions() {
    return this.descriptions;
  }

  @Override
  public String[] describeValid() {
    FlStringList l = new FlStringList();
    // Equal bounds give the exact length, a maximum of Integer.MAX_VALUE is treated as unbounded
    // and gives "at least", and anything else gives both bounds; for (2, 5) the text is
    // "Expected_an_array_with_length_between_X_and_Y#2#5".
    if (this.minLength == this.maxLength) {
      l.add("Expected_array_length_is_X#" + this.minLength);
    } else if (this.maxLength == 2147483647)
      l.add("Expected_array_length_is_at_least_X#" + this.minLength);
    else {
      l.add("Expected_an_array_with_length_between_X_and_Y#" + this.minLength + "#" + this.maxLength);
    }
    if (this.elementCheck != null) {
      // Each line from the element check is passed through FlLocale.getErrorString and becomes its
      // own entry.
      String[] elementDescriptions = this.elementCheck.describeValid(); int count = elementDescriptions.length; for (int i = 0; i < count; i++) { String s = elementDescriptions[i];
        l.add("Elements_must_satisfy_X#" + FlLocale.getErrorString(s));
      }
    }
    return l.toArray();
  }

  @Override
  public String tooltipValid()
  {
    // When an element check exists, its tooltip replaces the length tooltip entirely.
    if (this.elementCheck != null) {
      return this.elementCheck.tooltipValid();
    }
    return "Expected_an_array_with_length_between_X_and_Y#" + this.minLength + "#" + this.maxLength;
  }

  @Override
  public boolean isMultipleEdit()
  {
    return true;
  }
}
