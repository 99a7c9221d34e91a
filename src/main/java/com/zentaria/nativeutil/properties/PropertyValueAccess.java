package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.ComparisonResult;

/**
 * An interface with getValue and setValue methods for various value structures.
 */
public interface PropertyValueAccess extends EntityHolder {
  
  /**
   * Returns the string value.
   * 
   * @return the string value
   */
  String getValue();

  /**
   * Returns the value of the property as a String[][].
   * 
   * @return the value of property as a two-dimensional array of values.
   */
  public String[][] getValueArray();
  
  /**
   * Sets the value of the property to a String[][].
   *
   * @param newValue the new value of the property.
   */
  public void setValueArray(String[][] newValue);

  /**
   * Returns the value of the property as a String[].
   * 
   * @return the string value of property as a String array.
   */
  public String[] getValueRows();
  
  /**
   * Sets the value of the property to a String[].
   *
   * @param newValues the new string value of the property as a String array.
   */
  public void setValueRows(String[] newValues);

  /**
   * Sets a row value and a matrix value simultaneously.
   * 
   * @param rowValue the row value
   * @param matrixValue the matrix value
   */
  public void setRowMatrixValue(String[] rowValue, String[][] matrixValue);

  /**
   * Returns the integer value of the property.
   * 
   * @return the integer value of property.
   */
  int getIntValue();

  /**
   * Sets the integer value of the property.
   *
   * @param newValue the new integer value of the property.
   */
  void setIntValue(int newValue);

  /**
   * Returns the double value of the property.
   * 
   * @return the double value of property.
   */
  double getDoubleValue();

  /**
   * Sets the double value of the property.
   *
   * @param newValue the new double value of the property.
   */
  void setDoubleValue(double newValue);

  /**
   * Returns the value of the property as a double[].
   * 
   * @return the value of property as a double[].
   */
  double[] getDoubleArrayValue();
  
  /**
   * Sets the value of the property to a double[].
   * 
   * @param newValue the new array value of the property.
   */
  void setDoubleArrayValue(double[] newValue);

  /**
   * Returns the value of the property as an int[].
   * 
   * @return the value of property as an int[].
   */
  int[] getIntArrayValue();

  /**
   * Sets the value of the property to an int[].
   * 
   * @param newValue the new array value of the property.
   */
  void setIntArrayValue(int[] newValue);
  
  /**
   * Returns the value of the property as a double[][].
   * 
   * @return the value of property as a two-dimensional array of values.
   */
  public double[][] getDoubleMatrixValue();

  /**
   * Sets the value of the property to a double[][].
   *
   * @param newValue the new value of the property.
   */
  public void setDoubleMatrixValue(double[][] newValue);

  /**
   * Sets the composite index.
   * 
   * @param index the index
   */
  public void setCompositeIndex(int index);

  /**
   * Gets the composite index.
   * 
   * @return the index
   */
  public int getCompositeIndex();

  /**
   * Sets the property to a string value.
   *
   * @param newValue the new value of the property.
   */
  public void setValue(String newValue);

  /**
   * Returns the array-error value of a composite property.
   */
  String[] getArrayErrorValue();

  /**
   * Sets the array-error value of a composite property.
   * 
   * @param value the array-error value
   */
  public void setArrayErrorValue(String[] value);

  /**
   * Returns the matrix-error value of a composite property.
   */
  public String[][] getMatrixErrorValue();

  /**
   * Sets the matrix-error value of a composite property.
   */
  public void setMatrixErrorValue(String[][] value);

  /**
   * Returns the unit-error value of a composite property.
   */
  String[][] getUnitErrorValue();

  /**
   * Sets the unit-error value of a composite property.
   */
  public void setUnitErrorValue(String[][] unitError);
  
  /**
   * Commits the copy into the property.
   * 
   * @param copy the copy
   */
  public void commit(PropValueCopy copy);

  /**
   * Runs the side effects.
   */
  public void fireSideEffectsRun(); 

  /**
   * Returns the property name; null by default.
   * 
   * @return the property name.
   */
  default String getPropertyName() {
    // By default no name is exposed. Callers must handle a null result and not assume every value
    // access has a property name.
    return null;
  }

  /**
   * @return the scope reference with dots in it.
   */
  String scopeDot();

  /**
   * Marks the property as synchronized.
   */
  void setSynchronized();

  /**
   * Returns true if the value access is based on a clipboard copy; false by default.
   * 
   * @return true if this is based on a clipboard copy
   */
  default boolean isClipboardCopy() {
    // This defaults to false, so an implementation must override it to be treated as based on a
    // clipboard copy. Code that branches on this flag sees every other implementation as a regular
    // value access.
    return false;
  }

  /**
   * Compares this value access to the passed value access.
   * 
   * @param otherState the other state to compare with.
   * @param result the comparison result
   * @param considerIndices the first comparison flag
   * @param strict the second comparison flag
   * @return the outcome of the comparison, or null by default.
   */
  default ComparisonResult.Result compareWith(PropertyValueAccess otherState, ComparisonResult result,
      boolean considerIndices, boolean strict) {
    // By default no comparison is made: both flags and the passed result are ignored and null is
    // returned. Null is distinct from every Result value, so callers must check for it before
    // reading the outcome. Implementations that compare need to override this.
    return null;
  }
}
