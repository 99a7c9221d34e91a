package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.UndoType;

/**
 * This is basic interface for actions that are undoable.
 */
public interface UndoableAction extends PropertyActivator {

  /**
   * Gets the action group with which the action is associated.
   * 
   * @return the action group, or null
   */
  default String getActionGroup() {
    // Null means the action belongs to no group unless an implementor overrides this.
    return null;
  }

  /**
   * The implementation of the interface should do whatever is needed to perform the action.
   * 
   * @param propDef the property
   */
  public void action(PropertyDef propDef);

  /**
   * Allow or do not allow the action. Default is true.
   * 
   * @param argument the argument
   * @return true if allowed
   */
  default boolean isActionAllowed(PropertyDef def, String argument) {
    // By default every action is allowed, whatever definition or argument is passed.
    return true;
  }

  /**
   * Gets name of action.
   * 
   * @return the name
   */
  public String getActionName(PropertyDef def);

  /**
   * Gets the type of undo record for the action.
   * 
   * @return the undo record type
   */
  public UndoType getUndoType(PropertyDef def);

  /**
   * Return true if the action can be undone. Default is false.
   */
  default boolean isUndoable() {
    // Actions are not undoable unless an implementor overrides this.
    return false;
  }
}
