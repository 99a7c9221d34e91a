/*
 * Adapts UnitCheck so that it declares no dependent properties and accepts any expression string.
 * It also rejects unit expressions containing '[' before the inherited unit check runs.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.interfaces.IDimension;
import com.zentaria.util.interfaces.IUnitConverter;

public abstract class NoDependUnitCheck extends UnitCheck
{
  public NoDependUnitCheck(IUnitConverter unitConverter, IDimension baseDimension)
  {
    super(unitConverter, baseDimension);
  }
  
  @Override
  public String[] refreshDependProps()
  {
    // An empty array, so no other property triggers a refresh of this check.
    return new String[0];
  }
  
  @Override
  public boolean isValid(String expr)
  {
    return true;
  }
  
  @Override
  protected String checkUnitExpression(String unit, int numOfArgs)
  {
    // Any '[' in the unit produces this error key. A null unit, or one without '[', goes to
    // UnitCheck.
    if ((unit != null) && (unit.indexOf('[') >= 0)) {
      return "Unexpected_unit_of_input";
    }
    return super.checkUnitExpression(unit, numOfArgs);
  }
}
