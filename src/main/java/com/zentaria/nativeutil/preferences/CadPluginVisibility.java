/*
 * Decides whether a CAD plugin preference is hidden, based on the platform, on whether the
 * ICadExportImport service is available, on the plugin folder under the install root, and on the
 * plugin's license. isHidden chooses between the session check and the .NET filter check according
 * to its flag.
 */
package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.ICadExportImport;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.interfaces.ServiceRegistry;
import com.zentaria.util.license.LicenseChecker;
import com.zentaria.util.license.LicenseType;

import java.io.File;

public class CadPluginVisibility implements PreferenceInfo.VisibilityRule {

    private final String pluginName;
    private final LicenseType license;

    public CadPluginVisibility(String pluginName, LicenseType license) {
        this.pluginName = pluginName;
        this.license = license;
    }

    /**
     * With the flag set, the result is hidden on an application server or when the service is
     * available, and otherwise shown only if the plugin is installed and licensed. Without the
     * flag, the result is hidden unless the .NET filter check succeeds.
     */
    @Override
    public boolean isHidden(boolean areRelatedPreferencesEnabled) {
        if (areRelatedPreferencesEnabled) {
            return !isHiddenInSession();
        } else {
            return !isLiveLinkOnDotNet();
        }
    }

    private boolean isLiveLinkOnDotNet() {
        if (!SystemUtil.isDotNet() || !SystemUtil.isWindowsClient()) {
            return false;
        }

        ICadExportImport cadExportImport = (ICadExportImport) ServiceRegistry.INSTANCE.getService(ICadExportImport.class);
        if (cadExportImport.isAvailable()) {
            return isPluginInstalled();
        }
        // Reached only when the service is not available; the empty array is the argument used to
        // ask for its filter names.
        String[] filterNames = cadExportImport.filterNames(new String[0]);
        if (filterNames == null) {
            return false;
        }

        // Filter name of this plugin
        final String seek;
        // Only "ProE" and "CreoParametric" are mapped. Any other name throws here, but only after
        // the platform, availability and null checks above have passed.
        if ("ProE".equals(pluginName)) {
            seek = "LiveLinkProENGINEER";
        } else if ("CreoParametric".equals(pluginName)) {
            seek = "LiveLinkCreoParametric";
        } else {
            throw new RuntimeException("Unknown livelink plugin");
        }

        // Iterate over filter array
        for (int i = 0; i < filterNames.length; i += 2) {
            if (seek.equals(filterNames[i])) {
                return true;
            }
        }

        return false;
    }

    private boolean isHiddenInSession() {
        if (SystemUtil.isApplicationServer()) {
            return false;
        }

        if (((ICadExportImport) ServiceRegistry.INSTANCE.getService(ICadExportImport.class)).isAvailable()) {
            return false;
        }

        // LiveLink is not available in session, check if installed and licensed
        return isPluginInstalled();
    }

    private boolean isPluginInstalled() {
        if (!SystemUtil.isWindows) {
            return false;
        }
        
        // For example, the plugin "ProE" is looked for at <root>/ext/plug-ins/ProE; a folder
        // without a license still gives false.
        String path = SystemUtil.getCsRoot() + File.separator + "ext" + File.separator
                + "plug-ins" + File.separator + pluginName;

        if (new File(path).exists() && LicenseChecker.isLicensed(license)) {
            return true;
        }
        return false;
    }

}
