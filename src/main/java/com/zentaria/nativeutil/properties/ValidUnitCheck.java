/*
 * Accepts a value only when every identifier in it is a unit the converter knows. The value is
 * parsed as an expression, its identifiers are collected, and each is looked up with
 * getBaseDimPowers; the message of the first FlException becomes the error. Null or blank values
 * pass with no error.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.exprparser.ExprParser;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.nativeutil.parser.ScopeProvider;

import java.util.HashSet;

public class ValidUnitCheck extends UnitCheck {

  public ValidUnitCheck(IUnitConverter converter, ScopeProvider scope) {
    super(converter, scope);
  }

  @Override
  public String[] describeValid() {
    return new String[] {"Expects_a_valid_unit"};
  }

  @Override
  protected String checkUnitExpression(String value, int edim) {
    if ((value != null) && (value.trim().length() != 0)) {
      try {
        HashSet<String> ids = new HashSet<String>();
        ExprParser.parse(value, false, true).collectIdentifiers(ids, null);
        for (String id : ids) {
          getUnitConverter().getBaseDimPowers(id);
        }
      } catch(FlException ee) {
        return ee.getMessage();
      }
    }
    return null;
  }
}
