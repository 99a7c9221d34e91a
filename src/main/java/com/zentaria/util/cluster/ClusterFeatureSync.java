package com.zentaria.util.cluster;

import com.zentaria.util.license.LicenseType;
import com.zentaria.util.logger.FlLogger;

/**
 * Hands the blocked products on to the other nodes of a cluster. This program runs on one node,
 * so there is nothing to sync.
 */
public final class ClusterFeatureSync {

    public static boolean isActive() {
        return false;
    }

    public static void featuresToBlock(LicenseType[] blocked, LicenseType[] alwaysBlocked) {
    }

    /** Ends a sync; a failure is logged, as the local block list is set in any case. */
    public static void done(Throwable t) {
        if (t != null)
            FlLogger.warning("Could not sync the blocked products to the cluster", t);
    }
}
