package com.zentaria.nativeutil.properties;

/**
 * An interface for finding out whether a value was set.
 */
public interface ValueSetCheck {
  /**
   * Returns true if the property was set.
   * 
   * @return true if set
   */
  public boolean isSet();

  /**
   * Returns true if the property was set for the given attribute suffix.
   * 
   * @param attributeSuffix the attribute suffix
   * 
   * @return true if set
   */
  public boolean isSetFor(String attributeSuffix);

  /**
   * Returns true if the property was set for all given attribute suffixes.
   * 
   * @param attributeSuffix a list of attribute suffixes
   * 
   * @return true if all are set
   */
  public boolean isSetForAll(String[] attributeSuffix);
}
