package com.zentaria.nativeutil.preferences;

/**
 * Provides an instance of {@link Preferences}.
 */
public interface PreferencesSupplier {

  /**
   * Returns an instance of {@link Preferences}.
   * 
   */
  public Preferences get();

}
