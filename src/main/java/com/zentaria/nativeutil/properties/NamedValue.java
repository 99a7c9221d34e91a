package com.zentaria.nativeutil.properties;

/**
 * A value with a name.
 */
public interface NamedValue {
  /**
   * @return the value.
   */
  public Object getValueObject();

  /**
   * @return the name of the value.
   */
  public String getValueName();
}
