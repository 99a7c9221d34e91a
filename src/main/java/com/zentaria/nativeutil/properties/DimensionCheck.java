/*
 * Checks that the dimension deduced from each referenced column of a row matches the dimension of
 * the unit named in another column of the same row, giving one error string per column.
 * getUnitError runs checkDimensions over every row or over one row, after the EdimResolver picks
 * the edim for that row; the default resolver returns the edim it is given. Nothing is checked
 * when no unit converter is set or the scope is inactive. A UnitException becomes the error text
 * for the column being checked.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.UnitException;
import com.zentaria.util.interfaces.IUnitConverter;
import com.zentaria.nativeutil.parser.ScopeProvider;

import java.util.Arrays;

public class DimensionCheck extends UnitCheck {

  /**
   * Column indices in each row whose expressions are checked; each must be a valid index into
   * every row passed in.
   */
  private final int[] dimRefs;
  /**
   * Column holding the expected unit; a negative value means no expected unit, so no mismatch is
   * ever reported.
   */
  private final int unitIndex;

  /**
   * This anonymous instance keeps only the interface default, so edim passes through unchanged
   * until setEdimResolver replaces it.
   */
  private EdimResolver edimResolver = new DimensionCheck.EdimResolver() {};

  public DimensionCheck(int dimRef, int unitIndex, IUnitConverter converter, ScopeProvider scope) {
    this(new int[] {dimRef}, unitIndex, converter, scope);
  }

  public DimensionCheck(int[] dimRef, int unitIndex, IUnitConverter converter, ScopeProvider scope) {
    super(converter, scope);
    this.dimRefs = dimRef;
    this.unitIndex = unitIndex;
  }

  public DimensionCheck setEdimResolver(EdimResolver edimResolver) {
    this.edimResolver = edimResolver;
    return this;
  }

  @Override
  public String[] describeValid() {
    return new String[] {};
  }

  @Override
  public String[][] getUnitError(String[][] values, int edim) {
    String[][] result = new String[values.length][];
    for (int i = 0; i < values.length; i++) {
      result[i] = checkDimensions(values[i], edimResolver.resolveEdim(values[i], edim));
    }
    return result;
  }

  @Override
  public String getUnitError(String[][] values, int i, int j, int edim) {
    // Evaluates all of row i and then picks column j, so each single-cell query costs a full row
    // check.
    return checkDimensions(values[i], edimResolver.resolveEdim(values[i], edim))[j];
  }

  /**
   * The result is as long as the row; entries stay null for columns not in dimRefs, for empty
   * values and for dimensions that match.
   */
  protected String[] checkDimensions(String[] value, int edim) {
    IUnitConverter uc = this.getUnitConverter();
    String[] errors = new String[value.length];
    if (uc != null) {
      for (int dimRef : dimRefs) {
        try {
          String s = value[dimRef];
          if ((s != null) && !s.equals("")) {
            String scope = scopeName();
            if (this.scope.isActive()) {
              int[] dim = uc.getDimension(uc.expandExpression(s, scope), edim);
              String b = (unitIndex < 0) ? "" : value[unitIndex];
              if ((b != null) && !b.equals("")) {
                // Wrapping the unit as 1[b] turns the bare unit name into an expression of one
                // such unit, so its dimension can be compared with the deduced one.
                int[] baseDim = uc.getDimension("1[" + b + "]", edim);
                // A null deduced dimension is never reported as a mismatch.
                if ((dim != null) && !Arrays.equals(baseDim, dim)) {
                  errors[dimRef] = "Deduced_unit_is_X,_expected_is_Y#[" +
                                   uc.toString(dim, true, new String[] {}) + "]" + "#[" +
                                   uc.toString(baseDim, new String[] {}) + "]";
                }
              }
            }
          }
        } catch (UnitException ee) {
          // A failure on one column records its message, and the loop goes on with the next
          // dimRef.
          errors[dimRef] = ee.getMessage();
        }
      }
    }
    return errors;
  }

  public interface EdimResolver {
    default int resolveEdim(String[] value, int edim) {
      return edim;
    }
  }
}
