package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.nativeutil.parser.ScopeProvider;

import java.util.Arrays;

/**
 * This is a unit consistency check for string arrays.
 * The arrays should only contain expressions with the same units. Each non-empty entry is
 * checked against the unit of the first non-empty entry.
 */
public class UnitConsistencyCheck extends UnitCheck {
  /**
   * Results of the last getUnitError call. describeValid reports them.
   */
  private boolean hasError;
  private String errorMessage;

  public UnitConsistencyCheck(IUnitConverter converter, ScopeProvider scope) {
    super(converter, scope);
    hasError = false;
    errorMessage = null;
  }

  @Override
  public String[] describeValid() {
    if (hasError) {
      return new String[] {errorMessage};
    } else {
      return new String[] {};
    }
  }

  @Override
  public String[][] getUnitError(String[] value, int edim) {
    IUnitConverter uc = getUnitConverter();
    // No check is made without a converter using unit systems, or without a scope name. Both cases
    // return null.
    if ((uc != null) && uc.useUnitSystems()) {
      try {
        scopeName();
      } catch (FlException ee) {
        return null; // No check performed, no scope name available.
      }
      String[] errors = new String[value.length];
      // Cleared on each call so describeValid reflects only this value.
      hasError = false;
      errorMessage = null;
      boolean hasBaseUnit = false;
      int[] baseUnitDim = null;
      for (int i = 0; i < value.length; i++) { // For each cell check against base unit
        errors[i] = null;
        String curVal = value[i];
        if ((curVal != null) && !curVal.trim().isEmpty()) { // ignore empty value
          int[] curDim = null;
          try {
            curVal = uc.expandExpression(curVal, scopeName());
            curDim = uc.getDimension(curVal, edim);
            // The first non-empty entry sets the base dimension, even when that dimension is null.
            if (!hasBaseUnit) { // First unit found.
              hasBaseUnit = true;
              baseUnitDim = curDim;
            } else { // Check base unit against curVal/curDim
              // When both dimensions are null nothing is compared.
              if ((baseUnitDim != null) || (curDim != null)) { //only do check if dimension
                if (baseUnitDim == null) {
                  if (curDim != null) {
                    errors[i] = "No_unit_expected";
                    errorMessage = errors[i];
                    hasError = true;
                    // continue skips the hasError update below, so hasError is set explicitly
                    // here.
                    continue;
                  }
                } else if (curDim == null) {
                  errors[i] = "Expected_unit_is_X#[" + getUnitConverter().toString(baseUnitDim,
                      new String[] {}) + "]";
                  errorMessage = errors[i];
                  hasError = true;
                  continue;
                } else if (!Arrays.equals(baseUnitDim, curDim)) {
                  String curExpr = uc.getUnitExpr(curVal, 0);
                  errors[i] = "Deduced_unit_is_X,_expected_is_Y#[" + curExpr + "]" + "#["
                      + getUnitConverter().toString(baseUnitDim, new String[] {}) + "]";
                  errorMessage = errors[i];
                }
              }
            } // else
          } catch (UnitException ee) {
            errors[i] = ee.getMessage();
            errorMessage = ee.getMessage();
            hasError = true;
          }
          hasError |= (errors[i] != null);
        }
      }
      if (hasError) {
        // Returns one row holding an error or null per entry. Blank entries never get an error.
        return new String[][] { errors};
      }
    }
    return null; // not a unit error
  }
}
