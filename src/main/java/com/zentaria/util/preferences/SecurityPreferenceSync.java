package com.zentaria.util.preferences;

/**
 * Hands changed security preferences on to the other processes of a session. This plug-in runs
 * as one node with no other process to hand them to, so they can always be changed here and
 * nothing is sent.
 */
public class SecurityPreferenceSync {

    public static boolean canModify() {
        return true;
    }

    public static void update(String key, String value) {
    }
}
