package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.data.RenderLevel;
import com.zentaria.nativeutil.properties.BooleanProp;
import com.zentaria.nativeutil.properties.PropSet;
import com.zentaria.nativeutil.properties.Property;
import com.zentaria.systemutils.StringArrayUtil;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.datatransfer.PropertyTransfer;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.PathStyle;
import com.zentaria.util.methods.DesktopUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;
import com.zentaria.util.preferences.MigrationPolicy;
import com.zentaria.util.preferences.PreferencePolicy;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Preferences {
    private static Set<String> hiddenPreferences = new HashSet<>();

    private final SyntaxColorThemes changeLog = new SyntaxColorThemes();
    private final PropSet defaultPropSet = new PropSet("preferences", "Preferences");
    private PropSet allPropertiesGroup;
    private final Map<String, Preference> preferenceEntries = new LinkedHashMap<>();
    private String baselineState = null;
    private final PreferenceListenerRegistry categories;
    private final boolean isDefaultSet;
    private final boolean isDefault;
    private boolean defaultsApplied = false;
    private boolean changed = false;
    private static HashSet<String> cachedNames;
    private static final String OVERRIDE_HANDLER_PLUGIN = "com.zentaria.nativeutil.prefsoverridehandler";

    /**
     * Throws for an unknown key. An unchanged value (null-aware compare) is a no-op: the lock
     * check, write and listener call run only on a real change. This means a locked key can still
     * be "set" to its current value.
     */
    public void setPreference(final String key, final String value) {
        final Property fromAllProperty = this.getPreferencePropSetInternal().getFromAllProperty(key);
        if (fromAllProperty == null) {
            throw new FlException("No_preference_with_the_name_X_was_found#" + key);
        }
        final String preference = this.getPreference(key);
        if (!FlStringUtil.equals(value, preference)) {
            if (PreferencePolicy.isLocked(key)) {
                throw permissionError(fromAllProperty, preference, value);
            }
            fromAllProperty.set(value);
            final Preference preference2 = this.preferenceEntries.get(key);
            // The new value is copied to the mapped system property only when the preference has a
            // key and is neither protected nor editable. Other preferences leave system properties
            // untouched.
            if (preference2.getSystemPropertyKey() != null && !preference2.isProtected() && !preference2.isEditable()) {
                System.setProperty(preference2.getSystemPropertyKey(), value);
            }
            this.categories.notifyListeners(key, value);
        }
    }
    
    /**
     * Unlike the single-value setter, this never mirrors to a system property. Listeners receive
     * the property's string form rather than the array.
     */
    public void setPreference(final String key, final String[] value) {
        final Property fromAllProperty = this.getPreferencePropSetInternal().getFromAllProperty(key);
        if (fromAllProperty == null) {
            throw new FlException("No_preference_with_the_name_X_was_found#" + key);
        }
        final String[] preference = this.getStringArrayPreference(key);
        if (!FlStringUtil.equals(value, preference)) {
            if (PreferencePolicy.isLocked(key)) {
                throw permissionError(fromAllProperty, StringArrayUtil.toText(preference), StringArrayUtil.toText(value));
            }
            fromAllProperty.set(value);
            this.categories.notifyListeners(key, fromAllProperty.getString());
        }
    }
    
    public void setBooleanPreference(final String key, final boolean value) {
        final Property fromAllProperty = this.getPreferencePropSetInternal().getFromAllProperty(key);
        if (fromAllProperty == null) {
            throw new FlException("No_preference_with_the_name_X_was_found#" + key);
        }
        final boolean booleanPreference = this.getBooleanPreference(key);
        if (value != booleanPreference) {
            if (PreferencePolicy.isLocked(key)) {
                throw permissionError(fromAllProperty, onOffValue(booleanPreference), onOffValue(value));
            }
            fromAllProperty.set(value);
            final Preference preference = this.preferenceEntries.get(key);
            if (preference.getSystemPropertyKey() != null && !preference.isProtected() && !preference.isEditable()) {
                // Mirrored booleans are written as "on" or "off".
                System.setProperty(preference.getSystemPropertyKey(), value ? "on" : "off");
            }
            this.categories.notifyListeners(key, fromAllProperty.getString());
        }
    }
    
    private static String onOffValue(final boolean on) {
        return on ? BooleanProp.OnOff.on.toString() : BooleanProp.OnOff.off.toString();
    }
    
    private static boolean isOnValue(final String value) {
        return BooleanProp.OnOff.on.toString().equals(value);
    }
    
    /**
     * Returns the exception rather than throwing it, so callers write "throw
     * permissionError(...)".
     */
    private static RuntimeException permissionError(final Property property, final String policyValue, final String disallowedValue) {
        final FlException ex = new FlException("Modifying_the_preference_is_not_allowed_due_to_a_permanent_security_policy");
        ex.addParameterPair("Preference", FlLocale.getString(property.getDescription()));
        ex.addParameterPair("Policy_value", policyValue);
        ex.addParameterPair("Disallowed_value", disallowedValue);
        ex.addParameterPair("Policy_file", PreferencePolicy.getPolicyFile().getAbsolutePath());
        ex.addParameterPair("Name", property.getName());
        return ex;
    }
    
    public void resetPreference(final String key) {
        // Goes through setPreference, so a locked key throws whenever its default differs from the
        // current value.
        this.setPreference(key, getDefaultPreferences().getPreference(key));
    }
    
    /**
     * Compares the concatenated string values of protected preferences, in registration order,
     * with a baseline snapshot. For example, protected values "on" and "2" give "on2". No snapshot
     * means no restart is ever reported.
     */
    public boolean needRestart() {
        if (this.baselineState == null) {
            return false;
        }
        final StringBuilder sb = new StringBuilder();
        final Iterator<Preference> iterator = this.preferenceEntries.values().iterator();
        while (iterator.hasNext()) {
            final Preference preference;
            if ((preference = iterator.next()).isProtected()) {
                sb.append(preference.getString());
            }
        }
        return !this.baselineState.equals(sb.toString());
    }
    
    public PropSet getPreferencePropSet() {
        return getPreferencePropSetInternal();
    }
    
    private PropSet getPreferencePropSetInternal() {
        // A default-set instance works on its own property set instead of the full group.
        return this.isDefaultSet ? this.defaultPropSet : this.allPropertiesGroup;
    }

    // Appends " (n)" to repeated names so that every entry becomes unique.
    private void uniquifyNames(final String[] names) {
        // Example: {"x","x","x"} becomes {"x","x (2)","x (3)"}. The array is changed in place.
        final HashSet<String> seen = new HashSet<String>();
        for (int i = 0; i < names.length; ++i) {
            if (seen.contains(names[i])) {
                final String baseName = names[i];
                int suffix = 2;
                names[i] = String.valueOf(baseName) + " (" + suffix + ")";
                while (seen.contains(names[i])) {
                    ++suffix;
                    names[i] = String.valueOf(baseName) + " (" + suffix + ")";
                }
            }
            seen.add(names[i]);
        }
    }
    
    public int getFontSize() {
        try {
            // Returns -1 for "default" or any value that is not an integer, including null, since
            // parseInt throws NumberFormatException for it.
            final String preference = this.getPreference("graphics.font.size");
            if ("default".equals(preference)) {
                return -1;
            }
            return Integer.parseInt(preference);
        }
        catch (final NumberFormatException ex) {
            return -1;
        }
    }
    
    public static RenderLevel getRenderLevel() {
        final String preference = getInstance().getPreference("graphics.rendering.detail");
        // Matches names case-insensitively and falls back to NORMAL when nothing matches.
        for (final RenderLevel renderLevel : RenderLevel.values()) {
            if (renderLevel.name().equalsIgnoreCase(preference)) {
                return renderLevel;
            }
        }
        return RenderLevel.NORMAL;
    }
    
    // Case-insensitive path lookup that treats '/' as the platform separator.
    private int indexOfPath(final String[] paths, final String path) {
        for (int i = 0; i < paths.length; ++i) {
            // Both sides are normalised before comparing, so "C:/a" matches "c:\a" on Windows. The
            // first match wins.
            if (paths[i].replace('/', File.separatorChar).equalsIgnoreCase(path.replace('/', File.separatorChar))) {
                return i;
            }
        }
        return -1;
    }
    
    public boolean isOnlineDoc() {
        final boolean equalsIgnoreCase = "online".equalsIgnoreCase(this.getPreference("help.source.location"));
        // Keeps the cs.docsource property in line with the preference, writing it only when the
        // two disagree.
        if (equalsIgnoreCase != SystemUtil.isOnlineDoc()) {
            System.getProperties().setProperty("cs.docsource", equalsIgnoreCase ? "online" : "local");
        }
        return equalsIgnoreCase;
    }
    
    public String getLibPreference(final String library) {
        return this.getLibPreference(library, "");
    }
    
    /**
     * Examples: ("doc","") gives "help.source.docroot", and ("foo","keys") gives
     * "general.custom.fooroot.keys". An empty suffix adds no dot.
     */
    public String getLibPreference(final String library, final String suffix) {
        final StringBuilder sb = new StringBuilder();
        if ("doc".equals(library)) {
            sb.append("help.source.docroot");
        }
        else if ("parts".equals(library)) {
            sb.append("geometry.library.partsroot");
        }
        else {
            sb.append("general.custom.").append(library).append("root");
        }
        if (suffix.length() > 0) {
            sb.append(".").append(suffix);
        }
        return sb.toString();
    }
    
    public String getLibraryRoot(final String library) {
        // A non-empty system property takes precedence over the per-client-root entries stored in
        // preferences.
        final String libraryRootFromProp = SystemUtil.getLibraryRootFromProp(library);
        if (libraryRootFromProp != null && libraryRootFromProp.length() > 0) {
            return libraryRootFromProp;
        }
        final String libraryRootFromKeys = this.libraryRootFromKeys(library);
        return SystemUtil.standardizeClientPath(libraryRootFromKeys);
    }
    
    private String libraryRootFromKeys(final String library) {
        final String[] stringArrayPreference = this.getStringArrayPreference(this.getLibPreference(library, "keys"));
        final String[] stringArrayPreference2 = this.getStringArrayPreference(this.getLibPreference(library, "values"));
        final int indexOfPath = this.indexOfPath(stringArrayPreference, SystemUtil.getClientRoot());
        // Keys and values are parallel arrays. A key whose index has no value yields null.
        if (indexOfPath >= 0 && indexOfPath < stringArrayPreference2.length) {
            return stringArrayPreference2[indexOfPath];
        }
        return null;
    }
    
    public void setLibraryRoot(final String library, String path) {
        path = FileManagerUtil.convertPath(path, PathStyle.DEFAULT);
        // Writes the base key, not the keys/values pair used for lookup.
        this.setPreference(this.getLibPreference(library), path);
    }
    
    /**
     * Returns true only when an existing entry for this client root had its value replaced. Keys
     * are written before values, and each write notifies listeners separately.
     */
    private boolean storeLibraryRoot(final String library, final String value, final boolean storeInPreferences, final boolean setSystemProperty) {
        boolean updatedExisting = false;
        if (storeInPreferences) {
            final String libPreference = this.getLibPreference(library, "keys");
            final String libPreference2 = this.getLibPreference(library, "values");
            final String[] stringArrayPreference = this.getStringArrayPreference(libPreference);
            final String[] stringArrayPreference2 = this.getStringArrayPreference(libPreference2);
            final List<String> list = new ArrayList<String>(Arrays.asList(stringArrayPreference));
            final List<String> list2 = new ArrayList<String>(Arrays.asList(stringArrayPreference2));
            final String clientRoot = SystemUtil.getClientRoot();
            final int indexOfPath = this.indexOfPath(stringArrayPreference, clientRoot);
            if (indexOfPath >= 0 && indexOfPath < stringArrayPreference2.length) {
                list2.set(indexOfPath, value);
                this.setPreference(libPreference2, list2.toArray(new String[list2.size()]));
                updatedExisting = true;
            }
            else {
                // The client root is not listed yet. First pad whichever list is shorter with ""
                // so that the indices line up, then append the pair. For example, keys [a,b] and
                // values [1] become keys [a,b,root] and values [1,"",v].
                while (list.size() < list2.size()) {
                    list.add("");
                }
                while (list2.size() < list.size()) {
                    list2.add("");
                }
                list.add(clientRoot);
                list2.add(value);
                this.setPreference(libPreference, list.toArray(new String[list.size()]));
                this.setPreference(libPreference2, list2.toArray(new String[list2.size()]));
            }
        }
        if (setSystemProperty) {
            // For example, library "parts" gives "cs.client.partsroot". The value is set locally
            // and also passed through PropertyTransfer.
            final String propertyName = "cs.client." + library + "root";
            System.setProperty(propertyName, value);
            PropertyTransfer.setProperty(propertyName, value);
        }
        return updatedExisting;
    }
    
    public String[] getUserLibraryPaths(final String key) {
        return this.getUserLibraryPaths(this.getStringArrayPreference(key));
    }
    
    public String[] getUserLibraryPaths(final String[] paths) {
        final String[] result = new String[paths.length];
        for (int i = 0; i < paths.length; ++i) {
            result[i] = FileManagerUtil.normalizePath(FileManagerUtil.resolvePath(paths[i]));
        }
        return result;
    }
    
    public boolean isIntegratedDoc() {
        // Requires a desktop that is not the CAD desktop.
        return !SystemUtil.isCadDesktop() && DesktopUtil.isDesktop() && this.getPreference("help.target.documentation").equals("integrated");
    }
    
    public boolean isIntegratedHelp() {
        return !SystemUtil.isCadDesktop() && DesktopUtil.isDesktop() && this.getPreference("help.target.help").equals("integrated");
    }
    
    public PreferenceInfo defaultPreferenceInfo() {
        return this.isDefault ? new VisibleByDefaultPreferenceInfo() : new PreferenceInfo();
    }

    private void registerMatlabServer() {
        final String preference = this.getPreference("livelinks.matlab.matlabpath");
        final String s = preference + "\\bin\\matlab.exe";
        // Checked first so that a missing executable throws before any registration is attempted.
        if (!new File(s).exists()) {
            final FlException ex = new FlException("File_does_not_exist");
            ex.addParameterPair("File", s);
            throw ex;
        }
        SystemUtil.registerMatlabComServer(s);
    }
    
    public void validateAviCodec(final String[] codecs) {
        try {
            // If the stored codec is not offered, the first codec is taken. An FlException, for
            // example from a locked key, leaves the setting as it is.
            if (codecs != null && !MatrixUtil.contains(codecs, this.getPreference("results.animation.avicodec")) && codecs.length > 0) {
                this.setPreference("results.animation.avicodec", codecs[0]);
            }
        }
        catch (final FlException ex) {}
    }
    
    public String[] getPreferenceNames() {
        return this.getPreferencePropSet().getNames();
    }
    
    public List<AbstractMap.SimpleImmutableEntry<String, MigrationPolicy>> getMigrationInformation() {
        // Entries come out in registration order, because the map is a LinkedHashMap.
        return this.preferenceEntries.values().stream().map(preference -> new AbstractMap.SimpleImmutableEntry<>(preference.getName(), preference.getMigrationPolicy())).collect(Collectors.toList());
    }
    
    public String getPreferenceDescription(final String key) {
        return this.getPreferencePropSet().getDescription(key);
    }
    
    public String[] getAllowedValues(final String key) {
        // The key must exist. For an unknown key getFromAllProperty returns null, and this
        // dereference fails.
        return this.getPreferencePropSet().getFromAllProperty(key).getCheck().getAllowedValues();
    }
    
    public String getAllowedValueDescription(final String key, final String value) {
        return this.getPreferencePropSet().getFromAllProperty(key).getCheck().getDescription(value);
    }
    
    public void removePrefsFiles() {
        final String[] fileNames = { "zentaria.prefs", "comsolserver.prefs" };
        for (int length = fileNames.length, i = 0; i < length; ++i) {
            // The result of delete is ignored, so a missing or undeletable file is skipped
            // silently.
            new File(SystemUtil.getSettingsDirName(), fileNames[i]).delete();
        }
    }
    
    public void blockSave() {
        // One-way flag: nothing here clears it once set.
        this.defaultsApplied = true;
    }
    
    public boolean blockedSave() {
        return this.defaultsApplied;
    }
    
    public boolean migrated() {
        return this.changed;
    }
    
    protected Preferences createPreferences(final boolean isDefaultSet, final boolean isDefault) {
        // Subclasses can override this to create their own instance type.
        return new Preferences(isDefaultSet, isDefault);
    }
    
    protected void clearOverrideProperties() {
        // Clears every mapped system property, including those of protected or editable
        // preferences that the setters never write.
        for (final Preference preference : this.preferenceEntries.values()) {
            final String systemPropertyKey = preference.getSystemPropertyKey();
            if (systemPropertyKey != null) {
                System.clearProperty(systemPropertyKey);
            }
        }
    }
}
