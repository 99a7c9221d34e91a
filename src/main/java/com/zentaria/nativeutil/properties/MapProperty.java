/*
 * Stores a key-to-value map as one row of alternating keys and values, backed by a ValidKeyMap
 * that defines the valid keys, their default values and which pairs are valid. The starting row
 * lists each valid key with its value from the map definition, and a private validator forwards
 * checks, warnings and event handlers to the same ValidKeyMap. Lookups look first in the stored
 * row and then in the definition's complete map. Updates rebuild the whole flat row from the
 * complete map and store it through set(String[]); plain set(String) is rejected.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class MapProperty extends StringArrayProperty {
  /**
   * Map definition shared with the validator; its complete map is what every update rebuilds the
   * row from.
   */
  private final ValidKeyMap map;

  public MapProperty(String name, String descr, ValidKeyMap map) {
    super(name, descr, buildValueArray(map), new MapProperty.MapPropertyValidator(map));
    this.map = map;
  }

  public String[] getValidKeys() {
    // getValidKeysDescrsMap returns a LinkedHashMap, so the keys come back in its insertion order.
    return map.getValidKeysDescrsMap(true).keySet().toArray(new String[0]);
  }

  public Map<String, String> getMap() {
    return map.getCompleteMap();
  }

  public Optional<?> findEntity(String key) {
    return map.getKeyEntity(key);
  }

  public boolean hasValidKey(String key) {
    return map.getValidKeysDescrsMap(true).containsKey(key);
  }

  public String getKeyValueOrDefault(String key) {
    return map.getKeyValueOrDefault(key);
  }

  /**
   * Same lookup order as findValue, but a key missing from both places raises an FlException
   * carrying the property and the key.
   */
  public String getValue(String key) {
    Optional<String> s = this.findInValueArray(key);
    if (s.isPresent()) {
      return s.get();
    } else {
      Map<String, String> stringStringMap = this.getMap();
      if (stringStringMap.containsKey(key)) {
        return stringStringMap.get(key);
      } else {
        FlException flException = new FlException("Unknown_map_property_key");
        this.addPropertyParameter(flException);
        flException.addParameterPair("Key", key);
        throw flException;
      }
    }
  }

  public Optional<String> findValue(String key) {
    Optional<String> s = this.findInValueArray(key);
    if (s.isPresent()) {
      return s;
    }
    Map<String, String> stringStringMap = this.getMap();
    if (stringStringMap.containsKey(key)) {
      return Optional.of(stringStringMap.get(key));
    }
    return Optional.empty();
  }

  /**
   * Scans row 0 only, in steps of two: even slots are keys and the next slot is the value, and the
   * first matching key wins. E.g. {a,1,b,2} with key b returns 2. The row must have even length
   * and non-null keys.
   */
  public Optional<String> findInValueArray(String key) {
    if ((this.getPropValue() != null) &&
        (this.getPropValue().getValueArray() != null)) {
      final String[] strings =
          this.getPropValue().getValueArray()[0];
      for (int i = 0; i < strings.length; i = i + 2) {
        if (strings[i].equals(key)) {
          return Optional.of(strings[i + 1]);
        }
      }
    }
    return Optional.empty();
  }

  /**
   * Only keys already in the complete map are accepted; the changed map is flattened in its
   * iteration order and stored whole, and any other key goes to throwInvalidValue.
   */
  public MapProperty withValue(String key, String value) {
    Map<String, String> stringStringMap = this.getMap();
    if (stringStringMap.containsKey(key)) {
      stringStringMap.put(key, value);
      String[] keysAndValues = new String[stringStringMap.size() * 2];
      int i = 0;
      for (Map.Entry<String, String> e : stringStringMap.entrySet()) {
        keysAndValues[i++] = e.getKey();
        keysAndValues[i++] = e.getValue();
      }
      this.set(keysAndValues);
      return this;
    }
    this.throwInvalidValue();
    return this;
  }

  @Override
  public void setIndex(String value, int index) {
    Map<String, String> stringStringMap = this.getMap();
    if (index < (stringStringMap.size() * 2)) {
      String[] keysAndValues = new String[stringStringMap.size() * 2];
      int i = 0;
      for (Map.Entry<String, String> e : stringStringMap.entrySet()) {
        keysAndValues[i++] = e.getKey();
        keysAndValues[i++] = e.getValue();
      }
      keysAndValues[index] = value;
      this.set(keysAndValues);
    } else {
      this.throwInvalidValue();
    }
  }

  @Override
  public String[][] getStringMatrix() throws FlException {
    // Clipboard copies get the stored matrix unfiltered.
    if (Optional.ofNullable(this.getPropValue()).filter(PropertyValueAccess::isClipboardCopy).isPresent()) {
      return super.getStringMatrix();
    }
    // Otherwise pairs whose key is not currently valid are dropped; e.g. {a,1,x,9} with only a
    // valid yields {a,1}.
    String[] strings = super.getStringMatrix()[0];
    FlStringList list = new FlStringList(strings.length);
    LinkedHashMap<String, String> validKeysDescrsMap = map.getValidKeysDescrsMap(true);
    for (int i = 0; i < strings.length; i += 2) {
      if (validKeysDescrsMap.containsKey(strings[i])) {
        list.add(strings[i]);
        list.add(strings[i + 1]);
      }
    }
    return new String[][] {list.toArray()};
  }

  @Override
  public void recreateTransientData() {
  }

  /**
   * When the current pair fails isValidPair, the value is replaced by the definition's
   * value-or-default; if the key is also missing from the complete map, withValue rejects it.
   */
  public MapProperty resetIfInvalid(String key) {
    Map<String, String> stringStringMap = this.getMap();
    if (!map.isValidPair(key, stringStringMap.get(key))) {
      this.withValue(key, map.getKeyValueOrDefault(key));
    }
    return this;
  }

  /**
   * Writes every entry back in one set call, keeping valid values and replacing each invalid one
   * with its value-or-default.
   */
  public MapProperty fixInvalidEntries() {
    Map<String, String> stringStringMap = this.getMap();
    String[] keysAndValues = new String[stringStringMap.size() * 2];
    int i = 0;
    for (Map.Entry<String, String> e : stringStringMap.entrySet()) {
      keysAndValues[i++] = e.getKey();
      if (map.isValidPair(e.getKey(), e.getValue())) {
        keysAndValues[i++] = e.getValue();
      } else {
        keysAndValues[i++] = map.getKeyValueOrDefault(e.getKey());
      }
    }
    this.set(keysAndValues);
    return this;
  }

  @Override
  public void set(String value) {
    this.throwInvalidValue();
  }

  @Override
  protected void applyValues(PropValueCopy change, String[] values, boolean record) {
    this.checkStringArrayValue(values);
    // Wipe all previously existing data
    if (change != null) {
      change.setValue(null);
    }

    storeMatrix(change, new String[][] {values}, false);
    checkUnit(change, values);
    if (record) {
      this.releasePropValueCopy(change);
      this.activateSideEffects();
    }
  }

  /**
   * The starting row holds valid keys only, in the LinkedHashMap's order, each followed by its
   * value from getKeyValue.
   */
  private static String[] buildValueArray(ValidKeyMap validKeyMap) {
    LinkedHashMap<String, String> validKeysDescrsMap = validKeyMap.getValidKeysDescrsMap(true);
    String[] keyAndValue = new String[validKeysDescrsMap.size() * 2];
    int i = 0;
    for (String k : validKeysDescrsMap.keySet()) {
      keyAndValue[i++] = k;
      keyAndValue[i++] = validKeyMap.getKeyValue(k);
    }
    return keyAndValue;
  }

  @Override
  public String getKey() {
    // Each entry is written as key|value| in map order; e.g. {a=1,b=2} gives a|1|b|2|.
    StringBuilder sb = new StringBuilder();
    this.getMap().forEach((k, v) -> sb.append(k).append("|").append(v).append("|"));
    return sb.toString();
  }

  @Override
  public boolean equivalentValue(
      String prevKey, Property refProp, String previousValue, boolean isListeners) {
    // Both sides must be map properties; any other type stops the comparison with a
    // RuntimeException.
    if (!(refProp instanceof MapProperty)) {
      throw new RuntimeException("Comparing different property types during compact history.");
    }
    Map<String, String> m1 = this.getMap();
    Map<String, String> m2 = ((MapProperty) refProp).getMap();
    // Keys present in both maps must have equal values and are then removed from m1, so true means
    // no key exists only in this map; keys only in refProp are ignored. The removal is made on the
    // map getMap returned.
    for (String k : m2.keySet()) {
      if (m1.containsKey(k)) {
        if (!m2.get(k).equals(m1.get(k))) {
          return false;
        }
        m1.remove(k);
      }
    }
    return m1.isEmpty();
  }

  public ValidKeyMap getMapDefinition() {
    return map;
  }

  /**
   * Forwards each query to the ValidKeyMap and offers no fixed list of allowed values.
   */
  private static class MapPropertyValidator extends Check {

    ValidKeyMap map;

    public MapPropertyValidator(ValidKeyMap map) {
      this.map = map;
    }

    @Override
    public String[] getAllowedValues() {
      return null;
    }

    @Override
    public String getCheckWarning(Property prop, int edim) {
      return this.map.getCheckWarning(prop, edim);
    }

    @Override
    public Collection<?> getEventHandlerInitializers() {
      return this.map.getEventHandlerInitializers();
    }

    @Override
    public Collection<?> getEventHandlers() {
      return this.map.getEventHandlers();
    }

    @Override
    public boolean isValid(String[] value) {
      return this.map.isValid(value);
    }

    @Override
    public String[] describeValid() {
      return map.describeValid();
    }
  }
}
