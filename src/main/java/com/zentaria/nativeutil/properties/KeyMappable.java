package com.zentaria.nativeutil.properties;

/**
 * A property activator that can map an old key to a new key.
 */
public interface KeyMappable extends PropertyActivator {
  /**
   * Maps oldKey to newKey; as a PropertyActivator this is also activated on a property.
   */
  public void map(String oldKey, String newKey);

  public boolean contains(String key);
}
