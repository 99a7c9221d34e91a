package com.zentaria.nativeutil.properties;

/**
 * This interface wraps get/set methods for boolean, double, integer and string values and their
 * arrays and matrices.
 */
public interface ValueAccessor {

  /**
   * The getters and setters each handle one shape of value: scalar, array or matrix.
   */
  public boolean getBoolean();

  public double getDouble();

  public int getInt();

  public int[] getIntArray();

  public double[] getDoubleArray();

  public double[][] getDoubleMatrix();
  
  public double getDouble(int index);

  public String getString();

  public String[] getStringArray();

  public String[][] getStringMatrix();
  
  public String getString(int index);

  public String getString(int row, int col);

  public void set(boolean value);

  public void set(double value);

  /**
   * Because several set overloads take reference types, a bare set(null) does not compile as
   * ambiguous; cast null to the wanted type.
   */
  public void set(String value);

  public void set(int[] value);

  /**
   * set(int) and set(double) are separate overloads. An int argument such as 3 picks set(int), so
   * pass 3.0 to reach the double setter.
   */
  public void set(int value);

  public void set(double[] value);

  public void set(String[] value);

  public void set(String[][] value);

  /**
   * The setIndex overloads write one position instead of the whole value, and this String form can
   * also take a sub-index.
   */
  public void setIndex(String value, int index);

  public void setIndex(String value, int index, int subIndex);

  public void setIndex(String[] value, int index);

  public void setIndex(int value, int index);
  
  public void setIndex(double value, int index);

  public void setIndex(double[] value, int index);


  /**
   * Removes the value at a position.
   */
  public void remove(int n);

  /**
   * Removes the values at the given positions.
   */
  public void remove(int[] n);

  /**
   * Performs an action on the value at a position.
   * @param action
   * @param n
   */
  public void performAction(String action, int n);
  
  /**
   * Moves the values at the given positions to another position.
   * @param n
   * @param toN
   */
  public void move(int[] n, int toN);

  /**
   * Tells whether a display string is available.
   * 
   * @return true if supported, else false
   */
  public boolean supportsDisplayString();

  /**
   * Returns the current value as a display string.
   */
  public String getDisplayString();

  /**
   * Returns the display string at an index.
   * 
   * @param index the index
   * @return the display string
   */
  public String getDisplayString(int index);

  /**
   * Returns the display string at row, col.
   * 
   * @param row the row
   * @param col the column
   * @return the display string value
   * 
   */
  public String getDisplayString(int row, int col);

  /**
   * Tells whether the data is valid.
   * 
   * @return true if the data is valid else false
   */
  public boolean isDataValid();
}
