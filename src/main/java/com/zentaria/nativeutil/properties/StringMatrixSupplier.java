package com.zentaria.nativeutil.properties;

/**
 * An interface to provide a String[][].
 * 
 */
public interface StringMatrixSupplier {
  /**
   * This is the only abstract method, so a lambda or method reference can implement the interface.
   */
  String[][] getStringMatrix();
}
