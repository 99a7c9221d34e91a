/*
 * Static entry points that delegate to LicenseManager and SystemUtil for server license checks,
 * queued ZENTARIA checkout and the license file path.
 */
package com.zentaria.nativeutil.license;

import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.LicenseException;
import com.zentaria.util.license.LicenseChecker;
import com.zentaria.util.license.LicenseType;

import java.util.concurrent.Semaphore;

public class LicenseSupport {
    private LicenseSupport() {
    }

    /**
     * With checkout, checks ZENTARIASERVER out; otherwise only checks that it is available and
     * throws a LicenseException if not.
     */
    public static void checkServerLicense(boolean checkout) {
        if (checkout) {
            LicenseManager.checkoutType(LicenseType.ZENTARIASERVER);
        } else if (!LicenseChecker.isAvailable(LicenseType.ZENTARIASERVER)) {
            throw new LicenseException(LicenseType.ZENTARIASERVER, null, null);
        }

    }

    /**
     * Reserves one ZENTARIA slot that is held until semaphore is acquired; returns unavailable
     * descriptions, empty on success.
     */
    public static String[] checkoutLicenses(String name, Semaphore semaphore) {
        return LicenseManager.checkoutQueued(new LicenseType[]{LicenseType.ZENTARIA}, semaphore);
    }

    public static String getLicenseFilePath() {
        return SystemUtil.setLicenseFile();
    }
}
