/*
 * Represents a single string property whose value is checked against a ParamDatabase when one
 * exists. The outcome is stored as a one-element error array on the property value, or null when
 * there is no error. The check runs on apply and again in evaluate. isValid then reports whether
 * buildErrorMessage yields any message.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.constants.ParamDatabase;
import com.zentaria.util.exceptions.FlException;

public class SingleConstantProp
  extends StringProperty
{
  public SingleConstantProp(String name, String label, String defaultValue, Check validation)
    throws FlException
  {
    super(name, label, defaultValue, validation);
  }
  
  public SingleConstantProp(String name, String label, String defaultValue)
    throws FlException
  {
    super(name, label, defaultValue);
  }
  
  @Override
  protected void applyValue(PropValueCopy newProp, String val, boolean isExpr)
    throws FlException
  {
    ParamDatabase paramDb = getParamDatabase();
    if (paramDb != null)
    {
      // The check runs before the superclass applies the value. The error is stored only if the
      // copy resolves to a property value.
      FlException e = paramDb.checkParameter(getPropValue(), val, getExtraArgs(), getScopePrefix());
      if (resolvePropValue(newProp) != null) {
        resolvePropValue(newProp).setArrayErrorValue(e != null ? new String[] { StringPropertyBase.encodeException(e) } : null);
      }
    }
    super.applyValue(newProp, val, isExpr);
  }
  
  @Override
  public boolean evaluate(PropertyValueAccess result)
  {
    ParamDatabase paramDb = getParamDatabase();
    // Rechecks the result's current value. This method always returns false.
    if (paramDb != null)
    {
      FlException e = paramDb.checkParameter(result, result.getValue(), getExtraArgs(), getScopePrefix());
      result.setArrayErrorValue(e != null ? new String[] { StringPropertyBase.encodeException(e) } : null);
    }
    return false;
  }
  
  @Override
  public boolean isValid()
  {
    return buildErrorMessage() == null;
  }
  
  protected String[] getExtraArgs()
  {
    return new String[0];
  }
}
