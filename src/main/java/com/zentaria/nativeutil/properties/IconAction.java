package com.zentaria.nativeutil.properties;

/**
 * Icon action.
 */
public interface IconAction extends UndoableAction {
  /**
   * Get name of icon resource.
   * 
   * @return the icon resource name
   */
  String getIcon();

  /**
   * Tells whether the action is dynamic.
   * 
   * @return true if the action is dynamic
   */
  boolean isDynamic();
}
