package com.zentaria.util.interfaces;

import com.zentaria.util.classes.ComplexValue;

/**
 * Unit handling of the active unit system, handed in by the program's model. Dimensions are
 * exponent vectors of the base dimensions. Methods throw UnitException (or another FlException)
 * for unknown units and names.
 */
public interface IUnitConverter {
  /** Convert a value from base units to the given unit. */
  double convertToUnit(double valueInBase, String unit);

  ComplexValue convertToUnit(ComplexValue valueInBase, String unit);

  /** @return the dimension of an expression, or null if it cannot be deduced. */
  int[] getDimension(String expr, int context);

  boolean isConsistent(int[] dim1, int[] dim2, boolean strict);

  /** Expand the names of an expression in the given scope. */
  String expandExpression(String expr, String scopeDot);

  String getUnitExpr(String expr, int context);

  String toString(int[] dim, String[] names);

  String toString(int[] dim, boolean option, String[] names);

  String toString(String quantityName);

  boolean useUnitSystems();

  String getBaseUnitLabelForUnitSystemNone(String unitName);

  int[] getBaseDimPowers(String unitId);
}
