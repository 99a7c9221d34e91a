/*
 * Looks up the ModelManager license once and keeps the result for all later calls.
 */
package com.zentaria.nativeutil.modelmanager;

import com.zentaria.util.license.LicenseChecker;
import com.zentaria.util.license.LicenseType;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Cache of the license information for ModelManager.
 */
public class ModelManagerLicense {
    private static final AtomicReference<Boolean> cache = new AtomicReference<Boolean>();

    private ModelManagerLicense() {
    }

    public static boolean isModelManagerEnabled() {
        Boolean aCache = cache.get();
        if (aCache == null) {
            // compareAndSet keeps whichever result was stored first, so if threads race, the
            // license may be checked more than once, but every caller returns the same cached
            // value.
            cache.compareAndSet(null, LicenseChecker.isLicensed(LicenseType.MODELMANAGER));
            aCache = cache.get();
        }
        return aCache;
    }
}
