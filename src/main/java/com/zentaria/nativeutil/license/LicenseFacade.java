package com.zentaria.nativeutil.license;

import com.zentaria.nativejni.FlNativeException;
import com.zentaria.nativejni.util.FlLicense;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.exceptions.LicenseException;
import com.zentaria.util.license.BlockListener;
import com.zentaria.util.license.LicenseType;

/**
 * Wrapper class for the license functionalities in native.
 */
public final class LicenseFacade {

    /**
     * A single shared native license instance; every method here delegates to it.
     */
    private static final FlLicense license = FlLicense.getInstance();

    /**
     * Checks that the given feature is licensed.
     * @return the license exception if {@code isTest} is set and the feature may be unavailable on load, otherwise null.
     * @throws com.zentaria.util.exceptions.LicenseException - If the license is not available.
     */
    public static LicenseException checkFeature(LicenseType feature, boolean isTest) {
        // Returns null when the feature is licensed. On failure the exception is returned instead
        // of thrown only when both isTest is set and the feature may be unavailable on load; in
        // every other case it is thrown.
        try {
            license.hasFeature(feature);
            return null;
        } catch (FlException ex) {
            // The caught FlException is cast to FlNativeException to read the native failure
            // details, so every FlException from hasFeature is taken to be that subtype.
            LicenseException le = new LicenseException(feature, ((FlNativeException) ex).getDetails(), ex);
            if (isTest && feature.mayBeUnavailableOnLoad()) {
                return le;
            } else {
                throw le;
            }
        }
    }

    /**
     * Borrows a license for the given feature.
     * @throws com.zentaria.util.exceptions.LicenseException - If the license is not available.
     */
    public static void borrowLicense(LicenseType feature, String userName) {
        try {
            // Failures are rethrown as LicenseException with the native details, as in
            // checkFeature, but there is no test mode that returns the exception.
            license.borrowFeature(feature, userName);
        } catch (FlException ex) {
            throw new LicenseException(feature, ((FlNativeException) ex).getDetails(), ex);
        }
    }

    /**
     * Frees the checked out license of the given feature.
     */
    public static void freeLicense(LicenseType feature) {
        license.freeFeature(feature);
    }
    
    /**
     * Frees the checked out license(s) for compiler features.
     */
    public static void freeCompilerLicenses() {
        license.freeCompilerFeatures();
    }

    /**
     * @return The total number of licenses of the given feature.
     */
    public static int getTotalLicenses(LicenseType feature) {
        return license.totalLicenses(feature);
    }

    /**
     * @return The number of currently used licenses of the given feature.
     */
    public static int getUsedLicenses(LicenseType feature) {
        return license.usedLicenses(feature);
    }

    /**
     * @return The total number of licenses of the given feature of the given type.
     */
    public static int getTotalLicenses(LicenseType feature, LicenseType.FeatureType type) {
        return license.totalLicenses(feature, type);
    }

    /**
     * @return The number of currently used licenses of the given feature of the given type.
     */
    public static int getUsedLicenses(LicenseType feature, LicenseType.FeatureType type) {
        return license.usedLicenses(feature, type);
    }

    /**
     * @return The list of checked out licenses.
     */
    public static LicenseType[] getCheckedOutLicenses() throws FlException {
        return license.getCheckedOutLicenses();
    }

    /**
     * @return The list of blocked features.
     */
    public static LicenseType[] getBlockedFeatures() throws FlException {
        return license.getBlockedFeatures();
    }

    /**
     * Sets features to block and features to unblock, also on the cluster when running on one.
     */
    public static void setFeaturesToBlock(LicenseType[] blocksToSetOn, LicenseType[] blocksToRemove) throws FlException {
    // On an active cluster the block list is synced to the cluster first; the local native list is
    // updated afterwards in every case.
    if(SystemUtil.isCluster() && com.zentaria.util.cluster.ClusterFeatureSync.isActive()){
            // Holds any failure from the cluster sync so that it can be handed to done() rather
            // than propagated from here.
            Throwable throwable = null;
            try  {
                com.zentaria.util.cluster.ClusterFeatureSync.featuresToBlock(blocksToSetOn, blocksToRemove);
            } catch (Throwable t) {
                throwable = t;
            } finally {
                // done() always runs, with null on success or the caught Throwable on failure, so
                // the cluster sync is closed out even when featuresToBlock throws.
                com.zentaria.util.cluster.ClusterFeatureSync.done(throwable);
            }
    }
        // Runs whether or not the cluster sync failed, since that failure is not rethrown.
        license.featuresToBlock(blocksToSetOn, blocksToRemove);
    }

    /**
     * Adds a feature to the list of features which can't be checked out when testing.
     */
    public static void addTestBlockedFeature(LicenseType feature) {
        // Test blocks are a separate list from the one managed by setFeaturesToBlock and
        // getBlockedFeatures.
        license.addFeatureWhichCantBeCheckedOutWhenTesting(feature);
    }

    /**
     * Gets a list of all the features which are blocked using addTestBlockedFeature.
     * @return the list of features blocked.
     */
    public static LicenseType[] getTestBlockedFeatures() {
        return license.getFeaturesWhichCantBeCheckedOutWhenTesting();
    }

    /**
     * Removes a feature from the list of features blocked when testing.
     */
    public static void removeTestBlockedFeature(LicenseType feature) {
        license.removeFeatureWhichCantBeCheckedOutWhenTesting(feature);
    }

    /**
     * Sets the features which can't be checked out when testing.
     */
    public static void setTestBlockedFeatures(LicenseType[] blockedFeatures) {
        // Sets the whole test-blocked list at once, unlike the single-feature add and remove
        // methods above.
        license.featuresWhichCantBeCheckedOutWhenTesting(blockedFeatures);
    }

    /**
     * Set the application into ZENTARIA server mode.
     */
    public static void enableZentariaServerMode() {
        license.setZENTARIAServerMode();
    }

    /**
     * Sets mode to be runtime.
     */
    public static void setRuntimeMode(String preferencesLocation) {
        license.setRuntimeMode(preferencesLocation);
    }

    /**
     * Sets batch mode.
     */
    public static void setBatchMode(String parameters) {
        license.setBatchMode(parameters);
    }

    /**
     * Checks if the batch license is valid.
     */
    public static boolean isValidBatchLicense() {
        return license.isValidBatchLic();
    }

    /**
     * Returns if the application is running in batch mode
     */
    public static boolean isBatchMode() {
        return license.isBatchMode();
    }

    /**
     * Returns if the application is running in ZENTARIA server mode.
     */
    public static boolean isZentariaServerMode() {
        return license.isZENTARIAServerMode();
    }

    /**
     * Returns true if the application is running in Class kit mode.
     */
    public static boolean isClassKitMode() {
        return license.isClassKitMode();
    }

    /**
     * Returns true if the application is running in runtime mode.
     */
    public static boolean isInRuntimeMode() {
        return license.isInRuntimeMode();
    }

    /**
     * Sets user mode.
     */
    public static void setUserMode(String userName) {
        license.setUserMode(userName);
    }

    /**
     * Sets the user name used for licensing.
     */
    public static void setLicenseUsername(String userName) {
        license.setLicenseUsername(userName);
    }

    public static String getUserInfo() {
        // Returns the native getUS() value as is.
        return license.getUS();
    }

    public static void enablePreMode() {
        license.setPreMode();
    }

    public static boolean isPreMode() {
        return license.isPreMode();
    }

    public static void disablePreMode() {
        license.disablePreMode();
    }

    /**
     * @return The vendor string of the given feature.
     */
    public static String getVendorString(String feature) {
        return license.getVendorString(feature);
    }

    /**
     * @return All the license numbers.
     */
    public static String[] getAllLicenseNumbers(boolean sortedByMatching) {
        return license.getAllLicenseNumbers(sortedByMatching);
    }

    public static String getLicenseNumber(String matchingToString) {
        // Looks up one license number from the given matching string.
        return license.getLicenseNumber(matchingToString);
    }

    /**
     * Register a listener for blocked feature changed.
     */
    public static void registerBlockListener(BlockListener listener) {
        license.registerBlockListener(listener);
    }

    public static void checkOutCompilerLicenses() {
        // Counterpart of freeCompilerLicenses.
        license.checkOutCompilerLicenses();
    }

    public static void setZentariaBusy(boolean b) {
        license.setZentariaBusy(b);
    }
}
