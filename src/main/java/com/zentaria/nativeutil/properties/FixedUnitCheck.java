/*
 * Provides a unit check whose base unit is a fixed string given at construction. Everything else
 * comes from NoDependUnitCheck.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.interfaces.IDimension;
import com.zentaria.util.interfaces.IUnitConverter;

public class FixedUnitCheck
  extends NoDependUnitCheck
{
  private final String baseUnit;
  
  public FixedUnitCheck(IUnitConverter unitConverter, IDimension baseDimension, String baseUnit)
  {
    super(unitConverter, baseDimension);
    this.baseUnit = baseUnit;
  }
  
  @Override
  public String getBaseUnit()
  {
    // Always returns the constructor's string, which may be null if null was passed.
    return this.baseUnit;
  }
}
