package com.zentaria.nativeutil.properties;

/**
 * A PropertyBinding object is used for setting up a binding to a destination property.
 */
public interface PropertyBinding extends PropertyActivator {
  
  /**
   * Initializes the binding.
   */
  void init(String propSetName, String propName);

  /**
   * Destination property; the name of the bound property.
   * 
   * @return the destination property name
   */
  public String getDestProp();
}
