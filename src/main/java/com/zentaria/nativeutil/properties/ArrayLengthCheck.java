/*
 * Accepts a string, double or int array only when its length equals the current length of the
 * string array held by the given property, so the expected length follows that property as it
 * changes; a null array is always rejected.
 */
package com.zentaria.nativeutil.properties;

public class ArrayLengthCheck extends Check {
 
  private final StringArrayProperty2 property;

  public ArrayLengthCheck(StringArrayProperty2 property) {
    this.property = property;
  }
  
  @Override public boolean isValid(String[] values) {
    if(values == null) {
      return false;
    } else {
      return values.length == property.getStringArray().length;
    }
  }
  
  @Override public boolean isValid(double[] values) {
    if(values == null) {
      return false;
    } else {
      return values.length == property.getStringArray().length;
    }
  }
  
  @Override public boolean isValid(int[] values) {
    if(values == null) {
      return false;
    } else {
      return values.length == property.getStringArray().length;
    }
  }

  /**
   * Returns null for an accepted array, otherwise the single tooltip text, e.g. with three stored
   * entries the count 3 follows the "#".
   */
  @Override public String[] getCheckError(double[] value) {
    if(isValid(value)) {
      return null;
    } else {
      return describeValid();
    }
  }
  
  @Override public String[] describeValid() {
    return new String [] {tooltipValid()};
  }

  @Override public String tooltipValid() {
    return "Expected_array_length_is_X#" + property.getStringArray().length;
  }
}
