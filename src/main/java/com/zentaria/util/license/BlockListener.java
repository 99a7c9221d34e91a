package com.zentaria.util.license;

/** Told when the set of blocked products changes. */
public interface BlockListener {
    void blockedFeaturesChanged(LicenseType[] blocked);
}
