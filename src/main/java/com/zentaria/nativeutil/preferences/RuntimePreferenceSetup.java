package com.zentaria.nativeutil.preferences;

import static com.zentaria.nativeutil.preferences.PreferenceKeys.*;

import com.zentaria.nativeutil.license.LicenseManager;
import com.zentaria.systemutils.SystemUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Handles the setup of the runtime preferences and their security settings. May only be used in
 * runtime mode.
 * 
 */
public class RuntimePreferenceSetup {

  /**
   * Creates a category that collects the preference sections available in runtime mode. The mouse
   * section is only included on Windows clients.
   * 
   * @return the runtime preference category
   */
  public static PreferenceCategory createRuntimeCategory() {

    // ensure we are in runtime mode only
    ensureRuntimeMode();

    // create the runtime category.
    PreferenceCategory cat = new PreferenceCategory("runtime", "Runtime_Preferneces", null);
    // Sections are added in this order, each looked up in the current preferences instance.
    cat.addSection(Preferences.getInstance().getCategory(GRAPHICS_CATEGORY).getSection(RENDERING_SECTION));

    if (SystemUtil.isWindowsClient()) {
      cat.addSection(Preferences.getInstance().getCategory(GRAPHICS_INTERACTION_CATEGORY).getSection(MOUSE_SECTION));
    }

    cat.addSection(Preferences.getInstance().getCategory(TEMPFILES_CATEGORY).getSection(TEMPFILES_SECTION));
    cat.addSection(Preferences.getInstance().getCategory(TEMPFILES_CATEGORY).getSection(RECOVERY_SECTION));
    cat.addSection(Preferences.getInstance().getCategory(CLUSTER_CATEGORY).getSection(PROCESSOR_SECTION));
    cat.addSection(Preferences.getInstance().getCategory(LIVELINKS_CATEGORY).getSection(MATLAB_SECTION));
    return cat;
  }

  /**
   * Applies the security settings used in runtime mode and turns off autosave.
   * 
   * @param prefs
   *          the instance of preferences to work with.
   */
  public static void applySecurityDefaults(Preferences prefs) {

    // ensure we are in runtime mode only
    ensureRuntimeMode();

    // With external code disabled, applySecurityPermissions denies every permission category when
    // it next runs.
    prefs.setBooleanPreference("security.external.enable", false);
    prefs.setBooleanPreference("security.zentaria.allowexternalprocess", true);
    // These two take the string value on rather than a boolean.
    prefs.setPreference("security.zentaria.allowexternallibraries", "on");
    prefs.setPreference("security.zentaria.allowexternalmatlab", "on");
    prefs.setBooleanPreference("security.zentaria.allowbatch", false);

    prefs.setBooleanPreference("tempfiles.recovery.autosave", false);
  }

  /**
   * Lists the keys of the preferences that are available in runtime mode.
   * 
   * @return A list of String keys to the relevant preferences.
   */
  public static List<String> getRuntimeKeys() {
    // ensure we are in runtime mode only
    ensureRuntimeMode();

    // Arrays.asList gives a fixed-size list: set works, but add and remove throw
    // UnsupportedOperationException. Keys use the category.section.name form.
    return Arrays.asList(new String[] { //
      "graphics.rendering.3drend", //
      "graphics.rendering.3drendopt", //
      "graphics.rendering.multisample", //
      "graphics.rendering.detail", //
      "cluster.processor.numberofprocessorsactive", //
      "cluster.processor.numberofprocessors", //
      "graphicsinteraction.mouse.3dmouse", //
      "tempfiles.tempfiles.tmpdir", //
      "tempfiles.recovery.recoverydir", //
      "livelinks.matlab.matlabpath" //

    });

  }

  /**
   * Raises an IllegalAccessError if called from outside runtime mode.
   */
  private static void ensureRuntimeMode() {
    // IllegalAccessError is an Error, so handlers for Exception do not catch it. The gate is
    // LicenseManager.isPreferenceOn.
    if (!LicenseManager.isPreferenceOn()) {
      throw new IllegalAccessError("Method should not be called from outside runtime mode");
    }

  }

}
