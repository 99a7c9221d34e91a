package com.zentaria.nativeutil.properties;

/**
 * Interface with a method for renaming an object.
 */
public interface Renameable {
  /**
   * Renames the object.
   *
   * @param newName the new name
   */
  public void rename(String newName);
}
