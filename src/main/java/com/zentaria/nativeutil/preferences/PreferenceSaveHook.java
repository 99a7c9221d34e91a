package com.zentaria.nativeutil.preferences;

/**
 * A hook that is consulted when the preferences are saved.
 */
public interface PreferenceSaveHook {

  /**
   * Called when the registered save hooks are run.
   * 
   * @return true if the hook requests that the preferences are saved
   */
  public boolean saveHook();

}
