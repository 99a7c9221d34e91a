/*
 * Keeps a string array property whose entries must be expressions. Before any new array is stored,
 * each entry is run through the unit converter's expandExpression, so an entry it rejects stops
 * the update. The constructors only forward to StringArrayProperty.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.IUnitConverter;

/**
 * Extension of string array with the contents having to be an expression.
 * The entries are checked by expanding them with the unit converter, if there is one.
 */
public class ExpressionArrayProp extends StringArrayProperty {

  public ExpressionArrayProp(String key, String description, String defaultValue, Check check)
      throws FlException {
    super(key, description, defaultValue, check);
  }

  public ExpressionArrayProp(String key, String description, String defaultValue)
      throws FlException {
    super(key, description, defaultValue);
  }

  public ExpressionArrayProp(String key, String description, String[] defaultValue, Check check)
      throws FlException {
    super(key, description, defaultValue, check);
  }

  public ExpressionArrayProp(String key, String description, String[] defaultValue, String info,
      Check check) throws FlException {
    super(key, description, defaultValue, info, check);
  }

  public ExpressionArrayProp(String key, String description, String[] defaultValue) throws FlException {
    super(key, description, defaultValue);
  }

  @Override
  protected void applyValues(PropValueCopy propValueCopy, String[] newValue, boolean fireEvents)
      throws FlException {
    // Validation runs first, so an exception leaves the stored values and events untouched.
    validateExpressions(newValue);
    super.applyValues(propValueCopy, newValue, fireEvents);
  }

  /**
   * A null array always fails; a null entry fails only when a unit converter exists, because
   * without one the loop is skipped.
   */
  private void validateExpressions(String[] newValue) {
    if(newValue == null) {
      throw new FlException("Empty_expression");
    }
    IUnitConverter expressionParser = getUnitConverter();
    if(expressionParser == null) {
      return ;
    }
    for(int i=0; i<newValue.length; i++) {
      if (newValue[i] == null) {
        throw new FlException("Empty_expression");
      }
      // The expanded text is discarded; the call serves only as a check, and anything it throws
      // propagates out of applyValues.
      expressionParser.expandExpression(newValue[i], "root.");
    }
  }
}
