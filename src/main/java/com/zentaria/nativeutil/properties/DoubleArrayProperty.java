/*
 * Array property whose entries are stored as strings but read as numbers. Every numeric setter
 * funnels into a double array that is turned into strings and handed to the inherited string-array
 * setter, and every getter evaluates the stored strings as expressions.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;

public class DoubleArrayProperty extends StringArrayProperty {
  public DoubleArrayProperty(String name, String description, String[] value, Check check) {
    super(name, description, value, check);
  }
  
  @Override public void set(int i) {
    set((double) i);
  }

  @Override public void set(double number) {
    set(new double[]{number});
  }
  
  @Override public void set(double[] numbers) {
    set(FlStringUtil.valueOf(numbers));
  }
  
  @Override public void set(int[] numbers) {
    set(MatrixUtil.toDoubles(numbers));
  }
  
  @Override public void setIndex(double value, int i) {
    setIndex(FlStringUtil.valueOf(value), i);
  }
  
  @Override public void setIndex(int value, int i) {
    setIndex((double) value, i);
  }
  
  @Override public double[] getDoubleArray() {
    String[] strings = getStringArray();
    if (strings == null) {
      return null;
    }
    double[] values = new double[strings.length];
    for (int i = 0; i < values.length; i++) {
      values[i] = evaluateExpression(strings[i], true);
    }
    return values;
  }

  /**
   * Only a one-entry array is returned directly; a null array or any other length falls back to
   * the parent's getDouble.
   */
  @Override public double getDouble() {
    double[] values = getDoubleArray();
    if (values != null && values.length == 1) {
      return values[0];
    } else {
      return super.getDouble();
    }
  }

  @Override public double getDouble(int i) {
    // Evaluates just entry i rather than the whole array.
    return evaluateExpression(getString(i), true);
  }
}
