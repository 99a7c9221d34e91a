package com.zentaria.nativeutil.properties;

/**
 * An interface to provide a string.
 */
public interface StringSupplier {
  /**
   * This is the only abstract method, so a lambda or method reference can implement the interface.
   */
  String getString();
}
