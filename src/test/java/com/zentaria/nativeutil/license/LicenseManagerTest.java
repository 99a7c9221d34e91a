/*
 * In these tests every license checkout is refused by the native license layer. The tests check
 * how LicenseManager and LicenseSupport turn those refusals into LicenseException messages (a key
 * followed by '#'-separated arguments) and that checkin and status queries still answer. They also
 * check how the blocked-types preference, the user key and the license user name are derived. All
 * tests share the Preferences singleton and JVM system properties, and some restore properties in
 * finally blocks.
 */
package com.zentaria.nativeutil.license;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;
import java.util.concurrent.Semaphore;

import org.junit.jupiter.api.Test;

import com.zentaria.nativejni.FlNativeException;
import com.zentaria.nativeutil.preferences.Preferences;
import com.zentaria.util.exceptions.LicenseException;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.usermanager.UserKeyEncoder;

class LicenseManagerTest {

    @Test
    void checkoutIsRefusedWithTheLicenceLayersCause() {
        // A refused single checkout throws. The product's display name is the message argument,
        // the native exception is kept as cause, and details are attached.
        LicenseException single = assertThrows(LicenseException.class, () -> LicenseManager.checkoutType(LicenseType.CADIMPORT));
        assertEquals("Could_not_obtain_license_for_X#CAD Import", single.getMessage());
        assertInstanceOf(FlNativeException.class, single.getCause());
        assertNotNull(single.getDetails());

        // With the last argument true, checkoutAny returns the exception instead of throwing, and
        // the products are listed one per line.
        LicenseException any = LicenseManager.checkoutAny(new LicenseType[] { LicenseType.CADIMPORT, LicenseType.DESIGN }, null, null, true);
        assertEquals("Could_not_obtain_license_for_any_of_the_products#CAD Import\nDesign", any.getMessage());
        assertInstanceOf(FlNativeException.class, any.getCause());
        LicenseException withContext = assertThrows(LicenseException.class,
                () -> LicenseManager.checkoutAny(new LicenseType[] { LicenseType.DESIGN }, "Geometry", "booleans", false));
        // The context arguments come before the product name in the message.
        assertEquals("Could_not_obtain_license_for_X_Property_requiring_product_Required_product#Geometry#booleans#Design", withContext.getMessage());
        // checkoutEachGroup reports a refused group as false rather than throwing.
        assertFalse(LicenseManager.checkoutEachGroup(new LicenseType[][] { { LicenseType.ZENTARIA, LicenseType.ZENTARIAUSER } }));

        assertInstanceOf(FlNativeException.class, assertThrows(LicenseException.class, () -> LicenseSupport.checkServerLicense(true)).getCause());
        LicenseException query = assertThrows(LicenseException.class, () -> LicenseSupport.checkServerLicense(false));
        assertEquals("Could_not_obtain_license_for_X#Zentaria Server", query.getMessage());
        // The refusal with argument false names the server product and carries no details, unlike
        // the one with argument true.
        assertNull(query.getDetails());
    }

    @Test
    void checkinAndStatusUnderRefusal() {
        System.setProperty("cs.userlic", "key");
        LicenseManager.checkinType(LicenseType.ZENTARIAUSER);
        // Checking in ZENTARIAUSER clears cs.userlic.
        assertNull(System.getProperty("cs.userlic"));
        assertEquals(0, LicenseManager.getAvailableTypes().length);
        assertEquals(0, LicenseManager.getTypeUsage(LicenseType.ZENTARIA));
        System.setProperty("cs.licensefile", "1718@lic host");
        try {
            // The license-file value is form-encoded into the query parameter: '@' becomes %40 and
            // the space becomes '+'.
            assertEquals("https://secure.vendor.example/expired/?l=1718%40lic+host", LicenseManager.getExpiredUrl());
        } finally {
            System.clearProperty("cs.licensefile");
        }
    }

    @Test
    void aFailedCountIsNeverReadAsUnlimited() {
        // When the native count cannot be read, getTypeCount throws instead of returning a number.
        assertThrows(FlNativeException.class, () -> LicenseManager.getTypeCount(LicenseType.ZENTARIA));
        assertArrayEquals(new String[] { "Zentaria" }, LicenseSupport.checkoutLicenses("job", new Semaphore(0)));
    }

    @Test
    void blockedTypesFollowThePreference() {
        LicenseManager.saveBlockedTypes(new LicenseType[] { LicenseType.CADIMPORT });
        // The preference stores the enum constant names.
        assertArrayEquals(new String[] { "CADIMPORT" }, Preferences.getInstance().getStringArrayPreference("general.license.blocked"));
        assertArrayEquals(new LicenseType[] { LicenseType.CADIMPORT }, LicenseManager.getCheckedOutTypes());

        // ZENTARIA cannot be blocked and an unknown name is dropped.
        Preferences.getInstance().setPreference("general.license.blocked", new String[] { "DESIGN", "ZENTARIA", "nosuch" });
        // After the preference is set directly, ZENTARIA and the unknown name "nosuch" are both
        // missing from what getCheckedOutTypes returns, and only DESIGN is left.
        assertArrayEquals(new LicenseType[] { LicenseType.DESIGN }, LicenseManager.getCheckedOutTypes());
        // Names are matched in lower case; only "design" is returned because MATLIB was not in the
        // list, and afterwards the list is empty.
        assertArrayEquals(new String[] { "design" }, LicenseManager.releaseNamedTypes(new String[] { "design", "matlib" }));
        assertEquals(0, LicenseManager.getCheckedOutTypes().length);

        LicenseManager.applyTypeFilter(new String[] { "design" });
        Set<LicenseType> blocked = Set.of(LicenseManager.getCheckedOutTypes());
        // Filtering to "design" leaves exactly these seven types in the list, and DESIGN is not
        // among them.
        assertEquals(Set.of(LicenseType.ZENTARIASERVER, LicenseType.ZENTARIAUSER, LicenseType.CADIMPORT, LicenseType.CADIMPORTUSER,
                LicenseType.MODELMANAGER, LicenseType.LLMATLAB, LicenseType.LLPROENGINEER), blocked);
        LicenseManager.updateLicenseSet(new LicenseType[0]);
    }

    @Test
    void testBlockList() {
        LicenseManager.applyBlockedTypes(new LicenseType[] { LicenseType.DESIGN, LicenseType.MATLIB });
        LicenseManager.addType(LicenseType.CADIMPORT);
        LicenseManager.removeType(LicenseType.DESIGN);
        // Starting from DESIGN and MATLIB, adding CADIMPORT and removing DESIGN leaves MATLIB and
        // CADIMPORT.
        assertEquals(Set.of(LicenseType.MATLIB, LicenseType.CADIMPORT), Set.of(LicenseManager.getUnusableTypes()));
    }

    @Test
    void userKeyInterleavesTheEncodedUserIdWithTheDefaultKey() {
        String userName = System.getProperty("user.name");
        char[] userId = UserKeyEncoder.INSTANCE.encode(userName.toCharArray());
        // The expected key text is the encoding of the prefix "p" followed by the encoded user id.
        char[] encoded = UserKeyEncoder.INSTANCE.encode(("p" + String.valueOf(userId)).toCharArray());
        try {
            String key = LicenseManager.buildUserKey("p");
            // The key is twice the length of that encoding; only its even positions are checked,
            // and each must hold the matching encoded character.
            assertEquals(2 * encoded.length, key.length());
            for (int i = 0; i < encoded.length; i++)
                assertEquals(encoded[i], key.charAt(2 * i));
        } finally {
            System.clearProperty("cs.userlic");
        }
    }

    @Test
    void licenseUserNameFollowsTheSystemProperties() {
        try {
            // With none of these properties set, there is no license user name.
            assertNull(LicenseManager.getLicenseUserName());
            System.setProperty("cs.licenseusername", "bob");
            assertEquals("bob", LicenseManager.getLicenseUserName());
            System.setProperty("cs.licenseusernamemode", "user");
            System.setProperty("cs.user", "alice");
            // With mode "user", cs.user is used even though cs.licenseusername is still set.
            assertEquals("alice", LicenseManager.getLicenseUserName());
        } finally {
            System.clearProperty("cs.licenseusername");
            System.clearProperty("cs.licenseusernamemode");
            System.clearProperty("cs.user");
        }
    }
}
