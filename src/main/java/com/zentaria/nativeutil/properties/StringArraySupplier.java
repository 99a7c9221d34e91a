package com.zentaria.nativeutil.properties;

/**
 * An interface to provide a String[].
 */
public interface StringArraySupplier {
  /**
   * This is the only abstract method, so a lambda or method reference can implement the interface.
   */
  String[] getStringArray();
}
