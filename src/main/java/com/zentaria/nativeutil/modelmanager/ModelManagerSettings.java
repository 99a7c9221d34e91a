/*
 * Caches whether ModelManager is both licensed and switched on in the preferences, computed on the
 * first call.
 */
package com.zentaria.nativeutil.modelmanager;

import com.zentaria.nativeutil.preferences.Preferences;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Cache of whether ModelManager is licensed and enabled in the preferences.
 */
public class ModelManagerSettings {
  private static final String ENABLE_KEY = "modelmanager.settings.enablemodelmanager";
  private static final AtomicReference<Boolean> cache = new AtomicReference<Boolean>();

  private ModelManagerSettings() {
  }

  public static boolean isModelManagerSettingEnabled() {
    Boolean aCache = cache.get();
    if (aCache == null) {
      // Because of the short-circuit, the preference is never read when the license check fails;
      // once cached, later preference changes are not seen by this method.
      cache.compareAndSet(null, ModelManagerLicense.isModelManagerEnabled() &&
          Preferences.getInstance().getBooleanPreference(ENABLE_KEY));
      aCache = cache.get();
    }
    return aCache;
  }
}
