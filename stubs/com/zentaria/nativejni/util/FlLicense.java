/*
 * Stand-in for the native licence client and the licence server behind it, which are not part of
 * this library. It is pure Java and always refuses: no licence server answers, so every checkout
 * and count throws FlNativeException, nothing is checked out and no licence kind is valid. The
 * block lists that the program sets are kept in plain Java; the modes stay off.
 */
package com.zentaria.nativejni.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.zentaria.nativejni.FlNativeException;
import com.zentaria.util.license.BlockListener;
import com.zentaria.util.license.LicenseType;

public final class FlLicense {

    private static final FlLicense INSTANCE = new FlLicense();

    private Set<LicenseType> blocked = new LinkedHashSet<>();
    private Set<LicenseType> testBlocked = new LinkedHashSet<>();
    private final List<BlockListener> blockListeners = new ArrayList<>();

    private FlLicense() {
    }

    public static FlLicense getInstance() {
        return INSTANCE;
    }

    private static FlNativeException refusal(String what) {
        return new FlNativeException("License_error", new String[] { "No license server answered: " + what + "." });
    }

    /** Checks out the feature: always refused. */
    public void hasFeature(LicenseType feature) {
        throw refusal(feature.name());
    }

    public void borrowFeature(LicenseType feature, String user) {
        throw refusal(feature.name() + " for " + user);
    }

    public void checkOutCompilerLicenses() {
        throw refusal("compiler licenses");
    }

    /** Never 0, which would mean unlimited: refused. */
    public int totalLicenses(LicenseType feature) {
        throw refusal(feature.name());
    }

    public int totalLicenses(LicenseType feature, LicenseType.FeatureType type) {
        throw refusal(feature.name() + " " + type);
    }

    public int usedLicenses(LicenseType feature) {
        return 0;
    }

    public int usedLicenses(LicenseType feature, LicenseType.FeatureType type) {
        return 0;
    }

    public LicenseType[] getCheckedOutLicenses() {
        return new LicenseType[0];
    }

    public void freeFeature(LicenseType feature) {
    }

    public void freeCompilerFeatures() {
    }

    /** The blocked set becomes toBlock, which holds the always-blocked ones too. */
    public synchronized void featuresToBlock(LicenseType[] toBlock, LicenseType[] alwaysBlocked) {
        blocked = new LinkedHashSet<>(List.of(toBlock));
        for (BlockListener listener : blockListeners)
            listener.blockedFeaturesChanged(getBlockedFeatures());
    }

    public synchronized LicenseType[] getBlockedFeatures() {
        return blocked.toArray(new LicenseType[0]);
    }

    public synchronized void registerBlockListener(BlockListener listener) {
        blockListeners.add(listener);
    }

    public synchronized void featuresWhichCantBeCheckedOutWhenTesting(LicenseType[] features) {
        testBlocked = new LinkedHashSet<>(List.of(features));
    }

    public synchronized LicenseType[] getFeaturesWhichCantBeCheckedOutWhenTesting() {
        return testBlocked.toArray(new LicenseType[0]);
    }

    public synchronized void addFeatureWhichCantBeCheckedOutWhenTesting(LicenseType feature) {
        testBlocked.add(feature);
    }

    public synchronized void removeFeatureWhichCantBeCheckedOutWhenTesting(LicenseType feature) {
        testBlocked.remove(feature);
    }

    /** No licence server answers, so the client takes up no mode: server, batch and pre mode stay off. */
    public void setZENTARIAServerMode() {
    }

    public boolean isZENTARIAServerMode() {
        return false;
    }

    public void setBatchMode(String parameters) {
    }

    public boolean isBatchMode() {
        return false;
    }

    public void setPreMode() {
    }

    public boolean isPreMode() {
        return false;
    }

    public void disablePreMode() {
    }

    /** No server confirms a batch licence. */
    public boolean isValidBatchLic() {
        return false;
    }

    public boolean isClassKitMode() {
        return false;
    }

    /** Runtime mode needs a runtime licence, which no server grants. */
    public void setRuntimeMode(String preferencesLocation) {
    }

    public boolean isInRuntimeMode() {
        return false;
    }

    /** Nothing to register the user with. */
    public void setUserMode(String userKey) {
    }

    public void setLicenseUsername(String userName) {
    }

    public void setZentariaBusy(boolean busy) {
    }

    /** No server user info. */
    public String getUS() {
        return "";
    }

    public String getVendorString(String source) {
        return "";
    }

    public String[] getAllLicenseNumbers(boolean sortedByMatching) {
        return new String[0];
    }

    public String getLicenseNumber(String matching) {
        return "";
    }
}
