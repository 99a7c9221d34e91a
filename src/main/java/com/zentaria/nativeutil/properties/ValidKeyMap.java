package com.zentaria.nativeutil.properties;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A map of valid keys with validation of keys and key pairs.
 */
public interface ValidKeyMap {

  /**
   * Returns a map from valid keys to descriptions.
   * 
   * @param addEmpty whether to add an empty item
   *
   * @return the map
   */
  public LinkedHashMap<String, String> getValidKeysDescrsMap(boolean addEmpty);

  /**
   * Returns true if the map is initializing.
   */
  public boolean isInitializing();

  /**
   * Returns the complete map from key to value.
   */
  public Map<String, String> getCompleteMap();

  /**
   * Validation decision for a key pair.
   * 
   * @param value0 the first value
   * @param value1 the second value
   * @return true if the input is valid, else false.
   */
  public boolean isValidPair(String value0, String value1);

  /**
   * Returns true if all keys are valid.
   * 
   * @param keys - the keys to check
   * @return true if the input is valid, else false.
   */
  public boolean isValid(String[] keys);

  /**
   * Returns the value for a key.
   * 
   * @param key - key to get value for
   * @return the value
   */
  public String getKeyValue(String key);
  
  /**
   * Returns the value for a key; by default the same as {@link #getKeyValue(String)}.
   * 
   * @param key - key to get value for
   * @return the value
   */
  public default String getKeyValueOrDefault(String key) {
    // This falls back to getKeyValue, so unless overridden both methods return the same value for
    // every key, including keys the map does not hold.
    return getKeyValue(key);
  }

  /**
   * Returns the event handler initializers.
   */
  public Collection<?> getEventHandlerInitializers();

  /**
   * Returns the event handlers.
   */
  public Collection<?> getEventHandlers();

  /**
   * Gets the warning related to the value of a property.
   * 
   * @param propOfConcern - the Property object for which to check warnings
   * @param index - the index
   * @return the warning message
   */
  public String getCheckWarning(Property propOfConcern, int index);

  /**
   * Returns the description of the keys.
   */
  public default String getKeyDescription() {
    // This fixed text is returned for every instance unless overridden, and it does not depend on
    // the keys currently in the map. Implementations that need a description reflecting their
    // contents must override it.
    return "Key[in_map]";
  }

  /**
   * Describes the valid keys.
   */
  String[] describeValid();

  /**
   * Returns the entity for the key.
   * 
   * @param key the key
   * @return the entity, or empty
   */
  public Optional<?> getKeyEntity(String key);
}
