package com.zentaria.util.preferences;

/**
 * Whether the preference policy file locks a preference.
 */
public class PreferenceLocks {

    public static boolean isLocked(String key) {
        return PreferencePolicy.isLocked(key);
    }
}
