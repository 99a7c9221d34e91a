package com.zentaria.nativeutil.properties;

/**
 * An activator that activates a property.
 */
@FunctionalInterface
public interface PropertyActivator {
  
  /**
   * Activates a property.
   * 
   * @param activatableProp the property to activate.
   */
  void activate(Property activatableProp);
}
