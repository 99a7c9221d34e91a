package com.zentaria.util.license;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import com.zentaria.nativejni.util.FlLicense;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;

/**
 * Answers whether products are licensed and available. The answers come from the licence layer;
 * a product that the user has blocked is never available.
 */
public final class LicenseChecker {

    /** Supplies the blocked products. */
    public interface LicenseTypeSupplier {
        LicenseType[] getLicenseTypes();
    }

    /** Products that the program always needs, so the user cannot block them. */
    private static final Set<LicenseType> NOT_BLOCKABLE = EnumSet.of(LicenseType.ZENTARIA, LicenseType.ZENTARIACOMPILER,
            LicenseType.CLIENTSERVER, LicenseType.CLUSTERNODE, LicenseType.MATLIB);

    private static LicenseTypeSupplier typeProvider;
    private static String vendorString;

    public static void setTypeProvider(LicenseTypeSupplier provider) {
        typeProvider = provider;
    }

    public static void setVendorString(String vendor) {
        vendorString = vendor;
    }

    /** The licence file or server that the licence layer uses. */
    public static String getLicenseSource() {
        return SystemUtil.setLicenseFile();
    }

    public static boolean isBlockable(LicenseType type) {
        return !NOT_BLOCKABLE.contains(type);
    }

    public static boolean isAlwaysBlocked(LicenseType type) {
        return type.isBeta();
    }

    private static boolean isBlocked(LicenseType type) {
        LicenseTypeSupplier provider = typeProvider;
        return provider != null && Arrays.asList(provider.getLicenseTypes()).contains(type);
    }

    /** Not blocked, and a seat is free; a total of 0 is unlimited. */
    public static boolean isAvailable(LicenseType type) {
        if (isBlocked(type))
            return false;
        try {
            int total = FlLicense.getInstance().totalLicenses(type);
            return total == 0 || total > 0 && FlLicense.getInstance().usedLicenses(type) < total;
        } catch (FlException e) {
            return false;
        }
    }

    /** Held by this process, or available. */
    public static boolean isLicensed(LicenseType type) {
        try {
            if (!isBlocked(type) && Arrays.asList(FlLicense.getInstance().getCheckedOutLicenses()).contains(type))
                return true;
        } catch (FlException e) {
            return false;
        }
        return isAvailable(type);
    }

    public static boolean hasLicense(LicenseType type) {
        return isLicensed(type);
    }

    public static boolean isLicenseAvailable(LicenseType type) {
        return isAvailable(type);
    }

    /** The licence is for a named user. */
    public static boolean isUserLicenseMode() {
        return isLicensed(LicenseType.ZENTARIAUSER);
    }

    /** The geometry kernel comes with CAD Import and with Design. */
    public static boolean hasGeometryKernelLicense() {
        return isLicensed(LicenseType.CADIMPORT) || isLicensed(LicenseType.DESIGN);
    }

    public static boolean hasDesignBooleansLicense() {
        return isLicensed(LicenseType.DESIGN);
    }

    public static boolean hasConstraintsLicense() {
        return isLicensed(LicenseType.DESIGN);
    }
}
