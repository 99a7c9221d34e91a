/*
 * Keeps the security preferences, the system properties they map to and the permission policy in
 * step. initializeSecurity has an effect only once: it loads each security preference from its
 * system property, or writes back the preference's own value, and then builds the policy. As a
 * change listener, each change is first checked against SecurityPreferenceSync.canModify, mirrored
 * to selected cs.* system properties, and then the whole policy is rebuilt from the held
 * preferences. Both policy rebuilds sit between beginPolicyUpdate and endPolicyUpdate.
 */
package com.zentaria.nativeutil.preferences;

import com.zentaria.util.classes.PermissionPolicy;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileSchemeRegistrar;
import com.zentaria.util.interfaces.ServiceRegistry;
import com.zentaria.util.security.ExternalSecurityUtil;

import java.util.List;

/**
 * Applies the security preferences to system properties and to the permission policy, and rejects
 * changes of them when modification is not allowed.
 * 
 */
public class SecurityPreferenceHandler implements PreferenceChangeListener {

  /**
   * Static, so the once-only guard spans all handler instances and preference sets; it is set only
   * after the update completes, so a first call that throws leaves it false and a later call runs
   * again.
   */
  private static boolean initialized = false;
  /**
   * Preferences read on every change to rebuild the permission policy.
   */
  private Preferences preferences = null;

  public SecurityPreferenceHandler(Preferences prefs) {
    this.preferences = prefs;
  }

  @Override
  public void preferenceChanged(String key, String value) {
    // The value reaches SecurityPreferenceSync only when modification is allowed; otherwise an
    // FlException naming the key is thrown before the policy is touched.
    if (com.zentaria.util.preferences.SecurityPreferenceSync.canModify()) {
      com.zentaria.util.preferences.SecurityPreferenceSync.update(key, value);

      // Mirror some values to system properties
      if ("security.zentaria.allowexternalprocess".equals(key)) {
        System.setProperty("cs.allowexternalprocess", value);
      } else if ("security.zentaria.allowexternallibraries".equals(key)) {
        System.setProperty("cs.allowexternallibraries", value);
        // The libraries and MATLAB keys also clear results cached by ExternalSecurityUtil.
        ExternalSecurityUtil.INSTANCE.clearCache();
      } else if ("security.zentaria.allowexternalmatlab".equals(key)) {
        System.setProperty("cs.allowexternalmatlab", value);
        ExternalSecurityUtil.INSTANCE.resetAllowMatlabCache();
      }
    } else {
      FlException flex = new FlException("Modifying_the_preference_is_not_allowed_due_to_a_permanent_security_policy");
      flex.addParameterPair("Name", key);
      throw flex;
    }
    // The policy is rebuilt from all security preferences, not just the changed key, so a change
    // to security.external.netpermission also reapplies every other flag; endPolicyUpdate runs
    // even if the rebuild throws.
    com.zentaria.util.classes.PermissionPolicy.beginPolicyUpdate();
    try {
      applySecurityPermissions(this.preferences);
    } finally {
      com.zentaria.util.classes.PermissionPolicy.endPolicyUpdate();
    }
  }

  /**
   * Initializes the security settings from the preferences. Only the first call has an effect.
   * 
   */
  static public void initializeSecurity(Preferences prefs) {
    if (!initialized) {
      PermissionPolicy.beginPolicyUpdate();
      try {
        applySystemProperties(prefs);
        applySecurityPermissions(prefs);
      } finally {
        PermissionPolicy.endPolicyUpdate();
      }
      initialized = true;
    }
  }

  /**
   * For every preference in every section of the security category, a set system property wins
   * over the stored value: if System.getProperty returns "off" for the preference's key, the
   * preference becomes "off"; with no such property its own current string is written back.
   */
  private static void applySystemProperties(Preferences prefs) {
    PreferenceCategory secCat = prefs.getCategory("security");
    List<PreferenceSection> preferenceSections = secCat.getSections();
    for (PreferenceSection section : preferenceSections) {
      List<Preference> preferences = section.getPreferences();
      for (Preference preference : preferences) {
        String key = preference.getSystemPropertyKey();
        if (key != null) {
          String value = System.getProperty(key);
          if (value != null) {
            prefs.setPreference(preference.getName(), value);
          } else {
            prefs.setPreference(preference.getName(), preference.getString());
          }
        } else {
          // Each security preference must map to a system property; one without a key aborts
          // initialization with a RuntimeException after earlier preferences were already written,
          // leaving initialized false.
          throw new RuntimeException("Security preference without corresponding system property "
              + preference.getName() + ".");
        }
      }
    }
  }

  /**
   * Updates the permission policy according to the security preferences.
   * 
   */
  private static void applySecurityPermissions(Preferences prefs) {

    // With security.external.enable false, every permission is denied and external permissions are
    // disabled, whatever the finer flags below say.
    if (!prefs.getBooleanPreference("security.external.enable")) {
      // External code is not enabled; deny all permissions
      com.zentaria.util.classes.PermissionPolicy.denyFilePermission();
      com.zentaria.util.classes.PermissionPolicy.denyNetPermission();
      com.zentaria.util.classes.PermissionPolicy.denyPropertyPermission();
      com.zentaria.util.classes.PermissionPolicy.denyReflectPermission();
      com.zentaria.util.classes.PermissionPolicy.denyRuntimePermission();
      com.zentaria.util.classes.PermissionPolicy.denySecurityPermission();
      com.zentaria.util.classes.PermissionPolicy.denySocketPermission();
      com.zentaria.util.classes.PermissionPolicy.disableExternalPermissions();
    } else {
      // let's now give permissions as configured by the security preferences
      com.zentaria.util.classes.PermissionPolicy.enableExternalPermissions();

      // Otherwise each kind of permission follows its own preference: boolean flags allow or deny,
      // while file permission is a string where only the value "full" grants full access.
      if (prefs.getBooleanPreference("security.external.propertypermission")) {
        // allow property read/write
        com.zentaria.util.classes.PermissionPolicy.allowPropertyPermission();
      } else {
        // disallow property read/write
        com.zentaria.util.classes.PermissionPolicy.denyPropertyPermission();
      }

      if (prefs.getBooleanPreference("security.external.runtimepermission")) {
        // allow runtime permission
        com.zentaria.util.classes.PermissionPolicy.allowRuntimePermission();
      } else {
        // disallow runtime permission
        com.zentaria.util.classes.PermissionPolicy.denyRuntimePermission();
      }

      if ("full".equals(prefs.getPreference("security.external.filepermission"))) {
        // allow full file io
        com.zentaria.util.classes.PermissionPolicy.allowFilePermission();
      } else {
        // disallow full file io and register the file schemes again
        com.zentaria.util.classes.PermissionPolicy.denyFilePermission();
        // Denying file access re-registers the file schemes through the FileSchemeRegistrar, but
        // only if the service registry has one and returns it non-null.
        if (ServiceRegistry.INSTANCE.hasService(FileSchemeRegistrar.class)) {
          FileSchemeRegistrar handler =
              (FileSchemeRegistrar) ServiceRegistry.INSTANCE.getService(FileSchemeRegistrar.class);
          if (handler != null) {
            handler.forceReRegisterFileSchemes();
          }
        }
      }

      if (prefs.getBooleanPreference("security.external.socketpermission")) {
        // allow socket io
        com.zentaria.util.classes.PermissionPolicy.allowSocketPermission();
      } else {
        // disallow socket io
        com.zentaria.util.classes.PermissionPolicy.denySocketPermission();
      }

      if (prefs.getBooleanPreference("security.external.netpermission")) {
        // allow network io
        com.zentaria.util.classes.PermissionPolicy.allowNetPermission();
      } else {
        // disallow network io
        com.zentaria.util.classes.PermissionPolicy.denyNetPermission();
      }

      if (prefs.getBooleanPreference("security.external.reflectpermission")) {
        // allow reflection
        com.zentaria.util.classes.PermissionPolicy.allowReflectPermission();
      } else {
        // disallow reflection
        com.zentaria.util.classes.PermissionPolicy.denyReflectPermission();
      }

      if (prefs.getBooleanPreference("security.external.securitypermission")) {
        // allow security access
        com.zentaria.util.classes.PermissionPolicy.allowSecurityPermission();
      } else {
        // disallow security access
        com.zentaria.util.classes.PermissionPolicy.denySecurityPermission();
      }
    }
  }
}
