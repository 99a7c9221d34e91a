/*
 * Checks that the model manager is off both in its license check and in its settings check, and
 * that the "modelmanager" preference category is hidden.
 */
package com.zentaria.nativeutil.modelmanager;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.zentaria.nativeutil.preferences.Preferences;

class ModelManagerTest {

    @Test
    void modelManagerIsOffAndItsCategoryHidden() {
        assertFalse(ModelManagerLicense.isModelManagerEnabled());
        assertFalse(ModelManagerSettings.isModelManagerSettingEnabled());
        assertFalse(Preferences.getInstance().getCategory("modelmanager").isVisible());
    }
}
