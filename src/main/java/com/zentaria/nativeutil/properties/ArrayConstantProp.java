/*
 * Represents a string-array property whose row values are checked against a ParamDatabase, when
 * one is available. The check runs when values are applied and again in evaluate. Each time,
 * per-row exceptions are encoded into an error array stored on the property value. isValid and
 * getPropertyError read that array back in localized form. Without a ParamDatabase no errors are
 * recorded here.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.constants.ParamDatabase;
import com.zentaria.util.exceptions.FlException;

public class ArrayConstantProp
  extends StringArrayProperty
{
  public ArrayConstantProp(String name, String label, String defaultValue, Check validation)
    throws FlException
  {
    super(name, label, defaultValue, validation);
  }
  
  public ArrayConstantProp(String name, String label, String[] value)
    throws FlException
  {
    super(name, label, value);
  }
  
  public ArrayConstantProp(String name, String label, String defaultValue)
    throws FlException
  {
    super(name, label, defaultValue);
  }
  
  public ArrayConstantProp(String name, String label, String[] value, Check validation)
    throws FlException
  {
    super(name, label, value, validation);
  }
  
  public ArrayConstantProp(String name, String label, String[] value, String suffix, Check validation)
    throws FlException
  {
    super(name, label, value, suffix, validation);
  }
  
  @Override
  protected void applyValues(PropValueCopy newProp, String[] val, boolean isExpr)
    throws FlException
  {
    ParamDatabase paramDb = getParamDatabase();
    // Skips the check when there is no database or when the copy resolves to no property value.
    if ((paramDb != null) && 
      (resolvePropValue(newProp) != null))
    {
      String[] error = null;
      FlException[] exceptions = paramDb.checkParameterRow(getPropValue(), val, getExtraArgs(), getScopePrefix());
      // A null result means no errors, and the stored error array is then cleared to null.
      if (exceptions != null)
      {
        // The error array has one slot per row in val.
        error = new String[val.length];
        for (int i = 0; i < error.length; i++) {
          error[i] = RealProperty.encodeException(exceptions[i]);
        }
      }
      resolvePropValue(newProp).setArrayErrorValue(error);
    }
    super.applyValues(newProp, val, isExpr);
  }
  
  @Override
  public boolean evaluate(PropertyValueAccess result)
  {
    ParamDatabase paramDb = getParamDatabase();
    if (paramDb != null)
    {
      String[] parameterRow = new String[0];
      if (result.getValueArray().length > 0) {
        parameterRow = result.getValueArray()[0];
      }
      String[] errorArray = null;
      FlException[] exceptions = paramDb.checkParameterRow(getPropValue(), parameterRow, getExtraArgs(), getScopePrefix());
      if (exceptions != null)
      {
        errorArray = new String[parameterRow.length];
        for (int i = 0; i < errorArray.length; i++) {
          errorArray[i] = RealProperty.encodeException(exceptions[i]);
        }
      }
      result.setArrayErrorValue(errorArray);
    }
    return false;
  }
  
  @Override
  public boolean isValid()
  {
    // A null error array counts as valid. Otherwise any non-null entry makes the property invalid.
    String[] errorArray = getErrorArray();
    if (errorArray == null) {
      return true;
    }
    for (int i = 0; i < errorArray.length; i++) {
      if (errorArray[i] != null) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public boolean isValid(int row)
  {
    String[] error = getErrorArray();
    if (error == null) {
      return true;
    }
    // A row past the end of the error array is reported as invalid.
    if (row >= error.length) {
      return false;
    }
    if (error[row] == null) {
      return true;
    }
    return false;
  }
  
  /**
   * Reads the error array from the current property value, or null if there is none. It replaces
   * each entry of that array with its localized form.
   */
  private String[] getErrorArray()
  {
    String[] error = null;
    if (getPropValue() != null) {
      error = getPropValue().getArrayErrorValue();
    }
    if (error != null)
    {
      for (int i = 0; i < error.length; i++) {
        error[i] = StringPropertyBase.localizeErrors(error[i]);
      }
      return error;
    }
    return error;
  }
  
  @Override
  public String getPropertyError(int row, int col)
  {
    String[] error = getErrorArray();
    if ((error == null) || (error.length == 0)) {
      return null;
    }
    if ((error.length == 1) || (row >= error.length)) {
      return error[0];
    }
    return error[row];
  }
  
  protected String[] getExtraArgs()
  {
    return new String[0];
  }
}
