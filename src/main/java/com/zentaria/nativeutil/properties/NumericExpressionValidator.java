/*
 * Accepts strings that the parser reads as an integer, and the empty string too when allowEmpty is
 * set. Plain ints and int arrays always pass, since they need no parsing.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.CsParserException;

public class NumericExpressionValidator extends Check {
  private final boolean allowEmpty;

  public NumericExpressionValidator() {
    this(false);
  }

  public NumericExpressionValidator(boolean allowEmpty) {
    this.allowEmpty = allowEmpty;
  }

  @Override
  public boolean isValid(String val) {
    // The empty-string exception applies only when allowEmpty was set; the no-argument constructor
    // leaves it off.
    if ((this.allowEmpty) && (val.isEmpty())) {
      return true;
    }
    try {
      // Only a CsParserException means rejection; the parsed value itself is discarded.
      ParseUtil.parseInteger(val);
      return true; } catch (CsParserException ex) {
    }
    return false;
  }

  @Override
  public boolean isValid(int val)
  {
    // Any int passes, so the array overloads below return true for every element they visit.
    return true;
  }

  @Override
  public boolean isValid(int[] val)
  {
    for (int v : val) {
      if (!isValid(v)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isValid(int[][] val)
  {
    for (int[] v : val) {
      if (!isValid(v)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public String[] describeValid() {
    return new String[] { 
      "An_integer" };
  }
}
