package com.zentaria.nativeutil.properties;

/**
 * KeyDescriptions
 * 
 */
public interface KeyDescriptions {

  /**
   * Gets the keys.
   *
   * @return the list of keys
   */
  String[] getKeys();

  /**
   * Gets the allowed values for the designated key.
   *
   * @param key the key for which allowed values
   * @return the allowed values
   */
  String[] getAllowedValues(String key);

  /**
   * Gets the descriptions for the designated key.
   *
   * @param key the key for which to get descriptions
   * @return the descriptions
   */
  String[] getDescriptions(String key);
}
