/*
 * Wraps one or more undoable actions as a property whose effect comes only from side effects
 * registered at construction. It holds no value, so syncing, resetting, validation text and
 * serialization do nothing. The first action names the property, and every action passed is added
 * as a side effect in the given order.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.util.exceptions.FlException;

/**
 * Property that carries out actions through its side effects.
 */
public class ActionProperty extends Property {

  /**
   * Throws IllegalArgumentException for a null or empty action list before anything is registered;
   * with several actions, only the first supplies the description.
   */
  public ActionProperty(String key, UndoableAction...undoable) {
    super(PropertyType.action, key, key);
    if (undoable == null || undoable.length < 1) {
      throw new IllegalArgumentException("Must provide at least one action");
    }
    description = undoable[0].getActionName(this);
    for (UndoableAction uo : undoable) {
      addSideEffect(uo);
    }
  }

  public ActionProperty(String key, PlainProp dependsOn, UndoableAction...undoable) {
    super(PropertyType.action, key, key, dependsOn);
    if (undoable == null || undoable.length < 1) {
      throw new IllegalArgumentException("Must provide at least one action");
    }
    description = undoable[0].getActionName(this);
    for (UndoableAction uo : undoable) {
      addSideEffect(uo);
    }
  }

  @Override
  public ResetType getResetType() {
    return ResetType.none;
  }

  @Override
  public UnitCheckType getUnitCheckType() {
    return UnitCheckType.UNCHECKED;
  }

  @Override
  protected void syncValue() {
  }

  @Override
  public void recreateTransientData() {
  }

  @Override
  public String describeValid() {
    return "";
  }

  @Override
  public boolean hasExternalValue() {
    return true;
  }

  @Override
  public String getKey() {
    return "";
  }

  @Override
  public void resetToDefault() {
  }

  @Override
  public void toProp(PropertyBag bag) throws FlException {
  }
}
