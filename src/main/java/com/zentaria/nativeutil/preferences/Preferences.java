package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.properties.Property;
import com.zentaria.nativeutil.properties.PropertyListener;
import com.zentaria.nativeutil.properties.PropertySet;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.PluginUtil;
import com.zentaria.util.preferences.PrefsFileHandler;
import com.zentaria.util.preferences.PrefsImportDefaults;
import com.zentaria.util.preferences.PrefsMigration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class Preferences
{
    public static final String TEST_PREFS_FILENAME = "testprefs.ini";
    public static final String APPLICATIONLIBRARYFOLDER = "applicationlibraryfolder";
    public static final String PARTLIBRARYFOLDER = "partlibraryfolder";
    public static final String ADDINLIBRARYFOLDER = "addinlibraryfolder";
    public static final String QUICKACCESS = "quickaccess";
    public static final String SHOWMOREOPTIONS = "showmoreoptions";
    public static final String NO_MIGRATION = "/noMigration";
    /**
     * As a compile-time constant, this value is inlined into calling classes, which must be
     * recompiled to see a change.
     */
    public static final boolean useSystemFontDefault = true;
    private static Preferences mainInstance;
    private static Preferences defaultPreferences;
    private static Preferences localPreferences;
    private static Set<String> hiddenPreferences;
    private static Set<String> hiddenNames;
    private static Set<String> hiddenKeys;
    private static Set<String> passwordNames;
    private static final String METHODEDITOR_HIGHLIGHTING = "methodeditor.highlighting";
    private final PropertyListener propertyListener;
    private final SyntaxColorThemes changeLog;
    private final List<PreferenceCategory> categories;
    private final PropertySet defaultPropSet;
    private PropertySet allPropertiesGroup;
    private final Map<String, Preference> preferenceEntries;
    private String baselineState;
    private final PreferenceListenerRegistry categories2;
    private final boolean isDefaultSet;
    private final boolean isDefault;
    private boolean defaultsApplied;
    private boolean changed;
    private static final String[] fixedPreferenceKeys;
    private static HashSet<String> cachedNames;
    public static FlException initException;
    private static final String OVERRIDE_HANDLER_PLUGIN = "com.zentaria.nativeutil.prefsoverridehandler";
    private static PreferencesSupplier[] handlers;
    static boolean initialized;
    private static int[] counters;
    private static int[] clientServerOrdinals;
    
    static {
        Preferences.mainInstance = null;
        Preferences.defaultPreferences = null;
        Preferences.localPreferences = null;
        Preferences.hiddenPreferences = new HashSet<String>();
        Preferences.hiddenNames = new HashSet<String>();
        Preferences.hiddenKeys = new HashSet<String>();
        Preferences.passwordNames = new HashSet<String>();
        fixedPreferenceKeys = new String[] { "general.language.language", "help.source.location", "livelinks.matlab.matlabpath", "livelinks.proe.proeroot", "updates.update.check" };
        Preferences.cachedNames = null;
        Preferences.initException = null;
        Preferences.handlers = null;
        com.zentaria.nativeutil.preferences.Preferences.initialized = false;
        com.zentaria.nativeutil.preferences.Preferences.counters = null;
        com.zentaria.nativeutil.preferences.Preferences.clientServerOrdinals = null;
        // This runs once, at class load, after all the static fields above are set.
        initDisallowedSystemProperties();
    }
    
    protected Preferences(final boolean isDefaultSet, final boolean isDefault) {
        this(isDefaultSet, isDefault, null);
    }

    private Preferences(final boolean isDefaultSet, final boolean isDefault, final PreferenceListenerRegistry categories2) {
        // Any activated property reapplies the syntax theme, whichever property it was.
        this.propertyListener = new PropertyListener() {
            @Override
            public void activate(final Property property) {
                Preferences.this.applySyntaxTheme();
            }
        };
        this.changeLog = new SyntaxColorThemes();
        this.categories = new ArrayList<PreferenceCategory>();
        this.defaultPropSet = new PropertySet("preferences", "Preferences");
        this.preferenceEntries = new LinkedHashMap<String, Preference>();
        this.baselineState = null;
        this.defaultsApplied = false;
        this.changed = false;
        this.isDefaultSet = isDefaultSet;
        this.isDefault = isDefault;
        // Passing a registry lets several instances share one set of change listeners; otherwise
        // each instance gets its own.
        this.categories2 = ((categories2 != null) ? categories2 : new PreferenceListenerRegistry());
        // Instances built as a default set leave allPropertiesGroup null, so code using it must
        // not run on the local preferences.
        if (!isDefaultSet) {
            this.allPropertiesGroup = new PropertySet("preferences", "Preferences");
        }
    }
    
    /**
     * One handler object serves all fourteen security keys, so it must tell them apart by key.
     */
    private static void registerSecurityListeners(final Preferences preferences) {
        final SecurityPreferenceHandler securityPreferenceHandler = new SecurityPreferenceHandler(preferences);
        final PreferenceListenerRegistry preferenceChangeManager = preferences.getPreferenceChangeManager();
        preferenceChangeManager.addListener("security.external.enable", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.external.propertypermission", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.external.runtimepermission", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.external.filepermission", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.external.socketpermission", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.external.netpermission", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.external.reflectpermission", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.external.securitypermission", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.zentaria.allowbatch", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.zentaria.allowexternalprocess", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.zentaria.allowexternallibraries", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.zentaria.allowexternalmatlab", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.zentaria.allowmethods", securityPreferenceHandler);
        preferenceChangeManager.addListener("security.zentaria.allowapplications", securityPreferenceHandler);
    }
    
    private static void loadOverrideHandlers() {
        Preferences.handlers = (PreferencesSupplier[]) PluginUtil.getPluginInstances("com.zentaria.nativeutil.prefsoverridehandler", PreferencesSupplier.class);
    }

    public static synchronized Preferences getInstance() {
        return getInstance(true);
    }

    /**
     * Only the main instance gets the security listeners; the default, local and created instances
     * never do. With no override, or none that returns an instance, every call returns the same
     * lazily built main instance.
     */
    public static final synchronized Preferences getInstance(final boolean allowOverride) {
        if (Preferences.mainInstance == null) {
            Preferences.mainInstance = new Preferences(false, false);
            Preferences.mainInstance.registerDefaultPreferences();
            registerSecurityListeners(Preferences.mainInstance);
        }
        // On .NET, the first registered override handler that supplies an instance wins
        if (SystemUtil.isDotNet() && allowOverride) {
            // Handlers are looked up once and then reused. The class lock held by this
            // synchronized method keeps two threads from loading them at once.
            if (handlers == null) {
                loadOverrideHandlers();
            }
            // The main instance is still built above even when an override wins, so falling back
            // to it costs nothing later.
            for (final PreferencesSupplier preferencesSupplier : Preferences.handlers) {
                final Preferences value = preferencesSupplier.get();
                if (value != null) {
                    return value;
                }
            }
        }
        return Preferences.mainInstance;
    }

    /**
     * This returns the static array itself, so writing to it changes it for every caller.
     */
    public String[] getInstallRestorePreferenceNames() {
        return Preferences.fixedPreferenceKeys;
    }

    public static synchronized Preferences getDefaultPreferences() {
        if (Preferences.defaultPreferences == null) {
            Preferences.defaultPreferences = new Preferences(false, true);
            Preferences.defaultPreferences.registerDefaultPreferences();
        }
        return Preferences.defaultPreferences;
    }
    
    public static synchronized Preferences getLocalPreferences() {
        if (Preferences.localPreferences == null) {
            Preferences.localPreferences = new Preferences(true, false);
            Preferences.localPreferences.registerDefaultPreferences();
        }
        return Preferences.localPreferences;
    }

    /**
     * Migration rewrites only the first file, and it runs before loading so the loaded values are
     * already in migrated form. migrationSource must not be null: pass NO_MIGRATION to skip this
     * step.
     */
    public static Preferences create(final File file, final File file2, final Map<String, String> map, final PreferenceListenerRegistry preferenceListenerRegistry, final String migrationSource) {
        final Preferences preferences = new Preferences(false, false, preferenceListenerRegistry);
        preferences.registerDefaultPreferences();
        // Compared by value with NO_MIGRATION, so an equal string built elsewhere also skips
        // migration.
        if (!migrationSource.equals("/noMigration")) {
            PrefsFileHandler.getInstance().migrate(file, migrationSource);
        }
        preferences.loadPreferencesFrom(file, file2, false, map, true, SystemUtil.isSingleProcess());
        return preferences;
    }

    public static Preferences importPref(final File file) {
        // The shared local instance is changed in place and returned; no new object is created per
        // import.
        final Preferences localPreferences = getLocalPreferences();
        Properties properties = null;
        try {
            properties = PrefsFileHandler.getInstance().readPreferences(file);
        }
        catch (final IllegalArgumentException ex) {
            throw new FlException("Failed_to_import_preferences_due_to_malformed_format", ex);
        }
        catch (final IOException ex2) {
            throw new FlException("Failed_to_import_preferences", ex2);
        }
        final Properties migrated = PrefsMigration.migrate(properties, localPreferences.getMigrationInformation());
        // An empty result after migration counts as failure, so a file holding only unknown or
        // dropped keys is rejected.
        if (migrated.isEmpty()) {
            throw new FlException("No_preferences_found_in_X#" + file.getName());
        }
        // putAll lets the import defaults overwrite any imported value under the same key. This
        // step must come after migration so that migrated keys cannot undo the defaults.
        migrated.putAll(PrefsImportDefaults.getDefaults());
        localPreferences.applyProperties(migrated);
        return localPreferences;
    }
    
    /**
     * The hidden set is static and shared by all instances, and nothing here ever removes a name
     * from it.
     */
    public static void hidePreference(final String name) {
        Preferences.hiddenPreferences.add(name);
    }
    
    public static boolean isHidden(final String name) {
        return Preferences.hiddenPreferences.contains(name);
    }

    /**
     * True only for a registered preference that is transient; unknown names give false.
     */
    public boolean isPassword(final String name) {
        final Preference preference = this.preferenceEntries.get(name);
        if (preference != null) {
            return preference.isTransient();
        }
        return false;
    }

    /**
     * True only for a registered preference that is persisted; unknown names give false.
     */
    public boolean isSetAfterClose(final String name) {
        final Preference preference = this.preferenceEntries.get(name);
        if (preference != null) {
            return preference.isPersisted();
        }
        return false;
    }

    public PreferenceListenerRegistry getPreferenceChangeManager() {
        return this.categories2;
    }
}
