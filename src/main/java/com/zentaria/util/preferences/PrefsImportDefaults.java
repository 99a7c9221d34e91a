package com.zentaria.util.preferences;

import java.util.Map;

/**
 * Values that an import may not change: those that the preference policy file fixes.
 */
public class PrefsImportDefaults {

    public static Map<?, ?> getDefaults() {
        return ControlledPreferences.getValues();
    }
}
