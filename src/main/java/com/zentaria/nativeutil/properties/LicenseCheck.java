package com.zentaria.nativeutil.properties;

/**
 * Receives a text for a property.
 */
public interface LicenseCheck {
  /**
   * This is the only operation and it returns nothing, so callers get no feedback from setting the
   * text.
   */
  public void setText(String string);
}
