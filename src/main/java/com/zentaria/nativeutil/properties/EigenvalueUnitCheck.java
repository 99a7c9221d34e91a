/*
 * Extends the unit check by comparing a unit's dimension against a dimensionless or base-unit
 * dimension when eigenTransform is on, alongside the inherited expression check. The base unit and
 * the eigenTransform flag can be changed after construction and decide which errors getUnitError
 * reports.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.AxisResolver;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.util.methods.BaseDimensions;

import java.util.Arrays;

public class EigenvalueUnitCheck extends UnitCheck {
  private String baseUnit = null;
  private boolean eigenTransform = false;

  public EigenvalueUnitCheck(int[] axSymDims, IUnitConverter uConv, AxisResolver axResolver, String baseUnit)
  {
    super(axSymDims, uConv, axResolver);
    this.baseUnit = baseUnit;
    this.eigenTransform = false;
  }

  @Override
  public String getBaseUnit() {
    return this.baseUnit;
  }

  public void setBaseUnit(String unit) {
    this.baseUnit = unit;
  }

  public void setEigenTransform(boolean eigenTransform) {
    this.eigenTransform = eigenTransform;
  }

  @Override
  public String[][] getUnitError(String unitString, int axisymAngle)
  {
    String error = super.checkUnitExpression(unitString, axisymAngle);
    try {
      int[] unitDims = getUnitConverter().getDimension(unitString, axisymAngle);
      int[] baseDims = BaseDimensions.dimensionless();
      // Without a base unit, the comparison target stays dimensionless; otherwise the base unit's
      // dimension is found by wrapping it as "1[unit]".
      if ((this.baseUnit != null) && (!"".equals(this.baseUnit))) {
        baseDims = getUnitConverter().getDimension("1[" + this.baseUnit + "]", axisymAngle);
      }

      // With eigenTransform on, a unit that has no dimension, is dimensionless, or matches the
      // base unit's dimension is reported as inconsistent, before the inherited error is
      // considered.
      if ((this.eigenTransform) && (
        (unitDims == null) || (Arrays.equals(BaseDimensions.dimensionless(), unitDims)) || (Arrays.equals(baseDims, unitDims)))) {
        return new String[][] { { "Deduced_unit_is_inconsistent_with_unit_derived_from_eigenvalue_transformation_type" } };
      }
    }
    catch (UnitException ignored)
    {
    }
    // The inherited error is dropped when there is none, or when eigenTransform is off and the
    // base unit is the empty string. A null base unit does not equal "", so its error is kept; if
    // the dimension lookup threw, this is the only error path.
    if ((error == null) || ((!this.eigenTransform) && ("".equals(this.baseUnit)))) {
      return null;
    }
    return new String[][] { { error } };
  }
}
