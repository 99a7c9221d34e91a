/*
 * Provides a shared check that accepts every string, number and matrix value: each isValid returns
 * true, getCheckError returns null, and describeValid gives an empty array. The constructor is
 * protected, so callers normally take the single instance from getInstance and share it across
 * properties.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;

/**
 * Singleton {@code Check} that is always valid.
 */
public class CheckFactory extends Check {

  /**
   * Created eagerly when the class loads; the same object is returned to every caller.
   */
  private static CheckFactory instance = new CheckFactory();
  
  protected CheckFactory() {
    // empty constructor
  }
  
  public static CheckFactory getInstance() {
    return instance;
  }

  @Override
  public boolean isValid(String value) {
    return true;
  }

  @Override
  public boolean isValid(String[] value) {
    return true;
  }

  @Override
  public boolean isValid(String[][] value) {
    return true;
  }

  @Override
  public boolean isValid(double value) {
    return true;
  }

  @Override
  public boolean isValid(double[] value) {
    return true;
  }

  @Override
  public boolean isValid(double[][] value) {
    return true;
  }

  @Override
  public boolean isValid(int value) {
    return true;
  }

  @Override
  public boolean isValid(int[] value) {
    return true;
  }

  @Override
  public boolean isValid(int[][] value) {
    return true;
  }

  @Override
  public String[] describeValid() {
    return new String[0];
  }

  @Override
  public String getCheckError(double value) {
    return null;
  }

  @Override
  public String[] getCheckError(double[] values) {
    return null;
  }

  @Override
  public String[][] getCheckError(double[][] value) {
    return null;
  }

  @Override
  public String tooltipValid() {
    return "";
  }

  /**
   * Because the instance may be shared, this throws an FlException unless the object is also a
   * PlainProp, and only in that case passes the names on.
   */
  @Override
  public void setRefreshDependProps(String... props) {
    if (!(this instanceof PlainProp)) {
      throw new FlException("Cannot set dependent properties for singleton instance.");
    }
    super.setRefreshDependProps(props);
  }
}
