package com.zentaria.nativeutil.preferences;

/**
 * Callback that is notified when the value of a preference changes.
 */
@FunctionalInterface
public interface PreferenceChangeListener {

  /**
   * Called with the changed key and its new value. The registry calls it outside its lock.
   */
  public void preferenceChanged(String key, String value);

}
