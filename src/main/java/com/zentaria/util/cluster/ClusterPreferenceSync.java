package com.zentaria.util.cluster;

/**
 * Hands changed preferences on to the other nodes of a cluster run. This plug-in runs as one
 * node, so it is never active and sends nothing.
 */
public class ClusterPreferenceSync {

    public static boolean isActive() {
        return false;
    }

    public static void propagatePreference(String key, String value) {
    }
}
