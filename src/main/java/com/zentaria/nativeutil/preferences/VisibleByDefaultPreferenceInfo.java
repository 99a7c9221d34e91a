package com.zentaria.nativeutil.preferences;

/**
 * Preference info which is visible by default.
 */
public class VisibleByDefaultPreferenceInfo extends PreferenceInfo {
    @Override
    public boolean isVisibleByDefault() {
        // Overrides the base class, where this always returns false.
        return true;
    }
}
