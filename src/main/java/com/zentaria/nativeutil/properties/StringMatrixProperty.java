/*
 * A matrix property of strings whose cells are checked for unit errors as strings. The
 * single-string and string-array setters wrap their argument into a matrix and go through
 * set(String[][]); applyMatrix checks the matrix, records unit errors and stores it. Index writes
 * are always rejected. The edim name is set only by the two constructors that take one.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.exceptions.FlException;

public class StringMatrixProperty extends MatrixProperty {

  /**
   * Stays null unless one of the two constructors taking an edim name was used.
   */
  private String edimName;

  public StringMatrixProperty(String name, String descr, String[][] value)
      throws FlException
  {
    super(Property.PropertyType.stringmatrix, name, descr, value);
  }

  public StringMatrixProperty(String name, String descr, int size) throws FlException {
    super(Property.PropertyType.stringmatrix, name, descr, size);
  }

  public StringMatrixProperty(String name, String descr, String[][] value, Check pb)
      throws FlException
  {
    super(Property.PropertyType.stringmatrix, name, descr, value, pb);
  }

  public StringMatrixProperty(
      String name, String descr, String[][] value, int size, Check pb)
      throws FlException
  {
    super(Property.PropertyType.stringmatrix, name, descr, value, size, pb);
  }

  public StringMatrixProperty(String name, String descr, int size, Check pb)
      throws FlException
  {
    super(Property.PropertyType.stringmatrix, name, descr, size, pb);
  }

  public StringMatrixProperty(
      String name, String descr, String[][] value, String edim, Check pb)
      throws FlException
  {
    this(name, descr, value, pb);
    this.edimName = edim;
  }

  public StringMatrixProperty(
      String name, String descr, int size, String edim, Check pb)
      throws FlException
  {
    this(name, descr, size, pb);
    this.edimName = edim;
  }

  @Override
  public Property.UnitCheckType getUnitCheckType() {
    return Property.UnitCheckType.CHECKED_STRING;
  }

  @Override
  protected String reEvalUnitError(int i, int j) {
    String[][] all = this.getStringMatrix();
    if ((i < all.length) && (j < all[i].length)) {
      return this.getMatrixUnitErrorAt(all, i, j);
    }
    return null;
  }

  @Override
  protected void applyMatrix(PropValueCopy change, String[][] values, boolean record)
      throws FlException
  {
    this.checkStringMatrixValue(values);
    FlException exc = null;
    // A unit error is held back until the matrix is stored, so the new value is kept even when the
    // call then throws that error.
    try {
      this.setMatrixUnitError(change, values);
    } catch (FlException ee) {
      exc = ee;
    }
    this.storeMatrix(change, values, record);
    if (exc != null) {
      throw exc;
    }
  }

  @Override
  public void set(String value) throws FlException {
    // One string becomes a 1x1 matrix.
    this.set(new String[][] {{value}});
  }

  @Override
  public void set(String[] value) throws FlException {
    // An array becomes a single-row matrix.
    this.set(new String[][] {value});
  }

  @Override
  public void setIndex(String str, int i) throws FlException {
    this.throwInvalidValue();
  }

  @Override
  public String describeValid() {
    return "A_matrix_of_strings";
  }

  @Override
  public void toProp(PropertyBag pn) throws FlException {
  }

  @Override
  public String getKey() {
    // Cells are joined row by row, each followed by |, so {{a,b},{c}} gives a|b|c|; row boundaries
    // are not marked, so {{a},{b,c}} gives the same key.
    StringBuilder sb = new StringBuilder();
    for (String[] row : this.getStringMatrix()) {
      for (String e : row) {
        sb.append(e).append("|");
      }
    }
    return sb.toString();
  }
}
