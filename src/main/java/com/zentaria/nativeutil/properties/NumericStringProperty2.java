/*
 * A string property whose text holds a list of numbers or unit expressions. Numeric and array
 * setters turn their input into text and store it through set(String). Readers evaluate the text
 * with ParseUtil.evaluateExpressionWithUnit, using the property's name and unit converter. Index
 * writes evaluate the whole list, change one entry and write the whole list back.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

public class NumericStringProperty2 extends StringProperty {

  public NumericStringProperty2(String name, String descr, String value) {
    super(name, descr, value);
  }

  public NumericStringProperty2(
      String name, String descr, String value, Check pv) {
    super(name, descr, value, pv);
  }

  @Override
  public void set(double d) {
    this.set(String.valueOf(d));
  }

  @Override
  public void set(double[] values) {
    this.set(FlStringUtil.strValueOf(values));
  }

  @Override
  public void set(int value) {
    this.set(String.valueOf(value));
  }

  @Override
  public void set(int[] value) {
    this.set(MatrixUtil.strValueOf(value));
  }

  @Override
  public final void set(String[] value) {
    if (value == null) {
      // A null array is treated as empty, and the entries are otherwise joined with single spaces.
      value = new String[0];
    }
    this.set(FlStringUtil.delimitedString(value, " "));
  }

  @Override
  public void setIndex(String str, int index) {
    // str must be a plain decimal number; Double.parseDouble throws NumberFormatException for
    // anything else.
    this.setIndex(Double.parseDouble(str), index);
  }

  @Override
  public void setIndex(double value, int index) {
    double[] values = this.getDoubleArray();
    // E.g. {1,2} written at index 4 becomes {1,2,0,0,value}.
    if (index >= values.length) {
      // Expand array and pad with zeroes
      double[] newvalues = new double[index + 1];
      System.arraycopy(values, 0, newvalues, 0, values.length);
      values = newvalues;
    }
    values[index] = value;
    this.set(values);
  }

  @Override
  public void setIndex(int value, int index) {
    this.setIndex((double) value, index);
  }

  @Override
  public double getDouble() {
    double[] vals = this.getDoubleArray();
    // Only a single evaluated value is returned directly; any other count falls back to the
    // superclass behavior.
    if (vals.length == 1) {
      return vals[0];
    }
    return super.getDouble();
  }

  @Override
  public double getDouble(int index) {
    double[] vals = this.getDoubleArray();
    // Out-of-range indices raise an FlException carrying the property, and for too-large indices
    // also the index and the length.
    if (index < 0) {
      FlException ex = new FlException("Index_must_not_be_negative");
      this.addPropertyParameter(ex);
      throw ex;
    } else if (index >= vals.length) {
      FlException ex =
          new FlException("Index_X_exceeds_length_Y#" + index + "#" + vals.length);
      this.addPropertyParameter(ex);
      throw ex;
    }
    return vals[index];
  }

  @Override
  public double[] getDoubleArray() {
    return ParseUtil.evaluateExpressionWithUnit(this.getString(), this.getName(), this.getUnitConverter());
  }

  @Override
  public String getString(int index) {
    double d = this.getDouble(index);
    // Returns the evaluated number as text, not the stored expression; e.g. an entry that
    // evaluates to 2 gives 2.0.
    return String.valueOf(d);
  }
}
