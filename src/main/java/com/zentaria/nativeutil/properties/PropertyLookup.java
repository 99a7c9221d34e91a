package com.zentaria.nativeutil.properties;

/**
 * Describes interface to do property lookup on a property set.
 * 
 *
 */
public interface PropertyLookup {
  /**
   * This is the name of the looked-up set itself, separate from the property names returned below.
   */
  String getName();
  String[] getNames();
  String[] getAllNames();
  PropertyDef getProperty(String name);
  PropertyDef getFromAllProperty(String name);
  PropertyDef getValidProperty(String name);
}
