package com.zentaria.nativeutil.properties;

/**
 * Provides the allowed values of a property.
 */
public interface AllowedValuesProvider {
  /**
   * Gets all possible allowed values for this property.
   * 
   * @return the allowed values
   */
  String[] getAllPossibleAllowedValues();
}
