package com.zentaria.util.preferences;

/**
 * Whether the security settings are offered. This plug-in applies them on every platform.
 */
public class SecuritySettings {

    public static boolean isEnabled() {
        return true;
    }
}
