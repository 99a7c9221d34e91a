package com.zentaria.nativeutil.properties;

/**
 * TaggedValueEntity are EntityHolders with tags.
 */

public interface TaggedValueEntity extends EntityHolder {
  
  /**
   * Gets the tag of the object.
   *
   * @return the tag of the object.
   */
  public String getTag();

  /**
   * Gets the value of the property.
   * 
   * @return the value of the property.
   */
  public String[][] getValue();
  /**
   * Sets the value of the property.
   *
   * @param newValue the new value of the property.
   */
  public void setValue(String[][] newValue);

}
