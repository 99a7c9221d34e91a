package com.zentaria.nativeutil.properties;

/**
 * Looks up the names and values of a list.
 * 
 */
public interface ListLookup {

  /**
   * Returns the names displayed in the list.
   * 
   * @param tag identifying the tag of the list
   * 
   * @return the names
   */
  public String[] getNamesFor(String tag);

  /**
   * Returns the values of the list.
   * 
   * @param tag identifying the tag of the list
   */
  public String[] getValuesFor(String tag);
}
