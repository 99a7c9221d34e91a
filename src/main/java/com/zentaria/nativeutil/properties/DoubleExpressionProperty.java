/*
 * Decides whether a real-array property holds a final numeric value. isSet checks the single
 * expression when one is present, and otherwise checks every string of the array. Each check first
 * validates the text, accepts plain numbers directly, and evaluates anything else with the
 * property's unit converter.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.FlException;

public class DoubleExpressionProperty extends RealArrayProperty implements ValueSetCheck
{
  public DoubleExpressionProperty(String name, String dep, double[] defaultValue, Check cs)
  {
    super(name, dep, defaultValue, cs);
  }

  public DoubleExpressionProperty(String name, String dep, String defaultValue, Check cs)
  {
    super(name, dep, defaultValue, cs);
  }

  @Override
  public boolean isSet() {
    return getExpression() != null ? isSetFor(getExpression()) : 
      isSetForAll(getStringArray());
  }

  @Override
  public boolean isSetFor(String exp)
  {
    try {
      checkStringValue(exp);
      try {
        // Plain numbers skip evaluation; only a NumberFormatException sends the text to the
        // unit-aware evaluator, and that evaluator's FlException is caught below as "not set".
        Double.valueOf(exp);
      } catch (NumberFormatException ex) {
        ParseUtil.evaluateExpressionWithUnit(exp, getName(), getUnitConverter());
      }
    } catch (FlException e) {
      return false;
    }
    // Text that validates and evaluates still counts as not set if it contains "[".
    return exp.contains("[") ? false : true;
  }

  @Override
  public boolean isSetForAll(String[] exp)
  {
    try {
      checkStringArrayValue(exp);
      try {
        for (String s : exp) {
          Double.valueOf(s);
        }
      } catch (NumberFormatException ex) {
        // A single non-numeric element sends the whole array through the unit-aware conversion.
        ParseUtil.toDoubleArrayWithUnit(exp, getUnitConverter());
      }
    } catch (FlException e) {
      return false;
    }
    for (String s : exp) {
      if (s.contains("[")) return false;
    }
    return true;
  }
}
