package com.zentaria.nativeutil.properties;

/**
 * Interface for an action with file browse info and a label.
 */
public interface ActionWithInfo extends UndoableAction {
  /**
   * Adds file browse info and a label on top of the UndoableAction contract.
   */
  PropAnnotationInfo.FileBrowseInfo getActionInfo();

  String getActionLabel();
}
