/*
 * Pairs a property with the key of its matching system property.
 */
package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.properties.Property;

public interface PropertyBinding {
  String getSystemPropertyKey();

  Property getProperty();
}
