package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.internal.CsPlugin;
import com.zentaria.nativeutil.properties.IAnnotation;
import com.zentaria.nativeutil.properties.InvalidPropertyValueException;
import com.zentaria.nativeutil.properties.PropAnnotationInfo;
import com.zentaria.nativeutil.properties.PropSet;
import com.zentaria.nativeutil.properties.Property;
import com.zentaria.nativeutil.properties.PropertyGroup;
import com.zentaria.systemutils.StringArrayCodec;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.cluster.ClusterPreferenceSync;
import com.zentaria.util.datatransfer.PropertyTransfer;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.PathContext;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.preferences.ControlledPreferences;
import com.zentaria.util.preferences.MigrationPolicy;
import com.zentaria.util.preferences.PreferenceStore;
import com.zentaria.util.preferences.VersionedOrderedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Preferences {
    private static Set<String> extraPreferenceNames = new HashSet();
    // Preferences that are never written to the preference file
    private static Set<String> unsavedPreferenceNames = new HashSet();
    // Preferences that are only written when they differ from the default value
    private static Set<String> defaultComparedPreferenceNames = new HashSet();
    // Password preferences, left out when exporting
    private static Set<String> passwordPreferenceNames = new HashSet();
    
    private static final String METHODEDITOR_HIGHLIGHTING = "methodeditor.highlighting";
    private final SyntaxColorThemes syntaxColorThemes = new SyntaxColorThemes();
    private final List<PreferenceCategory> categories = new ArrayList();
    private final PropSet preferencePropSet = new PropSet("preferences", "Preferences");
    private PropSet secondaryPropSet;
    private final Map<String, Preference> preferencesByName = new LinkedHashMap();
    private String restartKey = null;
    private final PreferenceListenerRegistry listenerRegistry;
    private final boolean registerLocalOnly;
    private boolean saveDisabled = false;
    private boolean migrated = false;

    private static final String[] specialPreferenceKeys = new String[] {"general.language.language", "help.source.location", "livelinks.matlab.matlabpath", "livelinks.proe.proeroot", "updates.update.check"};
    private static HashSet<String> disallowedSystemProperties;
    public static FlException initException;

    static boolean libraryPreferencesInitialized = false;

    private static int[] switchTable;
    
    private void registerPreference(Property property, String description, PreferenceInfo info, String[] groupKeys,
            PropertyGroup group, PreferenceSection section, boolean wrap, MigrationPolicy policy) {
        String name = property.getName();
        if (info.isAdvanced()) {
            property.annotate().setWidgetType(IAnnotation.WidgetType.PASSWORD);
        }

        if (group == null) {
            // The prop set gets the property before it is wrapped below, so it holds the unwrapped
            // instance while groups, the secondary set and the Preference get the wrapper.
            this.preferencePropSet.registerProp(property);
        }

        if (registerLocalOnly) {
            if (group != null) {
                String[] keys = groupKeys;
                int count = groupKeys.length;

                for (int index = 0; index < count; ++index) {
                    String key = keys[index];
                    group.registerProp(key, property);
                }
            }
        } else {
            // Group properties and plain properties use different wrapper types.
            if (wrap) {
                if (property.getType().equals(Property.PropertyType.group)) {
                    property = new ClientServerProperty((PropertyGroup) property, info);
                } else {
                    property = new ClientServerProperty2(property, info);
                }
            }

            if (group != null) {
                String[] keys = groupKeys;
                int count = groupKeys.length;

                for (int index = 0; index < count; ++index) {
                    String key = keys[index];
                    group.registerProp(key, property);
                    PropertyGroup secondaryGroup = (PropertyGroup) this.secondaryPropSet
                            .getFromAllProperty(group.getName());
                    if (secondaryGroup != null) {
                        secondaryGroup.registerProp(key, property);
                    }
                }
            } else {
                this.secondaryPropSet.registerProp(property);
            }
        }

        if (property.getAnnotations().getDescriptionProvider() == null) {
            // The preference is looked up by name when the description is requested, not now. A
            // help URL, when present, takes precedence over the given description.
            property.annotate().setDescriptionProvider(new PropAnnotationInfo.DescribedOption() {
                @Override
                public String getDescription() {
                    Preference preference = (Preference) Preferences.getInstance().preferencesByName
                            .get(name);
                    String text = null;
                    if (preference != null) {
                        text = preference.getPreferenceInfo().getHelpUrl();
                    }

                    return text != null ? text : description;
                }
            });
        }

        Preference preference = new Preference(property, info, policy);
        // A value fixed by the security policy overwrites the property and permanently disables it
        // in the UI.
        if (ControlledPreferences.isControlled(preference.getName())) {
            String value = (String) ControlledPreferences.getValues().get(preference.getName());
            property.set(value);
            preference.getProperty().annotate().setDisabledPredicate(new PropAnnotationInfo.DisabledPredicate() {
                @Override
                public boolean isDisabled() {
                    return true;
                }
            });
            preference.getProperty().annotate().setDisabledReasonSupplier(new PropAnnotationInfo.StringSupplier() {
                @Override
                public String get() {
                    return "Controlled_by_security_policy";
                }
            });
        }

        // If adding to the section or the map throws, the preference is removed from the section
        // again before the exception is passed on.
        try {
            if (info.isServerSynced()) {
                defaultComparedPreferenceNames.add(preference.getName());
            }

            if (info.isClientOnly()) {
                unsavedPreferenceNames.add(preference.getName());
            }

            if (info.isAdvanced()) {
                passwordPreferenceNames.add(preference.getName());
            }
            
            section.addPreference(preference);
            this.preferencesByName.put(preference.getName(), preference);
        } catch (RuntimeException e) {
            section.removePreference(preference);
            throw e;
        }
    }

    public void loadServerPreferences() {
        this.load((File) null, (File) null, true, (Map) null, false, false);
    }

    public void loadPreferences() {
        this.load((File) null, (File) null, true, (Map) null, true, false);
    }

    public void loadPreferences(File file, boolean strict) {
        this.load(file, SystemUtil.getInstallDefaultPrefsFile(), true, (Map) null, false, strict);
    }

    public void loadPreferencesOnlyFromSystemProperties() {
        this.applyStoredValues(new Properties(), true, (Map) null, false);
    }

    /**
     * Order matters here: the system property file must be located before the supplementary file
     * is read, stored values must be migrated before they are applied, and the restart key is only
     * built once every value is in place.
     */
    private void load(File file, File defaultsFile, boolean useSystemProperties, Map<String, String> overrides,
            boolean initLibraries, boolean strict) {
        if (useSystemProperties) {
            if (System.getProperty("cs.sysproproot") != null) {
                this.initSystemPropertyFile();
            }

            this.loadSupplementaryPropertyFile();
        }

        Properties properties;
        if (file == null) {
            // With no file given, the user settings file is read and library preferences are not
            // initialised, whatever the caller passed.
            initLibraries = false;
            file = new File(SystemUtil.getSettingsDirName(), this.getPreferenceFileName());
            properties = PreferenceStore.getInstance().loadUserFile(file);
        } else {
            properties = PreferenceStore.getInstance().load(file, defaultsFile);
        }

        // Migration rewrites the loaded values in memory; they are written back further down only
        // if the store reports that the file needs saving.
        if (PreferenceStore.getInstance().needsMigration(file)) {
            properties = PreferenceStore.getInstance().migrate(file,
                    this.getMigrationInformation(), properties);
        }

        this.applyStoredValues(properties, useSystemProperties, overrides, strict);
        this.generateRestartKey();

        // The flag is static, so library roots are set up once per process, not once per instance,
        // until resetLibraryPreferenceInitializedFlag is called.
        if (!libraryPreferencesInitialized) {
            this.initLibraryRoots(initLibraries);
            if (initLibraries) {
                this.applySystemLibraryRoots();
            }
        }

        if (initLibraries) {
            this.initLibraryPreferences();
        }

        this.notifyPreferencesChanged();

        // migrated is set only when the file is actually rewritten here.
        if (PreferenceStore.getInstance().needsSaving(file)) {
            PreferenceStore.getInstance().save(file, properties);
            this.migrated = true;
        }

    }

    /**
     * For each preference, later sources win: stored value, then system property, then overrides.
     * A stored value that fails is logged and skipped, so the remaining preferences still load.
     */
    private void applyStoredValues(Properties properties, boolean useSystemProperties, Map<String, String> overrides,
            boolean strict) {
        Iterator iterator = this.preferencesByName.values().iterator();

        while (iterator.hasNext()) {
            Preference preference = (Preference) iterator.next();
            String storedValue = properties.getProperty(preference.getName());
            if (storedValue != null) {
                try {
                    if (preference.isStringArray()) {
                        preference.setStringArray(StringArrayCodec.decode(storedValue));
                    } else {
                        preference.setString(storedValue);
                    }

                    if (ClusterPreferenceSync.isEnabled()) {
                        ClusterPreferenceSync.propagate(preference.getName(), preference.getString());
                    }
                } catch (FlException e) {
                    FlLogger.logWarning("Warning: Could not set stored value '" + storedValue
                            + "' for preference " + preference.getKey());
                }
            }

            String systemKey;
            String value;
            if (useSystemProperties) {
                systemKey = preference.getSystemPropertyKey();
                if (systemKey != null) {
                    value = System.getProperty(systemKey);
                    if (value != null) {
                        // In strict mode an invalid value keeps the earlier value, removes the
                        // system property and is kept in initException. Only
                        // InvalidPropertyValueException is caught; other failures propagate.
                        if (strict) {
                            try {
                                preference.setString(value);
                            } catch (InvalidPropertyValueException e) {
                                System.clearProperty(systemKey);
                                initException = e;
                            }
                        } else {
                            preference.setString(value);
                        }
                    } else if (!preference.isEditable()) {
                        System.setProperty(systemKey, preference.getString());
                    }
                }
            }

            if (overrides != null) {
                systemKey = preference.getSystemPropertyKey();
                value = (String) overrides.get(systemKey);
                if (systemKey != null && value != null) {
                    if (strict) {
                        try {
                            preference.setString(value);
                        } catch (InvalidPropertyValueException e) {
                            System.clearProperty(systemKey);
                            initException = e;
                        }
                    } else {
                        preference.setString(value);
                    }
                }
            }
        }
    }

    private void applyProperties(Properties properties) {
        this.applyStoredValues(properties, false, (Map) null, false);
    }

    protected void notifyPreferencesChanged() {
        SecurityPreferenceHandler.initializeSecurity(this);
    }

    /**
     * The key is the values of all protected preferences joined in registration order with no
     * separator. For example, values "en" and "true" give "entrue". Comparing keys shows whether
     * one of these values has changed.
     */
    public void generateRestartKey() {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = this.preferencesByName.values().iterator();

        while (iterator.hasNext()) {
            Preference preference = (Preference) iterator.next();
            if (preference.isProtected()) {
                builder.append(preference.getString());
            }
        }

        this.restartKey = builder.toString();
    }

    private String[] getLibraryNames() {
        return new String[] { "doc", "applications", "parts", "addins" };
    }

    /**
     * For each library name, a valid cs.<name>root is copied to cs.client.<name>root and sent on.
     * For example, "parts" maps cs.partsroot to cs.client.partsroot. A path check that throws
     * counts as invalid.
     */
    protected void applySystemLibraryRoots() {
        String[] names;
        int count = (names = this.getLibraryNames()).length;

        for (int index = 0; index < count; ++index) {
            String name = names[index];
            String key = "cs." + name + "root";
            String value = System.getProperty(key);
            if (value != null && value.length() > 0) {
                String path = SystemUtil.standardizeClientPath(value);

                boolean valid;
                try {
                    valid = FileManagerUtil.isValidPath(path, PathContext.DEFAULT);
                } catch (Throwable e) {
                    valid = false;
                }

                if (valid) {
                    String clientKey = "cs.client." + name + "root";
                    System.setProperty(clientKey, path);
                    PropertyTransfer.sendSystemProperty(clientKey, path);
                } else {
                    FlLogger.logInfo("Ignored nonexisting or invalid path given for the property \'"
                            + key + "':" + value);
                }
            }
        }

    }

    private static String buildLibraryRootPath(String name) {
        return SystemUtil.getClientRoot() + SystemUtil.getClientFileSeparator() + name;
    }

    /**
     * An empty or missing root from the keys falls back to the library root from SystemUtil. The
     * second store depends on whether the first one succeeded.
     */
    protected void initLibraryRoots(boolean notify) {
        String[] names;
        int count = (names = this.getLibraryNames()).length;

        for (int index = 0; index < count; ++index) {
            String name = names[index];
            String root = this.libraryRootFromKeys(name);
            boolean stored = this.storeLibraryRoot(name, root, true, false);
            if (root == null || root.length() == 0) {
                root = SystemUtil.getLibraryRoot(name);
            }

            this.storeLibraryRoot(name, root, !stored, notify);
        }

    }

    /**
     * A valid cs.<name>root system property overrides the value derived from the keys. The
     * listener keeps the stored library root in step with later changes to the preference.
     */
    protected void initLibraryPreferences() {
        if (!libraryPreferencesInitialized) {
            String[] names;
            int count = (names = this.getLibraryNames()).length;

            for (int index = 0; index < count; ++index) {
                final String name = names[index];
                String systemRoot = System.getProperty("cs." + name + "root");
                final String libPreference = this.getLibPreference(name);
                this.setPreference(libPreference, this.libraryRootFromKeys(name));
                if (systemRoot != null && FileManagerUtil.isValidPath(systemRoot, PathContext.DEFAULT)) {
                    this.setPreference(libPreference, systemRoot);
                }

                PreferenceChangeListener listener = new PreferenceChangeListener() {
                    @Override
                    public void preferenceChanged(String key, String value) {
                        Preferences.this.storeLibraryRoot(name, value, true, true);
                    }
                };
                this.listenerRegistry.addListener(libPreference, listener);
            }

            libraryPreferencesInitialized = true;
        }
    }

    public void resetLibraryPreferenceInitializedFlag() {
        libraryPreferencesInitialized = false;
    }

    /**
     * Unknown names return false and change nothing. Otherwise the default root is always written,
     * and the result tells only whether it differed.
     */
    public boolean resetLibraryRoot(String name) {
        boolean changed = false;
        if (!FlStringUtil.contains(this.getLibraryNames(), name)) {
            return changed;
        } else {
            String libPreference = this.getLibPreference(name);
            String current = this.getPreference(libPreference);
            String defaultRoot = buildLibraryRootPath(name);
            changed = !FlStringUtil.equals(current, defaultRoot);
            this.setPreference(libPreference, defaultRoot);
            return changed;
        }
    }

    /**
     * Preferences fixed by the security policy are left as they are. The root panel flags are
     * reset only for applications and parts.
     */
    public boolean resetLibraryRoots() {
        boolean changed = false;
        String[] names;
        int count = (names = new String[] { "general.custom.userapplicationlibraries", "geometry.library.userpartlibraries" }).length;

        int index;
        String name;
        for (index = 0; index < count; ++index) {
            name = names[index];
            String[] current = this.getStringArrayPreference(name);
            String[] empty = new String[0];
            changed |= !Arrays.deepEquals(current, empty);
            if (!ControlledPreferences.isControlled(name)) {
                this.setPreference(name, empty);
            }
        }

        count = (names = this.getLibraryNames()).length;

        for (index = 0; index < count; ++index) {
            name = names[index];
            String libPreference = this.getLibPreference(name);
            String current = this.getPreference(libPreference);
            String defaultRoot = buildLibraryRootPath(name);
            changed |= !FlStringUtil.equals(current, defaultRoot);
            if (!ControlledPreferences.isControlled(libPreference)) {
                this.setPreference(libPreference, defaultRoot);
            }
        }

        count = (names = new String[] { "applications", "parts" }).length;

        for (index = 0; index < count; ++index) {
            name = names[index];
            changed |= this.resetShowLibraryRootsPanelPreference(name);
        }

        changed |= this.resetCheckLibraryUpdateStatusPreference();
        return changed;
    }

    public boolean resetShowLibraryRootsPanelPreference(String name) {
        String preference = this.getShowLibraryRootsPanelPreference(name);
        if (!this.getBooleanPreference(preference)) {
            this.setBooleanPreference(preference, true);
            return true;
        } else {
            return false;
        }
    }

    public String getShowLibraryRootsPanelPreference(String name) {
        return "general.custom.show" + name + "rootpanel";
    }

    public boolean resetCheckLibraryUpdateStatusPreference() {
        String preference = this.getCheckLibraryUpdateStatusPreference();
        if (!this.getBooleanPreference(preference)) {
            this.setBooleanPreference(preference, true);
            return true;
        } else {
            return false;
        }
    }

    public String getCheckLibraryUpdateStatusPreference() {
        return "general.custom.checkaluavailable";
    }

    public String getAskIfDownloadSolvedPreference() {
        return "general.custom.askifdownloadsolved";
    }

    public boolean resetAskIfDownloadSolvedPreference() {
        String preference = this.getAskIfDownloadSolvedPreference();
        if (!this.getBooleanPreference(preference)) {
            this.setBooleanPreference(preference, true);
            return true;
        } else {
            return false;
        }
    }

    public String getDownloadSolvedPreference() {
        return "general.custom.downloadsolved";
    }

    /**
     * A file that fails to load leaves the properties empty, so nothing is set. A "-D" prefix is
     * stripped and names and values are trimmed. For example, the key "-Dcs.x" sets cs.x.
     */
    private void loadSupplementaryPropertyFile() {
        if (System.getProperty("cs.syspropfile") != null) {
            File file = new File(System.getProperty("cs.syspropfile"));
            if (file.exists()) {
                Properties properties = new Properties();
                try (FileInputStream stream = new FileInputStream(file);) {
                    properties.load(stream);
                } catch (Exception e) {
                    CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING,
                            "Supplementary preference file \'" + file.toString()
                                    + "\' is not readable. Default preferences will be used.",
                            e);
                }
                String[] keys;
                int index;
                String key;
                String propertyName;
                String value;
                int count;
                for (count = (keys = (String[]) properties.keySet().toArray(new String[0])).length, index = 0; index < count; ++index) {
                    key = keys[index];
                    propertyName = key;
                    if (key.startsWith("-D")) {
                        propertyName = key.substring(2);
                    }

                    propertyName = propertyName.trim();
                    if (isAllowedSystemProperty(propertyName)) {
                        value = properties.getProperty(key).trim();
                        System.setProperty(propertyName, value);
                    } else {
                        CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING,
                                "Ignoring disallowed application argument \'" + key + "\'");
                    }
                }
            }
        }
    }

    /**
     * Requires initDisallowedSystemProperties to have run first; until then the set is null.
     */
    private static boolean isAllowedSystemProperty(String name) {
        return !disallowedSystemProperties.contains(name);
    }

    private static void initDisallowedSystemProperties() {
        disallowedSystemProperties = new HashSet();
        disallowedSystemProperties.add("cs.np");
        disallowedSystemProperties.add("cs.alloc");
        disallowedSystemProperties.add("cs.blas");
    }

    private void initSystemPropertyFile() {
        String fileName;
        if (System.getProperty("cs.testprefsfile") != null) {
            fileName = System.getProperty("cs.testprefsfile");
        } else {
            fileName = "testprefs.ini";
        }

        // The file is found under the root, then the host name cut at its first '.', then the
        // architecture. For example, root /r and host node7.lab give
        // /r/node7/<arch>/testprefs.ini. A leading dot does not shorten the name.
        if (System.getProperty("cs.sysproproot") != null) {
            String separator = System.getProperty("file.separator");
            String host = SystemUtil.getHostName().toLowerCase(Locale.ENGLISH);
            if (host.indexOf(46) > 0) {
                host = host.substring(0, host.indexOf(46));
            }

            System.setProperty("cs.syspropfile", System.getProperty("cs.sysproproot") + separator
                    + host + separator + SystemUtil.getArchName().toLowerCase(Locale.ENGLISH) + separator
                    + fileName);
        }

    }

    protected String getPreferenceFileName() {
        boolean isClient;
        if (SystemUtil.isDotNet()) {
            // On .NET only the default instance reads and writes the server file; any other
            // instance counts as the client.
            isClient = this != getInstance(false);
        } else {
            isClient = true;
        }

        return isClient ? "zentaria.prefs" : "comsolserver.prefs";
    }

    public void savePreferences() {
        // Nothing is saved when saving is disabled, when a save hook returns true, or on an
        // application server.
        if (!this.saveDisabled && !this.listenerRegistry.runSaveHooks()
                && !SystemUtil.isApplicationServer()) {
            File file = new File(SystemUtil.getSettingsDirName(),
                    this.getPreferenceFileName());
            this.savePreferences(file);
        }

    }

    public void savePreferences(File file) {
        this.writePreferences(file, false);
    }

    public void exportPreferences(File file) {
        this.writePreferences(file, true);
    }

    private void writePreferences(File file, boolean export) {
        Properties properties = this.getPreferenceProperties(export);
        PreferenceStore.getInstance().save(file, properties);
    }

    /**
     * A fresh set of defaults is built on every call. Values are left out if they are never saved,
     * or if they are only saved when changed and still equal the default. When exporting, password
     * preferences are also left out.
     */
    public Properties getPreferenceProperties(boolean export) {
        Properties result = new VersionedOrderedProperties(this.getFormatVersion());
        Preferences defaults = this.createPreferences(true, false);
        defaults.registerDefaultPreferences();
        Property[] allProperties;
        int count = (allProperties = this.preferencePropSet.getAllProperties()).length;

        for (int index = 0; index < count; ++index) {
            Property property = allProperties[index];
            String name = property.getName();
            if (!unsavedPreferenceNames.contains(name)
                    && (!defaultComparedPreferenceNames.contains(name)
                            || !property.getString().equals(defaults.getPreference(name)))
                    && (!export || !passwordPreferenceNames.contains(name))) {
                String value;
                // String arrays are encoded so that decode in applyStoredValues can restore them
                // on load.
                if (property.getType().equals(Property.PropertyType.stringarray)) {
                    value = StringArrayCodec.encode(property.getStringArray());
                } else {
                    value = property.getString();
                }

                result.setProperty(name, value);
            }
        }

        return result;
    }

    /**
     * This tag goes into every written file.
     */
    protected String getFormatVersion() {
        return "v60";
    }

    public void addCategory(String name, String title) {
        this.addCategory(name, title, (PreferenceInfo.VisibilityRule) null);
    }

    public void addCategory(String name, String title, PreferenceInfo.VisibilityRule visibilityRule) {
        PreferenceCategory category = new PreferenceCategory(name, title, visibilityRule);
        // Duplicates are detected through PreferenceCategory equality, not by name alone.
        if (this.categories.contains(category)) {
            throw new IllegalArgumentException("Preferences already contains a category \'" + name + "\'");
        } else {
            this.categories.add(category);
        }
    }

    public void addSection(String name, String title, String categoryName) {
        this.addSection(name, title, categoryName, (PreferenceInfo.VisibilityRule) null);
    }

    public void addSection(String name, String title, String categoryName, PreferenceInfo.VisibilityRule visibilityRule) {
        PreferenceSection section = new PreferenceSection(name, title, visibilityRule);
        this.getCategory(categoryName).addSection(section);
    }

    /**
     * The first category with a matching name wins; a missing name throws
     * IllegalArgumentException.
     */
    public PreferenceCategory getCategory(String name) {
        Iterator iterator = this.categories.iterator();

        PreferenceCategory category;
        do {
            if (!iterator.hasNext()) {
                throw new IllegalArgumentException("No preference category \'" + name + "\' found.");
            }

            category = (PreferenceCategory) iterator.next();
        } while (!category.getName().equals(name));

        return category;
    }

    /**
     * Returns a copy, so callers cannot change the registered categories.
     */
    public List<PreferenceCategory> getCategories() {
        List list = new ArrayList(this.categories.size());
        list.addAll(this.categories);
        return list;
    }

    /**
     * A preference that is not registered throws FlException.
     */
    public String getPreference(String name) {
        // Values fixed by the security policy take precedence
        if (ControlledPreferences.isControlled(name)) {
            return (String) ControlledPreferences.getValues().get(name);
        }
        
        Property property = this.getPreferencePropSetInternal().getFromAllProperty(name);
        if (property == null) {
            throw new FlException("No_preference_with_the_name_X_was_found#" + name);
        } else {
            return property.getString();
        }
    }

    public String[] getStringArrayPreference(String name) {
        if (ControlledPreferences.isControlled(name)) {
            // Controlled values are stored as strings and decoded the same way as stored values.
            return StringArrayCodec.decode((String) ControlledPreferences.getValues().get(name));
        }
        
        Property property = this.getPreferencePropSetInternal().getFromAllProperty(name);
        if (property == null) {
            throw new FlException("No_preference_with_the_name_X_was_found#" + name);
        } else {
            return property.getStringArray();
        }
    }

    public double getDoublePreference(String name) {
        if (ControlledPreferences.isControlled(name)) {
            // A controlled value that is not numeric makes the parse throw NumberFormatException.
            return Double.parseDouble((String) ControlledPreferences.getValues().get(name));
        }
        
        Property property = this.getPreferencePropSetInternal().getFromAllProperty(name);
        if (property == null) {
            throw new FlException("No_preference_with_the_name_X_was_found#" + name);
        } else {
            return property.getDouble();
        }
    }

    public int getIntegerPreference(String name) {
        if (ControlledPreferences.isControlled(name)) {
            // A controlled value that is not an integer makes the parse throw
            // NumberFormatException.
            return Integer.parseInt((String) ControlledPreferences.getValues().get(name));
        }
        
        Property property = this.getPreferencePropSetInternal().getFromAllProperty(name);
        if (property == null) {
            throw new FlException("No_preference_with_the_name_X_was_found#" + name);
        } else {
            return property.getInt();
        }
    }

    public boolean getBooleanPreference(String name) {
        if (ControlledPreferences.isControlled(name)) {
            return isOnValue((String) ControlledPreferences.getValues().get(name));
        }
        Property property = this.getPreferencePropSetInternal().getFromAllProperty(name);
        if (property == null) {
            throw new FlException("No_preference_with_the_name_X_was_found#" + name);
        } else {
            return property.getBoolean();
        }
    }

}
