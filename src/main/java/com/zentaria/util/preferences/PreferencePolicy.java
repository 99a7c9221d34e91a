package com.zentaria.util.preferences;

import com.zentaria.systemutils.SystemUtil;

import java.io.File;

/**
 * The preference policy file of the installation: the preferences that it fixes are locked.
 */
public class PreferencePolicy {

    private static final String POLICY_FILE_NAME = "preferences.policy";

    public static boolean isLocked(String key) {
        return ControlledPreferences.isControlled(key);
    }

    public static File getPolicyFile() {
        return new File(SystemUtil.getCsRoot(), POLICY_FILE_NAME);
    }
}
