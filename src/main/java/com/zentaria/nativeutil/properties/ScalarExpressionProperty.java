/*
 * Real property variant that reports whether its current string is a final number. isSet checks
 * getString with the same validate-then-evaluate steps as the array variant, using the property's
 * own expression evaluation.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;

public class ScalarExpressionProperty extends RealProperty implements ValueSetCheck
{
  public ScalarExpressionProperty(String name, String dep, double value)
  {
    super(name, dep, value);
  }

  public ScalarExpressionProperty(String name, String dep, double value, Check cs) {
    super(name, dep, value, cs);
  }

  public ScalarExpressionProperty(String name, String dep, String defaultValue, Check cs)
  {
    super(name, dep, defaultValue, cs);
  }

  @Override
  public boolean isSet()
  {
    return isSetFor(getString());
  }

  @Override
  public boolean isSetFor(String exp)
  {
    try {
      checkStringValue(exp);
      try {
        Double.valueOf(exp);
      } catch (NumberFormatException ex) {
        // Non-numeric text is evaluated, and an FlException from validation or evaluation means
        // not set.
        evaluateExpression(exp, false);
      }
    } catch (FlException e) {
      return false;
    }
    // Text containing "[" counts as not set even when it evaluates.
    return exp.contains("[") ? false : true;
  }

  @Override
  public boolean isSetForAll(String[] exp)
  {
    // Array input is not examined and always counts as set.
    return true;
  }
}
