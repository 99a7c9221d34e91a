package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.UndoType;

/**
 * Simple action that does nothing.
 */
public class SimpleAction implements UndoableAction {
  private final String actionName;
  private final boolean undoable;

  /**
   * Creates a simple action.
   * 
   * @param actionName the action name.
   */
  public SimpleAction(String actionName) {
    this.actionName = actionName;
    // The single-argument constructor always yields an action that is not undoable.
    this.undoable = false;
  }

  /**
   * Creates a simple action.
   * 
   * @param actionName the action name.
   * @param undoable tells whether the action is undoable.
   */
  public SimpleAction(String actionName, boolean undoable) {
    this.actionName = actionName;
    this.undoable = undoable;
  }
  
  /**
   * activate and action are both empty, so running this changes nothing; only the name and
   * undoable flag carry meaning.
   */
  @Override
  public void activate(Property prop) {
  }

  @Override
  public String getActionName(PropertyDef def) {
    return actionName;
  }

  @Override
  public UndoType getUndoType(PropertyDef def) {
    // Every instance reports DEFAULT, whatever definition is passed.
    return UndoType.DEFAULT;
  }

  @Override
  public void action(PropertyDef def) {
  }

  @Override
  public boolean isUndoable() {
    return undoable;
  }
}
