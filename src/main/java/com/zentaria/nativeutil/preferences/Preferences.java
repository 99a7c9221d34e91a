/*
 * Holds the program's typed preferences. Each instance registers every known preference as a
 * Property grouped into categories and sections, loads values from a preference file, system
 * properties and override maps, and writes them back. Registration runs through
 * registerPropertyWithKeys, which may add hidden "#server" or "#newserver" copies and a hidden
 * client/server selector group depending on the client/server type, and then records a Preference
 * in preferenceEntries and in its section. The getters and setters check ControlledPreferences
 * first, refuse changes to keys locked by PreferencePolicy, mirror some values into system
 * properties and notify the listener registry. There are three lazily built shared instances plus
 * create() for explicit files, and registerDefaultPreferences must run before any load or lookup.
 * Static name sets shared by every instance decide which values saving and exporting leave out.
 */
package com.zentaria.nativeutil.preferences;

import com.zentaria.nativejni.util.AnimatorUtilJNI;
import com.zentaria.nativeutil.ColorThemeRegistry;
import com.zentaria.nativeutil.data.MultisampleLevel;
import com.zentaria.nativeutil.data.RenderLevel;
import com.zentaria.nativeutil.internal.CsPlugin;
import com.zentaria.nativeutil.modelmanager.ModelManagerLicense;
import com.zentaria.nativeutil.modelmanager.ModelManagerSettings;
import com.zentaria.nativeutil.properties.AllowedValuesCheck;
import com.zentaria.nativeutil.properties.ArrayValidator;
import com.zentaria.nativeutil.properties.AviCodecChoiceValidator;
import com.zentaria.nativeutil.properties.BooleanOnOffProperty;
import com.zentaria.nativeutil.properties.BooleanProp;
import com.zentaria.nativeutil.properties.ColorThemeValidator;
import com.zentaria.nativeutil.properties.CompositeCheck2;
import com.zentaria.nativeutil.properties.CompositeProperty;
import com.zentaria.nativeutil.properties.DefaultSizeCheck;
import com.zentaria.nativeutil.properties.FileProp;
import com.zentaria.nativeutil.properties.FixedUnitCheck;
import com.zentaria.nativeutil.properties.FontNameProp;
import com.zentaria.nativeutil.properties.IAnnotation;
import com.zentaria.nativeutil.properties.IntBoundsConstraint;
import com.zentaria.nativeutil.properties.IntProperty2;
import com.zentaria.nativeutil.properties.IntRangeConstraint;
import com.zentaria.nativeutil.properties.InvalidPropertyValueException;
import com.zentaria.nativeutil.properties.MinIntConstraint;
import com.zentaria.nativeutil.properties.OnOffChoicesSingleton;
import com.zentaria.nativeutil.properties.MeshRefinementProperty;
import com.zentaria.nativeutil.properties.PropAnnotationInfo;
import com.zentaria.nativeutil.properties.PropSet;
import com.zentaria.nativeutil.properties.Property;
import com.zentaria.nativeutil.properties.PropertyActivator;
import com.zentaria.nativeutil.properties.PropertyDef;
import com.zentaria.nativeutil.properties.PropertyGroup;
import com.zentaria.nativeutil.properties.RangeValidator2;
import com.zentaria.nativeutil.properties.RealArrayProperty;
import com.zentaria.nativeutil.properties.RealProperty;
import com.zentaria.nativeutil.properties.SimpleAction;
import com.zentaria.nativeutil.properties.StringArrayProperty;
import com.zentaria.nativeutil.properties.StringProperty;
import com.zentaria.nativeutil.properties.UndoableAction;
import com.zentaria.systemutils.StringArrayCodec;
import com.zentaria.systemutils.StringArrayUtil;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.ApplicationPaths;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.FlFileTypes;
import com.zentaria.util.classes.PresentationTemplateChecker;
import com.zentaria.util.classes.UndoType;
import com.zentaria.util.classes.UnitSystemChoices;
import com.zentaria.util.cluster.ClusterPreferenceSync;
import com.zentaria.util.datatransfer.PropertyTransfer;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileRootProvider;
import com.zentaria.util.interfaces.FileScope;
import com.zentaria.util.interfaces.PathContext;
import com.zentaria.util.interfaces.PathStyle;
import com.zentaria.util.interfaces.ServiceRegistry;
import com.zentaria.util.interfaces.UnitSystems;
import com.zentaria.util.license.LicenseChecker;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.logger.FlLogger;
import com.zentaria.util.methods.ColorThemeCategory;
import com.zentaria.util.methods.CsColorTheme;
import com.zentaria.util.methods.DesktopUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.LibraryRootUtil;
import com.zentaria.util.methods.MatrixUtil;
import com.zentaria.util.methods.MruKeyUtil;
import com.zentaria.util.methods.ParamSpec;
import com.zentaria.util.methods.PluginUtil;
import com.zentaria.util.preferences.ControlledPreferences;
import com.zentaria.util.preferences.MigrationPolicy;
import com.zentaria.util.preferences.PreferenceLocks;
import com.zentaria.util.preferences.PreferencePolicy;
import com.zentaria.util.preferences.PreferenceStore;
import com.zentaria.util.preferences.PrefsFileHandler;
import com.zentaria.util.preferences.PrefsImportDefaults;
import com.zentaria.util.preferences.PrefsMigration;
import com.zentaria.util.preferences.SecuritySettings;
import com.zentaria.util.preferences.VersionedOrderedProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.AbstractMap;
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
import java.util.stream.Collectors;

/**
 * Instances share only the static name sets, the cached singletons and the initialized flag; two
 * constructor flags set the mode. With isDefaultSet the properties live only in defaultPropSet and
 * are never wrapped. With isDefault every PreferenceInfo that defaultPreferenceInfo hands out is a
 * VisibleByDefaultPreferenceInfo, and the flag helpers ignore the launch environment.
 */
public class Preferences
{
    /**
     * File name that initSystemPropertyFile appends to the per-host, per-architecture folder when
     * cs.testprefsfile is unset; that method spells out the same literal rather than reading this
     * constant.
     */
    public static final String TEST_PREFS_FILENAME = "testprefs.ini";
    /**
     * Section names of the application, part and add-in library categories, identical to the
     * section names passed to addSection in registerDefaultPreferences.
     */
    public static final String APPLICATIONLIBRARYFOLDER = "applicationlibraryfolder";
    public static final String PARTLIBRARYFOLDER = "partlibraryfolder";
    public static final String ADDINLIBRARYFOLDER = "addinlibraryfolder";
    /**
     * Used both as the category name and as the section name of the quick access toolbar entries.
     */
    public static final String QUICKACCESS = "quickaccess";
    /**
     * Used both as the category name and as the section name of the show-more-options switches.
     */
    public static final String SHOWMOREOPTIONS = "showmoreoptions";
    /**
     * Marker for create(): a migration source equal to this string skips PrefsFileHandler.migrate.
     * The source is compared with equals on itself, so create needs a non-null source.
     */
    public static final String NO_MIGRATION = "/noMigration";
    public static final boolean useSystemFontDefault = true;
    /**
     * Built lazily by getInstance and never replaced afterwards. It is the only instance that gets
     * the security listeners, and building it is what installs the file root provider.
     */
    private static Preferences mainInstance;
    /**
     * Built by getDefaultPreferences with isDefault set and never loaded, so its values stay at
     * the registered defaults, which resetPreference copies from.
     */
    private static Preferences defaultPreferences;
    /**
     * Default-set instance from getLocalPreferences; importPref writes imported values into it and
     * returns this same object.
     */
    private static Preferences localPreferences;
    /**
     * Filled by hidePreference and tested by isHidden. Because it is static, a name hidden through
     * any instance is hidden for all of them, including throwaway default sets.
     */
    private static Set<String> hiddenPreferences;
    // Preferences that are never written to the preference file
    private static Set<String> hiddenNames;
    // Preferences that are only written when they differ from the default value
    private static Set<String> hiddenKeys;
    // Password preferences, left out when exporting
    private static Set<String> passwordNames;
    private static final String METHODEDITOR_HIGHLIGHTING = "methodeditor.highlighting";
    /**
     * Side effect that recomputes the syntax highlighting colors. It is attached to theme
     * properties only when isDefaultSet is false, so a default set never rewrites its colors
     * through this listener.
     */
    private final PropertyActivator propertyListener;
    /**
     * Source of the syntax themes and token types that registerDefaultPreferences2 turns into
     * preferences and that applySyntaxTheme reads back when a theme is applied.
     */
    private final SyntaxColorThemes changeLog;
    /**
     * Categories in the order they were added, which is the order getCategories returns.
     * addCategory refuses an entry the list already contains, as judged by the category's equals.
     */
    private final List<PreferenceCategory> categories;
    /**
     * Every top-level property (one registered without a group) lands here unwrapped, in both
     * modes. getPreferenceProperties walks this set when writing, and a default-set instance also
     * answers every lookup from it.
     */
    private final PropSet defaultPropSet;
    /**
     * Exists only when isDefaultSet is false. It holds the client/server wrappers made during
     * registration and answers the lookups and updates of such instances.
     */
    private PropSet allPropertiesGroup;
    /**
     * Keyed by full preference name. The LinkedHashMap keeps registration order, which fixes the
     * order of values in the restart key and in the migration list. Registering a name a second
     * time replaces the earlier entry.
     */
    private final Map<String, Preference> preferenceEntries;
    /**
     * Snapshot string built by generateRestartKey; while it is null, needRestart always answers
     * false.
     */
    private String baselineState;
    /**
     * Never null after construction. Every setter notifies it, initLibraryPreferences adds
     * listeners to it, and savePreferences asks it to run the save hooks.
     */
    private final PreferenceListenerRegistry listenerRegistry;
    /**
     * True for a bare default set: no allPropertiesGroup, no client/server wrappers, and server
     * copies made as plain StringProperty objects.
     */
    private final boolean isDefaultSet;
    /**
     * When true, defaultPreferenceInfo returns the visible-by-default info type, and
     * systemPropertyFlag and remoteAccessFlag answer off whatever the system properties say.
     */
    private final boolean isDefault;
    /**
     * Set only by blockSave. Once it is true, the no-argument savePreferences writes nothing and
     * does not run the save hooks.
     */
    private boolean defaultsApplied;
    /**
     * Set when a load saved the file back because the store asked for it; migrated() reports it.
     */
    private boolean changed;
    /**
     * Returned as-is by getInstallRestorePreferenceNames, so every caller shares this one array
     * and must not modify it.
     */
    private static final String[] fixedPreferenceKeys;
    /**
     * Names that loadSupplementaryPropertyFile refuses to copy into system properties; the static
     * initializer fills it.
     */
    private static HashSet<String> cachedNames;
    /**
     * Last invalid value met during a strict load; the matching system property is cleared when it
     * is recorded. Nothing in this class resets it.
     */
    public static FlException initException;
    /**
     * Extension point id for the override suppliers; loadOverrideHandlers passes the same literal
     * to PluginUtil.
     */
    private static final String OVERRIDE_HANDLER_PLUGIN = "com.zentaria.nativeutil.prefsoverridehandler";
    /**
     * Null until the first override lookup on .NET. After that it is the array of plugin suppliers
     * that getInstance asks in order.
     */
    private static PreferencesSupplier[] handlers;
    /**
     * Shared by every instance. Once initLibraryPreferences sets it, later loads of any instance
     * skip library root setup until resetLibraryPreferenceInitializedFlag clears it.
     */
    static boolean initialized;
    
    static {
        Preferences.mainInstance = null;
        Preferences.defaultPreferences = null;
        Preferences.localPreferences = null;
        // All static name sets start empty; registration of the first instance fills them and they
        // are never cleared.
        Preferences.hiddenPreferences = new HashSet<String>();
        Preferences.hiddenNames = new HashSet<String>();
        Preferences.hiddenKeys = new HashSet<String>();
        Preferences.passwordNames = new HashSet<String>();
        // Names returned by getInstallRestorePreferenceNames; each is also registered as a
        // preference in registerDefaultPreferences.
        fixedPreferenceKeys = new String[] { "general.language.language", "help.source.location", "livelinks.matlab.matlabpath", "livelinks.proe.proeroot", "updates.update.check" };
        Preferences.cachedNames = null;
        Preferences.initException = null;
        Preferences.handlers = null;
        com.zentaria.nativeutil.preferences.Preferences.initialized = false;
        // Must run here: the line above leaves cachedNames null, and isAllowedSystemProperty
        // dereferences it without a check.
        initDisallowedSystemProperties();
    }
    
    /**
     * Passes a null registry, so the private constructor creates a fresh
     * PreferenceListenerRegistry for this instance.
     */
    protected Preferences(final boolean isDefaultSet, final boolean isDefault) {
        this(isDefaultSet, isDefault, null);
    }

    private Preferences(final boolean isDefaultSet, final boolean isDefault, final PreferenceListenerRegistry listenerRegistry) {
        // Captures this instance, so a theme change re-derives the colors of the same Preferences
        // object that owns the changed property.
        this.propertyListener = new PropertyActivator() {
            @Override
            public void activate(final Property property) {
                Preferences.this.applySyntaxTheme();
            }
        };
        this.changeLog = new SyntaxColorThemes();
        this.categories = new ArrayList<PreferenceCategory>();
        this.defaultPropSet = new PropSet("preferences", "Preferences");
        this.preferenceEntries = new LinkedHashMap<String, Preference>();
        this.baselineState = null;
        this.defaultsApplied = false;
        this.changed = false;
        this.isDefaultSet = isDefaultSet;
        this.isDefault = isDefault;
        // create() passes its registry through here; every other path gets a new one.
        this.listenerRegistry = ((listenerRegistry != null) ? listenerRegistry : new PreferenceListenerRegistry());
        // Default-set instances leave allPropertiesGroup null. getPreferencePropSetInternal then
        // picks defaultPropSet, and registerPreference only touches allPropertiesGroup when
        // isDefaultSet is false, so the null field is never read.
        if (!isDefaultSet) {
            this.allPropertiesGroup = new PropSet("preferences", "Preferences");
        }
    }
    
    /**
     * Attaches one shared SecurityPreferenceHandler to each of the fourteen security keys, so a
     * change to any of them reaches the same handler. Only getInstance calls this, for the main
     * instance.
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
    
    /**
     * Looks up the plugin instances by extension id and casts the result to the supplier array.
     * The array is kept in the static field, so the plugin lookup runs once per process.
     */
    private static void loadOverrideHandlers() {
        Preferences.handlers = (PreferencesSupplier[]) PluginUtil.getPluginInstances("com.zentaria.nativeutil.prefsoverridehandler", PreferencesSupplier.class);
    }

    /**
     * Same as getInstance(true), so on .NET an override handler may supply a different instance.
     */
    public static synchronized Preferences getInstance() {
        return getInstance(true);
    }

    /**
     * The first call builds the main instance, registers its preferences and security listeners,
     * and installs a file root provider when none exists. Stored values are not loaded here, so
     * until a load method runs every value is its registered default.
     */
    public static final synchronized Preferences getInstance(final boolean allowOverride) {
        if (Preferences.mainInstance == null) {
            Preferences.mainInstance = new Preferences(false, false);
            Preferences.mainInstance.registerDefaultPreferences();
            registerSecurityListeners(Preferences.mainInstance);
            // The file schemes user:///, common:/// and temp:/// resolve to the folders these
            // preferences name, unless the program has registered its own provider.
            if (!ServiceRegistry.INSTANCE.hasService(FileRootProvider.class)) {
                ServiceRegistry.INSTANCE.register(FileRootProvider.class, new TempDirectoryResolver());
            }
        }
        // On .NET, the first registered override handler that supplies an instance wins
        if (SystemUtil.isDotNet() && allowOverride) {
            // Handlers are loaded on the first override request and reused afterwards.
            if (handlers == null) {
                loadOverrideHandlers();
            }
            // Suppliers are asked in array order. If none returns an instance, the loop falls
            // through and the main instance is returned.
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
     * Returns the shared static key list described at fixedPreferenceKeys.
     */
    public String[] getInstallRestorePreferenceNames() {
        return Preferences.fixedPreferenceKeys;
    }

    /**
     * Built without loading, so getPreference on it yields the registered defaults;
     * resetPreference relies on that.
     */
    public static synchronized Preferences getDefaultPreferences() {
        if (Preferences.defaultPreferences == null) {
            Preferences.defaultPreferences = new Preferences(false, true);
            Preferences.defaultPreferences.registerDefaultPreferences();
        }
        return Preferences.defaultPreferences;
    }
    
    /**
     * A default-set instance: its properties are not wrapped and its server copies are plain
     * strings. Nothing here loads values into it.
     */
    public static synchronized Preferences getLocalPreferences() {
        if (Preferences.localPreferences == null) {
            Preferences.localPreferences = new Preferences(true, false);
            Preferences.localPreferences.registerDefaultPreferences();
        }
        return Preferences.localPreferences;
    }

    /**
     * Builds a new, unshared instance that uses the given registry. Unless migrationSource is
     * NO_MIGRATION, the file is migrated on disk first. It is then loaded with file2 as the
     * defaults file, without system properties, with the map as overrides keyed by system-property
     * name, with library roots initialized, and strictly only in single-process mode.
     */
    public static Preferences create(final File file, final File file2, final Map<String, String> map, final PreferenceListenerRegistry preferenceListenerRegistry, final String migrationSource) {
        final Preferences preferences = new Preferences(false, false, preferenceListenerRegistry);
        preferences.registerDefaultPreferences();
        if (!migrationSource.equals("/noMigration")) {
            PrefsFileHandler.getInstance().migrate(file, migrationSource);
        }
        preferences.load(file, file2, false, map, true, SystemUtil.isSingleProcess());
        return preferences;
    }

    /**
     * Reads the file, migrates it with the local instance's migration list, and applies the result
     * to the shared local instance, which is returned. A malformed file and an I/O error become
     * FlException with different message keys, and an empty result after migration is rejected.
     */
    public static Preferences importPref(final File file) {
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
        // Migration runs on the raw file contents, using the names and policies of the local
        // instance's entries.
        final Properties migrated = PrefsMigration.migrate(properties, localPreferences.getMigrationInformation());
        if (migrated.isEmpty()) {
            throw new FlException("No_preferences_found_in_X#" + file.getName());
        }
        // putAll overwrites, so a key present both in the file and in the import defaults ends up
        // with the import default.
        migrated.putAll(PrefsImportDefaults.getDefaults());
        // Values go in without system properties or overrides. A value that raises FlException is
        // logged and skipped, leaving the earlier value of the shared local instance in place.
        localPreferences.applyProperties(migrated);
        return localPreferences;
    }
    
    /**
     * Static, so it adds to the set shared by every instance. registerDefaultPreferences calls it
     * with category.section paths such as general.comparison.
     */
    public static void hidePreference(final String name) {
        Preferences.hiddenPreferences.add(name);
    }
    
    public static boolean isHidden(final String name) {
        return Preferences.hiddenPreferences.contains(name);
    }

    /**
     * Answers the entry's transient flag. A name that was never registered answers false instead
     * of throwing.
     */
    public boolean isPassword(final String name) {
        final Preference preference = this.preferenceEntries.get(name);
        if (preference != null) {
            return preference.isTransient();
        }
        return false;
    }

    /**
     * Answers the entry's persisted flag, and false for a name that was never registered.
     */
    public boolean isSetAfterClose(final String name) {
        final Preference preference = this.preferenceEntries.get(name);
        if (preference != null) {
            return preference.isPersisted();
        }
        return false;
    }

    public PreferenceListenerRegistry getPreferenceChangeManager() {
        return this.listenerRegistry;
    }

    /**
     * Order matters throughout: categories must come before their sections, and sections before
     * the preferences named into them, because registration resolves the first two name parts
     * through getCategory and getSection. Called right after construction by every factory in this
     * class and by getPreferenceProperties.
     */
    protected void registerDefaultPreferences() {
        // The fromflprefs argument is ignored. Visibility depends only on the client: the entry is
        // shown when not running inside a CAD desktop and the client type is DESKTOP, and hidden
        // otherwise.
        PreferenceInfo.VisibilityRule showOnlyDesktop = new PreferenceInfo.VisibilityRule() {
            @Override
            public boolean isHidden(boolean fromflprefs) {
                boolean isRuntime = !SystemUtil.isCadDesktop() && "DESKTOP".equals(SystemUtil.getClientType());
                return !isRuntime;
            }
        };
        this.addCategory("file", "File");
        this.addSection("defaultlocations", "Default_locations", "file");
        this.addSection("recent", "Recent_file", "file");
        this.addCategory("general", "General");
        this.addSection("auxiliarydata", "Auxiliary_data", "general");
        this.addSection("precision", "Precision", "general");
        this.addSection("custom", "Custom", "general");
        this.addSection("logging", "Logging", "general");
        this.addSection("browser", "Web_browser", "general");
        this.addSection("language", "Language", "general");
        this.addSection("log", "Log_and_messages", "general");
        this.addSection("username", "Username", "general");
        this.addSection("update", "Updates", "general");
        this.addSection("historyexport", "History_export", "general");
        this.addSection("unitsystem", "Unit_system", "general");
        this.addSection("license", "License", "general");
        this.addSection("comparison", "Comparison", "general");
        // Hides a whole section through the static name set, addressed by its category.section
        // path.
        this.hidePreference("general.comparison");
        this.addCategory("help", "Help");
        this.addSection("settings", "Settings", "help");
        this.hidePreference("help.settings");
        this.addSection("target", "Target[for_documentation]", "help");
        this.addSection("source", "Source[of_help_files]", "help");
        this.addSection("proxy", "Proxy_server_settings", "help");
        this.addCategory("modelbuilder", "Model_builder");
        this.addSection("builder", "Display_in_model_tree_and_settings_windows", "modelbuilder");
        this.addSection("buildertree", "Node_text", "modelbuilder");
        this.addSection("grouping", "Group[verb]", "modelbuilder");
        this.addSection("mru", "MRU", "modelbuilder");
        this.addSection("preview", "Technology_preview", "modelbuilder");
        this.addCategory("showmoreoptions", "Show_more_options");
        this.addSection("showmoreoptions", "Show_more_options", "showmoreoptions");
        this.addCategory("physicsbuilder", "Physics_Builder");
        this.addSection("settings", "Settings", "physicsbuilder");
        this.addSection("editor", "Editor", "physicsbuilder");
        this.addSection("documentation", "Comments_and_documentation", "physicsbuilder");
        this.addSection("search", "Search_in_Physics_Builder_Manager_archives", "physicsbuilder");
        // Visibility rules can be attached to a category, as here, or to a single section, as for
        // two of the method editor sections below.
        this.addCategory("applicationbuilder", "Application_builder", showOnlyDesktop);
        this.addSection("desktop", "Desktop_windows", "applicationbuilder");
        this.addSection("editors", "Editors", "applicationbuilder");
        this.addSection("settings", "Settings", "applicationbuilder");
        this.hidePreference("applicationbuilder.settings");
        this.addSection("buildertree", "Node_text", "applicationbuilder");
        this.addCategory("formeditor", "Forms", showOnlyDesktop);
        this.addSection("layout", "Layout", "formeditor");
        this.addSection("margin", "Default_margins_in_sketch_mode", "formeditor");
        this.addSection("margingrid", "Default_margins_in_grid_mode", "formeditor");
        this.addSection("sketchgrid", "Sketch_grid", "formeditor");
        this.addSection("wizard", "Form_wizard", "formeditor");
        this.addSection("indicators", "Indicators", "formeditor");
        this.hidePreference("formeditor.indicators");
        this.addCategory("methodeditor", "Methods");
        this.addSection("settings", "Method_editor", "methodeditor", showOnlyDesktop);
        this.addSection("codegenerator", "Code_generation", "methodeditor");
        this.addSection("highlighting", "Syntax_highlighting", "methodeditor", showOnlyDesktop);
        this.addSection("modelmethods", "Model_builder", "methodeditor");
        this.addSection("debugger", "#Debugger", "methodeditor");
        this.hidePreference("methodeditor.debugger");
        this.addCategory("applicationlibrary", "Application_libraries");
        this.addSection("applicationlibraryfolder", "Application_libraries", "applicationlibrary");
        this.addCategory("partlibrary", "Part_libraries");
        this.addSection("partlibraryfolder", "Part_libraries", "partlibrary");
        this.addCategory("addinlibrary", "Add-in_libraries");
        this.addSection("addinlibraryfolder", "Add-in_libraries", "addinlibrary");
        this.addCategory("geometry", "Geometry");
        this.addSection("geomrep", "3D_geometry_representation", "geometry");
        this.addSection("designbooleans", "3D_Design_Module_Boolean_operations", "geometry");
        this.addSection("constrdim", "2D_constraints_and_dimensions", "geometry");
        this.addSection("buildnew", "Build_new_operations_automatically", "geometry");
        this.addSection("rebuild", "Build_automatically_when_leaving_geometry", "geometry");
        this.addSection("visualization", "Work_plane", "geometry");
        this.addSection("library", "Part_libraries", "geometry");
        this.addCategory("mesh", "Mesh");
        this.addSection("autoBuildNew", "Build_new_operations_automatically", "mesh");
        this.addCategory("graphics", "Graphics_and_plot_windows");
        this.addSection("rendering", "Visualization", "graphics");
        this.addSection("camera", "Default_3D_view", "graphics");
        this.addSection("precision", "Display_format_number_of_digits", "graphics");
        this.addSection("image", "Image_export", "graphics");
        this.addSection("selections", "Selections", "graphics");
        this.addSection("fonts", "Fonts", "graphics");
        this.addSection("font", "Default_font", "graphics");

        this.addCategory("graphicsinteraction", "Graphics_interaction");
        this.addSection("rotation", "Rotation_center", "graphicsinteraction");
        // The mouse section exists only on Windows clients. The space-mouse preference later in
        // this method is registered under the same condition, so it always finds this section.
        if (SystemUtil.isWindowsClient()) {
            this.addSection("mouse", "Mouse", "graphicsinteraction");
        }
        this.addSection("selections", "Selections", "graphicsinteraction");
        this.addSection("clip", "Clipping", "graphicsinteraction");
        this.addSection("hovering", "Hovering", "graphicsinteraction");

        this.addCategory("graphicstoolbars", "Graphics_toolbars");
        this.addSection("size", "Size", "graphicstoolbars");
        this.addSection("group", "Display_style[graphics_toolbar]", "graphicstoolbars");
        this.addCategory("results", "Results");
        this.addSection("autoplot", "Automatic_update_of_plots", "results");
        this.addSection("datasets", "Dataset_generation_policy", "results");
        this.addSection("convergence", "Convergence_plot", "results");
        this.addSection("plot", "Defaults_for_new_plots", "results");
        this.addSection("animation", "Animation_export", "results");
        this.addSection("table", "Tables", "results");
        this.addCategory("reports", "Reports_and_Presentations");
        this.addSection("general", "General", "reports");
        this.addSection("report", "Reports", "reports");
        this.addSection("presentation", "Presentations[powerpoint]", "reports");
        this.addCategory("clientserver", "Client_server");
        this.addSection("connect", "Connect_to_server", "clientserver");
        this.addSection("disconnect", "General", "clientserver");
        this.addCategory("materiallibraries", "Material_libraries");
        this.addSection("libraries", "Libraries", "materiallibraries");
        this.addCategory("modelwizard", "Model_Wizard");
        this.addSection("wizard", "Model_Wizard", "modelwizard");
        this.addCategory("tempfiles", "Files");
        this.addSection("recovery", "Recovery", "tempfiles");
        this.addSection("tempfiles", "Temporary_files", "tempfiles");
        this.addSection("schemes", "Application_files", "tempfiles");
        this.addCategory("save", "Save");
        this.addSection("saving", "Save_settings", "save");
        this.addSection("computeddata", "Built_computed_and_plotted_data", "save");
        this.addCategory("memoryconservation", "Parametric_sweep");
        this.addSection("parametric", "Parametric_sweep_defaults", "memoryconservation");
        this.addCategory("updates", "Updates");
        this.addSection("update", "Product_updates", "updates");
        this.addCategory("quickaccess", "Quick_access_toolbar");
        this.addSection("quickaccess", "Quick_access_toolbar", "quickaccess");
        // Attached to the updates category created above. Sections find their category by name, so
        // the quick access category added in between does not matter.
        this.addSection("models", "Destination_directories_for_library_updates", "updates");
        this.addCategory("livelinks", "LiveLink_connections");
        this.addSection("matlab", "#LiveLink™ for MATLAB®", "livelinks");
        this.addSection("proe", "#LiveLink™ for PTC® Pro/ENGINEER®", "livelinks");
        this.addSection("creo", "#LiveLink™ for PTC® Creo® Parametric™", "livelinks");
        this.addSection("proecreo", "", "livelinks");
        this.addCategory("installer", "Installer");
        this.addSection("installer", "Installer", "installer");

        // The lambda parameter is ignored; the category is hidden whenever ModelManagerLicense
        // reports the feature disabled.
        this.addCategory("modelmanager", "Model_Manager", (aApplication) -> !ModelManagerLicense.isModelManagerEnabled());
        this.addSection("settings", "Settings", "modelmanager");
        this.addSection("localdatabases", "Local_databases", "modelmanager");
        this.addSection("saving", "Saving_ZENTARIA_applications_to_a_database", "modelmanager");
        this.addSection("databasestree", "", "modelmanager");
        this.addSection("cluster", "Cluster", "modelmanager");
        this.addSection("settingswindow", "Settings_window", "modelmanager");

        // Hidden unless SecuritySettings is enabled. The security preferences themselves are
        // registered either way.
        this.addCategory("security", "Security", new PreferenceInfo.VisibilityRule() {
            @Override
            public boolean isHidden(boolean fromflprefs) {
                return !SecuritySettings.isEnabled();
            }
        });
        this.addSection("zentaria", "General", "security");
        this.addSection("external", "Methods_and_Java_libraries", "security");
        this.addCategory("email", "Email");
        this.addSection("smtp", "Outgoing_server_SMTP", "email");
        this.addSection("settings", "Settings", "email");
        this.addCategory("colorthemes", "Color_themes");
        this.addSection("colorthemes", "Color_themes", "colorthemes");

        // skipExport puts the name into passwordNames (see the eight-argument registerPreference),
        // so exportPreferences leaves it out; hide marks it hidden.
        BooleanProp boolShowNewOnStartup = new BooleanProp("general.custom.shownewonstartup", "Show_on_startup", true);
        this.registerPreference(boolShowNewOnStartup, this.defaultPreferenceInfo().hide().skipExport().applyImmediately(), MigrationPolicy.MIGRATE);
        StringProperty prop = new StringProperty("general.username.name", "Name", "");
        prop.annotate().withWidgetSize(IAnnotation.WidgetSize.XLARGE);
        this.registerPreference(prop, this.defaultPreferenceInfo().applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.historyexport.author", "Include_author", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Stored as an encoded string array and empty by default.
        StringArrayProperty blockedLicensesPrefs = new StringArrayProperty("general.license.blocked", "blocked licenses", new String[0]);
        // On .NET the blocked list is a server-type preference; elsewhere it is the synchronized
        // client/server type. The info starts from a plain PreferenceInfo rather than
        // defaultPreferenceInfo, so even the isDefault instance does not use the
        // visible-by-default type here.
        PreferenceInfo.ClientServerType type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(blockedLicensesPrefs, (new PreferenceInfo()).hide().skipExport().clientServerType(type), MigrationPolicy.MIGRATE);
        BooleanProp keepLicensesProp = new BooleanProp("general.license.keep", "Keep_checked_out_licenses_when_creating_or_opening_an_application", false);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        // cs.keeplicenses ties the value to a system property: applyStoredValues lets that
        // property override the stored value, and setPreference mirrors changes back under the
        // conditions it checks.
        this.registerPreference(keepLicensesProp, (new PreferenceInfo()).hide().clientServerType(type).systemProperty("cs.keeplicenses"), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("tempfiles.recovery.checkforrecoveries", "Check_for_recovery_files_at_launch", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        BooleanProp autosaveProp = new BooleanProp("tempfiles.recovery.autosave", "Keep_recovery_files_when_the_application_terminates_unexpectedly", true);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        // Needs a restart, and cs.autosave can supply the value at startup.
        this.registerPreference(autosaveProp, this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.autosave").clientServerType(type), MigrationPolicy.MIGRATE);
        // Default recovery folder is the settings folder plus recoveries, for example
        // <settings>/recoveries.
        String tempdir = SystemUtil.getSettingsDirName() + File.separator + "recoveries";
        // registerPathPreference takes the key, a system property, a client
        // label, a server label, a default path, a hidden flag and a migration policy.
        this.registerPathPreference("tempfiles.recovery.recoverydir", "cs.recoverydir", "Folder_for_recovery_files", "Folder_for_recovery_files_on_server", tempdir, false, MigrationPolicy.MIGRATE_SETTINGS_PATH);
        // Defaults to the JVM's java.io.tmpdir as read at registration, so each instance records
        // the value current when it was built.
        FileProp tmpdirPrefs = new FileProp("tempfiles.tempfiles.tmpdir", "Folder_for_temporary_files@# (temp:///)", System.getProperty("java.io.tmpdir"), "Folder_for_temporary_files@# (temp:///)", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        tmpdirPrefs.enableBrowseButton();
        tmpdirPrefs.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
        // Temporary folders use the individual client/server type, with its .NET variant on .NET.
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.DOT_NET_CLIENT_SERVER_INDIVIDUAL : PreferenceInfo.ClientServerType.CLIENT_SERVER_INDIVIDUAL;
        // One info object carries the restart flag, the system property, immediate apply, the
        // client/server type, the description and the help URL.
        PreferenceInfo tmpdirInfo = this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.tmpdir").applyImmediately().clientServerType(type).setDescription("Folder_for_temporary_files_on_client").setHelpUrl("Folder_for_temporary_files_on_server@# (temp:///)");
        this.registerPreference(tmpdirPrefs, tmpdirInfo, MigrationPolicy.MIGRATE_PATH);
        // Default user file root is <settings>/applications/files/user; the common root below
        // follows the same pattern ending in common.
        tempdir = SystemUtil.getSettingsDirName() + File.separator + "applications" + File.separator + "files" + File.separator + "user";
        this.registerPathPreference("tempfiles.schemes.filerootuser", "cs.userdir", "Folder_for_user_files@# (user:///)", "Folder_for_user_files_on_server@# (user:///)", tempdir, false, MigrationPolicy.MIGRATE_SETTINGS_PATH);
        tempdir = SystemUtil.getSettingsDirName() + File.separator + "applications" + File.separator + "files" + File.separator + "common";
        this.registerPathPreference("tempfiles.schemes.filerootcommon", "cs.commondir", "Folder_for_common_files@# (common:///)", "Folder_for_common_files_on_server@# (common:///)", tempdir, false, MigrationPolicy.MIGRATE_SETTINGS_PATH);
        // Only speed and filesize pass the check; the second array holds the labels shown for
        // them.
        StringProperty sstatic = new StringProperty("save.saving.optimize", "Optimize_MPH_files_for", "speed", new AllowedValuesCheck(new String[]{"speed", "filesize"}, new String[]{"Speed", "File_size"}));
        this.registerPreference(sstatic, this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("save.saving.warnifoverwriteolder", "Warn_before_saving_an_application_previously_saved_in_an_older_version_of_ZENTARIA", true), this.defaultPreferenceInfo(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringProperty("save.computeddata.includemph", "Default_on_file", "include", new AllowedValuesCheck(new String[]{"include", "exclude"}, new String[]{"Include", "Exclude"})), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Visible only when ModelManagerSettings reports the setting enabled; the lambda argument
        // is ignored.
        this.registerPreference(new StringProperty("save.computeddata.includedatabase", "Default_in_database", "include", new AllowedValuesCheck(new String[]{"include", "regular", "drafts", "exclude"}, new String[]{"Include_in_regular_and_draft_versions", "Include_in_regular_versions", "Include_in_draft_versions", "Exclude"})), this.defaultPreferenceInfo().setVisibilityRule((aApplication) -> !ModelManagerSettings.isModelManagerSettingEnabled()), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("save.computeddata.override", "Override_application_settings_with_defaults_from_preferences", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.showmaintoolbar", "Main_Toolbar", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.showmodeltoolbar", "Model_Toolbar", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.showcontextualtoolbar", "Contextual_Toolbar", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("general.custom.showtoolbarbuttonlabel", "Toolbar_button_label", "IconOnly", new AllowedValuesCheck(new String[]{"IconOnly", "IconAndText"}, new String[]{"Show_icon_only", "Show_icon_and_text"})), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("general.custom.desktoptoolbardisplaymode", "Desktop_toolbar_display_mode", "Normal", new AllowedValuesCheck(new String[]{"Normal", "Compact"}, new String[]{"Normal[usual]", "Compact"})), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        // Seventeen default action ids for the quick access toolbar.
        String[] itemsDefault = new String[]{"new", "open", "save", "saveas", "savedraft", "saveasversion", "application_run_application", "undo", "redo", "cut_entity", "copy_entity", "paste_entity", "duplicate_entity", "delete_entity", "selectall", "deselectall", "find"};
        // Client type with the RESET_TO_DEFAULT policy, which getMigrationInformation reports for
        // this name.
        this.registerPreference(new StringArrayProperty("general.custom.quickaccessitems", "#Quick access actions", itemsDefault), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("general.custom.quickaccessabove", "#Quick access above the ribbon or not", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.minimizeribbon", "#Whether ribbon should be minimized", false), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.firstxplstart", "#True if first time the xpl gui is started", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        // The four node-text switches are not exported and are applied immediately.
        this.registerPreference(new BooleanProp("modelbuilder.buildertree.nodetextname", "Name", true), (this.defaultPreferenceInfo().skipExport()).applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("modelbuilder.buildertree.nodetexttag", "Tag", false), (this.defaultPreferenceInfo().skipExport()).applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("modelbuilder.buildertree.nodetexttype", "Type", false), (this.defaultPreferenceInfo().skipExport()).applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("modelbuilder.buildertree.nodetoolbar", "Show_entire_node_text_in_ribbon_and_toolbars", false), (this.defaultPreferenceInfo().skipExport()).applyImmediately(), MigrationPolicy.MIGRATE);
        // The show-more-options switches share one pattern: hidden, not exported and applied
        // immediately. All use RESET_TO_DEFAULT except the last two, which use MIGRATE.
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.showequationsections", "Equation_sections", true), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.showequationview", "Equation_view", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.overridecontribution", "Override_and_contribution", true), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.showstabilization", "Stabilization", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.extradim", "Extra_dimensions", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.equationbased", "Equation_based_contributions", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.showadvancedphysics", "Advanced_physics_interface_options", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.batchandcluster", "Batch_and_cluster", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.reducedmodeling", "Reduced_order_modeling", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.sensitivity", "Sensitivity", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.multigridlevel", "Multigrid_level", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.solverandjob", "Solver_and_job_configurations", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.showadvancedresults", "Advanced_results_options", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.showallplottypes", "All_plot_types", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.showalldatasettypes", "All_dataset_types", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.showallnumericaltypes", "All_numerical_evaluation_types", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.showallexporttypes", "All_export_types", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.showplotinformationsection", "Information_section", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.varutil", "Variable_utilities", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("showmoreoptions.showmoreoptions.matlibrary", "Material_library_settings", false), ((this.defaultPreferenceInfo().hide()).skipExport()).applyImmediately(), MigrationPolicy.MIGRATE);
        // Stored as the strings on and off and checked against exactly those two values.
        this.registerPreference(new StringProperty("modelbuilder.grouping.definitions", "Definitions_node_grouping", "off", new AllowedValuesCheck(new String[]{"on", "off"}, new String[]{"Enabled_in_new_models", "Disabled_in_new_models"})), this.defaultPreferenceInfo().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new StringProperty("modelbuilder.grouping.physics", "Physics_node_grouping", "off", new AllowedValuesCheck(new String[]{"on", "off"}, new String[]{"Enabled_in_new_models", "Disabled_in_new_models"})), this.defaultPreferenceInfo().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("modelbuilder.grouping.warning", "Warn_when_grouping_nodes_modifies_the_model", true), this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);
        // MRU lists; indices 0 to 2 also get a "pair" list
        int i;
        // Runs for i from -1 to 3, giving five keys from MruKeyUtil, lowercased. Indices 0, 1 and
        // 2 also get a pair key, so eight string-array preferences named modelbuilder.mru.<key>
        // result.
        for (i = -1; i <= 3; ++i) {
            List<String> mrukeys = new ArrayList<>();
            String fullkey = MruKeyUtil.getKey(3, i, false).toLowerCase();
            mrukeys.add(fullkey);
            if (i >= 0 && i < 3) {
                mrukeys.add(fullkey + "pair");
            }

            for (String key : mrukeys) {
                // Uses a plain PreferenceInfo, like the blocked license list, rather than
                // defaultPreferenceInfo.
                this.registerPreference(new StringArrayProperty("modelbuilder.mru." + key, "mru", new String[0]), (new PreferenceInfo()).hide().skipExport(), MigrationPolicy.MIGRATE);
            }
        }

        // experimental() marks the technology preview switch, and cs.technologypreview can set it
        // at startup.
        this.registerPreference(new BooleanProp("modelbuilder.preview.enable", "Enable_technology_preview_functionality", false), this.defaultPreferenceInfo().experimental().systemProperty("cs.technologypreview"), MigrationPolicy.MIGRATE);
        // The label differs on macOS clients, where it names an application rather than an
        // installation folder.
        String matlabPathLabel = SystemUtil.isMacOSXClient() ? "MATLAB_application" : "MATLAB_installation_folder";
        // LiveLink for MATLAB counts as installed when an "mli" folder exists under the ZENTARIA
        // root, and always in runtime mode.
        boolean mliExists = (new File(SystemUtil.getCsRoot(), "mli")).exists() || SystemUtil.isRuntimeMode();
        // Hidden when the integration folder is absent outside runtime mode or when its license is
        // missing. The same flag also hides the registration button below.
        boolean hidden = !mliExists || !LicenseChecker.hasLicense(LicenseType.LLMATLAB);
        // Empty default path; registerPathPreference adds the restart flag, the server type and
        // the hidden flag.
        this.registerPathPreference("livelinks.matlab.matlabpath", "cs.mlroot", matlabPathLabel, matlabPathLabel, "", hidden, MigrationPolicy.MIGRATE);
        // Its single allowed value only carries the button; pressing the button runs the side
        // effect, not a value change.
        StringProperty spl = new StringProperty("livelinks.matlab.regserver", "Register_MATLAB_as_COM_server", "on", new AllowedValuesCheck(new String[]{"on"}, new String[]{"on"}));
        spl.annotate().withWidgetType(IAnnotation.WidgetType.BUTTON);
        // activate does nothing and the undo type is NONE. The work happens in action, which calls
        // registerMatlabServer and so can throw FlException when the executable is missing.
        spl.addSideEffect(new UndoableAction() {
            @Override
            public void activate(Property p) {
            }

            @Override
            public UndoType getUndoType(PropertyDef p) {
                return UndoType.NONE;
            }

            @Override
            public String getActionName(PropertyDef p) {
                return "Register_MATLAB_as_COM_server";
            }

            @Override
            public void action(PropertyDef p) {
                Preferences.this.registerMatlabServer();
            }
        });
        PreferenceInfo propinfo = this.defaultPreferenceInfo();
        // Hidden unless the integration is visible and the platform is Windows; it is never
        // exported.
        if (hidden || !SystemUtil.isWindows()) {
            propinfo.hide();
        }

        propinfo.skipExport();
        this.registerPreference(spl, propinfo, MigrationPolicy.MIGRATE);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.DOT_NET_CLIENT_SERVER_INDIVIDUAL : PreferenceInfo.ClientServerType.CLIENT_SERVER_INDIVIDUAL;
        // The variable is reused for a new FileProp; the earlier temporary-folder property is
        // already registered.
        tmpdirPrefs = new FileProp("livelinks.proe.proeroot", "PTC_Pro_ENGINEER_installation_folder", "", "PTC_Pro_ENGINEER_installation_folder", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        tmpdirPrefs.enableBrowseButton();
        tmpdirPrefs.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
        // Visibility is delegated to CadPluginVisibility with the plugin id and license type.
        CadPluginVisibility crit = new CadPluginVisibility("ProE", LicenseType.LLPROENGINEER);
        tmpdirInfo = this.defaultPreferenceInfo().systemProperty("cs.proeroot").requiresRestart().clientServerType(type).setVisibilityRule(crit).setDescription("PTC_Pro_ENGINEER_installation_folder").setHelpUrl("PTC_Pro_ENGINEER_installation_folder_on_server");
        // Uses the MIGRATE_LOCAL policy, like the language and rendering preferences.
        this.registerPreference(tmpdirPrefs, tmpdirInfo, MigrationPolicy.MIGRATE_LOCAL);
        // Hidden, not exported and marked DO_NOT_MIGRATE.
        this.registerPreference(new StringProperty("installer.installer.uuid", "Installation UUID", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.DO_NOT_MIGRATE);
        // Relies on the modelmanager category and sections added earlier in this method.
        this.registerModelManagerPreferences();
        // Image export settings, once for screen images and once for printing
        String[] imageTargets;
        // Two passes, for image and print. det is true only for image and switches several
        // defaults: unit px versus mm, resolution 96 versus 300, height 600 versus 90, width 800
        // versus 120. Names follow general.custom.<target>.<setting>, so the print height is
        // general.custom.print.height with default 90.
        int targetCount = (imageTargets = new String[]{"image", "print"}).length;

        for (int targetIndex = 0; targetIndex < targetCount; ++targetIndex) {
            String target = imageTargets[targetIndex];
            String prefbase = "general.custom." + target + ".";
            boolean det = "image".equals(target);
            String[][] stringDefaults;
            // Eighteen name/default pairs, each registered as a hidden, unexported string.
            int stringCount = (stringDefaults = new String[][]{{"background", "color"}, {"colortheme", "globaltheme"}, {"options1d", "on"}, {"options2d", "off"}, {"options3d", "off"}, {"imagetype", "png"}, {"bmpfilename", ""}, {"epsfilename", ""}, {"gltffilename", ""}, {"jpegfilename", ""}, {"pngfilename", ""}, {"tifffilename", ""}, {"giffilename", ""}, {"qualitylevel", "92"}, {"qualityactive", "off"}, {"size", "current"}, {"target", "clipboard"}, {"unit", det ? "px" : "mm"}}).length;

            String[] val;
            for (int index = 0; index < stringCount; ++index) {
                val = stringDefaults[index];
                String nam = val[0];
                String def = val[1];
                StringProperty stringPref = new StringProperty(prefbase + nam, "Image " + nam, def);
                // Only unit uses the reset policy; the other string settings migrate.
                if ("unit".equals(nam)) {
                    this.registerPreference(stringPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
                } else {
                    this.registerPreference(stringPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
                }
            }

            String[][] intDefaults;
            // Defaults are kept as strings and parsed, so the resolution default becomes the int
            // 96 or 300.
            int intCount = (intDefaults = new String[][]{{"fontsize", "9"}, {"resolution", det ? "96" : "300"}}).length;

            for (int index = 0; index < intCount; ++index) {
                val = intDefaults[index];
                String namex = val[0];
                int valx = Integer.parseInt(val[1]);
                IntProperty2 intPref = new IntProperty2(prefbase + namex, "Image " + namex, valx);
                // Resolution uses the reset policy; font size migrates.
                if ("resolution".equals(namex)) {
                    this.registerPreference(intPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
                } else {
                    this.registerPreference(intPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
                }
            }

            String[][] sizeDefaults;
            // Sizes become RealProperty values parsed from the strings, and every size uses the
            // reset policy.
            int sizeCount = (sizeDefaults = new String[][]{{"height", det ? "600" : "90"}, {"width", det ? "800" : "120"}}).length;

            double valuedef;
            for (int index = 0; index < sizeCount; ++index) {
                val = sizeDefaults[index];
                String namexx = val[0];
                valuedef = Double.parseDouble(val[1]);
                String desc = "height".equals(namexx) ? "Height" : "Width";
                RealProperty realPref = new RealProperty(prefbase + namexx, desc, valuedef);
                this.registerPreference(realPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
            }

            String[][] booleanDefaults;
            // Twenty boolean flags, parsed from the strings true and false.
            int booleanCount = (booleanDefaults = new String[][]{{"antialias", "true"}, {"axes1d", "true"}, {"axes2d", "true"}, {"showgrid", "true"}, {"axisorientation", "true"}, {"grid", "true"}, {"legend1d", "true"}, {"legend2d", "true"}, {"legend3d", "true"}, {"lockratio", "false"}, {"logo1d", "true"}, {"logo2d", "true"}, {"logo3d", "true"}, {"title1d", "true"}, {"title2d", "true"}, {"title3d", "true"}, {"zoomextents", "false"}, {"gltfincludelines", "true"}, {"addsuffix", "false"}, {"lockview", "false"}}).length;

            for (int index = 0; index < booleanCount; ++index) {
                val = booleanDefaults[index];
                String namexxx = val[0];
                boolean valxx = Boolean.parseBoolean(val[1]);
                String desc = "Image " + namexxx;
                BooleanProp boolPref = new BooleanProp(prefbase + namexxx, desc, valxx);
                // These twelve names, rebuilt on every iteration, pick the flags that use the
                // reset policy; the others migrate.
                String[] prints = new String[]{"lockratio", "axes1d", "axes2d", "legend1d", "legend2d", "legend3d", "logo1d", "logo2d", "logo3d", "title1d", "title2d", "title3d"};
                if (FlStringUtil.contains(prints, namexxx)) {
                    this.registerPreference(boolPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
                } else {
                    this.registerPreference(boolPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
                }
            }

            // Three components, each 1.0 by default; the validator is given length 3 and the
            // labels R, G and B.
            this.registerPreference(new RealArrayProperty(prefbase + "customcolor", "Image customcolor", new double[]{1.0D, 1.0D, 1.0D}, new ArrayValidator(3, new String[]{"R", "G", "B"})), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        }

        // The custom size presets are shared by both targets, so they sit outside the loop.
        this.registerPreference(new StringArrayProperty("general.custom.image.presets", "Image custom sizes", new String[0]), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.image.presetdata", "Image custom size values", new String[0]), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);

        // Parallel arrays: keys holds client roots, and values holds the library root for the
        // client root at the same index. libraryRootFromKeys reads them and storeLibraryRoot
        // writes them.
        this.registerPreference(new StringArrayProperty("general.custom.applicationsroot.keys", "ZENTARIA_Application_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.applicationsroot.values", "ZENTARIA_Application_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.DO_NOT_MIGRATE);
        // One info object is shared by the application, part and add-in root preferences, so the
        // restart requirement below applies to all three.
        PreferenceInfo prefs = this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately();
        boolean allowLibraryRootsPanel = LibraryRootUtil.isEnabled();
        if (!allowLibraryRootsPanel) {
            prefs.requiresRestart();
        }

        // This is the single root that getLibPreference("applications") names. The listener added
        // by initLibraryPreferences copies changes to it into the arrays.
        this.registerPreference(new StringProperty("general.custom.applicationsroot", "ZENTARIA_Application_Libraries_root_directory", ""), prefs, MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.userapplicationlibraries", "#User_application_library", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        // Name built by getShowLibraryRootsPanelPreference, here
        // general.custom.showapplicationsrootpanel.
        this.registerPreference(new BooleanProp(getShowLibraryRootsPanelPreference("applications"), "Allow_managing_libraries_in_the_Application_Libraries_window", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        // Named through getter methods, so callers and registration use the same strings.
        this.registerPreference(new BooleanProp(getCheckLibraryUpdateStatusPreference(), "Check_Application_Library_Update_availability_on_first_access", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp(getAskIfDownloadSolvedPreference(), "Ask_about_download_before_opening_compact_application_file", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty(getDownloadSolvedPreference(), "#Previous choice between open compact and download solved first", "open"), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        // Part roots use the geometry.library prefix that getLibPreference chooses for parts, and
        // use the MIGRATE_PATH policy.
        this.registerPreference(new StringArrayProperty("geometry.library.partsroot.keys", "ZENTARIA_Part_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.MIGRATE_PATH);
        this.registerPreference(new StringArrayProperty("geometry.library.partsroot.values", "ZENTARIA_Part_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.MIGRATE_PATH);
        this.registerPreference(new StringProperty("geometry.library.partsroot", "ZENTARIA_Part_Libraries_root_directory", ""), prefs, MigrationPolicy.MIGRATE_PATH);
        this.registerPreference(new StringArrayProperty("geometry.library.userpartlibraries", "#User_part_library", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp(getShowLibraryRootsPanelPreference("parts"), "Allow_managing_libraries_in_the_Part_Libraries_window", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        // Add-in roots fall into getLibPreference's general.custom.<name>root case.
        this.registerPreference(new StringArrayProperty("general.custom.addinsroot.keys", "ZENTARIA_Add-in_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.addinsroot.values", "ZENTARIA_Add-in_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringProperty("general.custom.addinsroot", "ZENTARIA_Add-in_Libraries_root_directory", ""), prefs, MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.useraddinlibraries", "#User_add-in_library", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp(getShowLibraryRootsPanelPreference("addins"), "Allow_managing_libraries_in_the_Add-in_Libraries_window", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.addins.active", "#Active_add-in_scopes", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.MIGRATE);
        // Browser choice: the system default or a custom program.
        String key = "general.browser.option";
        String defvalue = "default";
        String[] choices = new String[]{defvalue, "custom"};
        String[] deslabels = new String[]{"System_default", "Custom"};
        PropertyGroup spa = new PropertyGroup(key, "Program", defvalue, new AllowedValuesCheck(choices, deslabels));
        PreferenceInfo pia = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT);
        this.registerPreference(spa, pia, MigrationPolicy.MIGRATE);
        key = "general.browser.browser";
        defvalue = "";
        // Windows clients browse for .exe files; other clients accept any executable type.
        FileProp filePropert = new FileProp(key, "Executable", defvalue, "Specify_web_browser", PropAnnotationInfo.BrowseOperation.OPEN, SystemUtil.isWindowsClient() ? FlFileTypes.Type.EXE : FlFileTypes.Type.ANY_EXECUTABLE);
        filePropert.enableBrowseButton();
        filePropert.annotate().withWidgetSize(IAnnotation.WidgetSize.XLARGE);
        PreferenceInfo browserInfo = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT);
        // On Windows the executable is a child of the option group under the key custom. Elsewhere
        // it is registered at top level, hide is called on the option group's info, and on macOS
        // on the executable's info as well.
        if (SystemUtil.isWindowsClient()) {
            this.registerPreferenceForKey("custom", filePropert, spa, browserInfo, MigrationPolicy.RESET_TO_DEFAULT);
        } else {
            pia.hide();
            this.registerPreference(filePropert, browserInfo, MigrationPolicy.RESET_TO_DEFAULT);
            if (SystemUtil.isMacOSXClient()) {
                browserInfo.hide();
            }
        }

        // Log window size in characters, default 30000.
        this.registerPreference(new IntProperty2("general.log.logsize", "Log_window_size_characters", 30000), this.defaultPreferenceInfo().applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.log.timestamps", "Add_timestamps_to_messages", true), this.defaultPreferenceInfo().applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.log.plotinfo", "Log_plot_information", false), this.defaultPreferenceInfo().applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.log.bringtotop", "Show_on_new_message", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.auxiliarydata.onlylistwithsource", "Only_list_with_source", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.auxiliarydata.onlylistactive", "Only_list_active", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("help.settings.stickyhelp", "Sticky_help", false), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).hide().skipExport().applyImmediately(), MigrationPolicy.MIGRATE);
        // Documentation target: integrated window or external browser; cs.docmode can set it at
        // startup.
        key = "help.target.documentation";
        defvalue = "integrated";
        AllowedValuesCheck choi = new AllowedValuesCheck(new String[]{"integrated", "browser"}, new String[]{"Documentation_window", "External_browser"});
        PropertyGroup sprop = new PropertyGroup(key, "Show_documentation_in", defvalue, choi);
        pia = this.defaultPreferenceInfo().systemProperty("cs.docmode").skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT);
        this.registerPreference(sprop, pia, MigrationPolicy.MIGRATE);
        key = "help.target.help";
        defvalue = "integrated";
        choi = new AllowedValuesCheck(new String[]{"integrated", "browser"}, new String[]{"Help_window", "External_browser"});
        PropertyGroup ipropStored = new PropertyGroup(key, "Show_help_in", defvalue, choi);
        pia = this.defaultPreferenceInfo().systemProperty("cs.helpmode").skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT);
        this.registerPreference(ipropStored, pia, MigrationPolicy.MIGRATE);
        key = "help.target.pdf";
        defvalue = "_self";
        choi = new AllowedValuesCheck(new String[]{"_self", "_blank"}, new String[]{"In_place", "New_window"});
        PropertyGroup ppeip = new PropertyGroup(key, "PDF-file_target", defvalue, choi);
        pia = this.defaultPreferenceInfo().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT);
        this.registerPreference(ppeip, pia, MigrationPolicy.MIGRATE);
        // Documentation source, local by default. cs.docsource can set it, and isOnlineDoc writes
        // that property back when it differs.
        key = "help.source.location";
        choi = new AllowedValuesCheck(new String[]{"online", "local"}, new String[]{"Online", "Local[location]"});
        PropertyGroup oprop = new PropertyGroup(key, "Location", "local", choi);
        pia = this.defaultPreferenceInfo().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).systemProperty("cs.docsource");
        this.registerPreference(oprop, pia, MigrationPolicy.MIGRATE);
        this.registerPreference(new StringArrayProperty("help.source.docroot.keys", "Documentation_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringArrayProperty("help.source.docroot.values", "Documentation_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        filePropert = new FileProp("help.source.docroot", "Documentation_root_directory", "", "Specify_documentation_root_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        type = PreferenceInfo.ClientServerType.DOT_NET_CLIENT;
        filePropert.enableBrowseButton();
        filePropert.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
        PreferenceInfo pia2 = this.defaultPreferenceInfo().skipExport().clientServerType(type);
        if (!allowLibraryRootsPanel) {
            pia2.requiresRestart();
        }

        // The documentation root is a child of the location group under the key local.
        this.registerPreferenceForKey("local", filePropert, oprop, pia2, MigrationPolicy.DO_NOT_MIGRATE);
        // Proxy mode: none, system settings or manual; the host and port below belong to manual.
        ipropStored = new PropertyGroup("help.proxy.configuration", "Configuration[of_web_proxy]", "noproxy", new AllowedValuesCheck(new String[]{"noproxy", "system", "manual"}, new String[]{"No_proxy_server", "Use_system_settings", "Manual"}));
        this.registerPreference(ipropStored, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).systemProperty("cs.proxyconfig"), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("manual", new StringProperty("help.proxy.host", "Server", ""), ipropStored, this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // The port is a string property with default 443.
        this.registerPreferenceForKey("manual", new StringProperty("help.proxy.port", "Port_number", "443"), ipropStored, this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Default is null, and the entry is hidden.
        this.registerPreference(new StringProperty("help.proxy.user", "Username", null), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        // Allows 0 to 15 digits; this one constraint object is shared by input and output
        // precision.
        IntRangeConstraint rangeConstraint = new IntRangeConstraint(0, 15);
        IntProperty2 iprop = new IntProperty2("general.precision.input", "Input_display_precision", 5, rangeConstraint);
        BooleanProp bp = new BooleanProp("general.precision.inputactive", "Input_display_precision", true);
        // bindBoolean links the active flag to the precision value; the same pattern recurs for
        // cores, sockets, allocator and editor limit.
        bp.annotate().bindBoolean(iprop, bp, null);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.DOT_NET_CLIENT : PreferenceInfo.ClientServerType.CLIENT;
        this.registerPreference(iprop, this.defaultPreferenceInfo().clientServerType(type).applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(bp, this.defaultPreferenceInfo().clientServerType(type).applyImmediately(), MigrationPolicy.MIGRATE);
        iprop = new IntProperty2("general.precision.output", "Output_display_precision", 5, rangeConstraint);
        // Output precision is server-type on .NET and synchronized elsewhere, unlike input
        // precision, which is client-type.
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(iprop, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        BooleanProp bprop = new BooleanProp("general.precision.suppress", "Suppress_small_real_or_imaginary_part", true);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(bprop, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        key = "general.language.language";
        // Allowed values and labels come from the locale resources: the first array holds codes,
        // the second their descriptions.
        String[][] cRAND = FlLocale.getResourceNamesAndDescrs();
        AllowedValuesCheck allowedValues = new AllowedValuesCheck(cRAND[0], cRAND[1]);
        StringProperty sprop2 = new StringProperty(key, "Language", "en_US", allowedValues);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        // Needs a restart, cs.locale can set it, and it is one of the fixed install-restore keys.
        this.registerPreference(sprop2, this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.locale").clientServerType(type), MigrationPolicy.MIGRATE_LOCAL);
        // Number display flags, all hidden; only fullprecision has a system property.
        this.registerPreference(new BooleanProp("general.custom.fullprecision", "Full_precision", false), this.defaultPreferenceInfo().hide().systemProperty("cs.fullprecision"), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.automaticnotation", "Automatic_notation", true), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.scientificnotation", "Scientific_notation", false), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.engineeringnotation", "Engineering_notation", false), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.decimalnotation", "Decimal_notation", false), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.rectangularcomplex", "Rectangular_complex_numbers", true), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.polarcomplex", "Polar_complex_numbers", false), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.logsautoscroll", "Auto_scroll", false), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        // The allowed unit systems come from UnitSystems; default SI.
        UnitSystemChoices uunit = UnitSystems.get();
        AllowedValuesCheck pref = new AllowedValuesCheck(uunit.getValues(), uunit.getLabels());
        this.registerPreference(new StringProperty("general.unitsystem.default", "In_new_models", "SI", pref), (this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER)), MigrationPolicy.MIGRATE);
        // Geometry kernel choice, visible only with a geometry kernel license.
        String[] arrdung = new String[]{"cadps", "zentaria"};
        String[] displayNames = new String[]{"CAD_kernel", "ZENTARIA_kernel"};
        allowedValues = new AllowedValuesCheck(arrdung, displayNames);
        type = PreferenceInfo.ClientServerType.SERVER;
        PreferenceInfo.VisibilityRule titi = new PreferenceInfo.VisibilityRule() {
            @Override
            public boolean isHidden(boolean fromflprefs) {
                return !LicenseChecker.hasGeometryKernelLicense();
            }
        };
        this.registerPreference(new StringProperty("geometry.geomrep.default", "In_new_geometries", "cadps", allowedValues), ((this.defaultPreferenceInfo().clientServerType(type)).setVisibilityRule(titi)), MigrationPolicy.MIGRATE);
        arrdung = new String[]{"model", "zentaria"};
        displayNames = new String[]{"Use_models_kernel", "Convert_to_ZENTARIA_kernel"};
        allowedValues = new AllowedValuesCheck(arrdung, displayNames);
        type = PreferenceInfo.ClientServerType.SERVER;
        titi = new PreferenceInfo.VisibilityRule() {
            @Override
            public boolean isHidden(boolean fromflprefs) {
                return !LicenseChecker.hasGeometryKernelLicense();
            }
        };
        this.registerPreference(new StringProperty("geometry.geomrep.open", "When_opening_an_existing_model", "model", allowedValues), ((this.defaultPreferenceInfo().clientServerType(type)).setVisibilityRule(titi)), MigrationPolicy.MIGRATE);
        type = PreferenceInfo.ClientServerType.SERVER;
        // Same license-based visibility, written as a lambda whose argument is ignored.
        this.registerPreference(new BooleanProp("geometry.designbooleans.default", "Use_in_new_geometries", false), ((this.defaultPreferenceInfo().clientServerType(type)).setVisibilityRule((aApplication) -> !LicenseChecker.hasDesignBooleansLicense())), MigrationPolicy.MIGRATE);
        type = PreferenceInfo.ClientServerType.SERVER;
        titi = new PreferenceInfo.VisibilityRule() {
            @Override
            public boolean isHidden(boolean fromflprefs) {
                return !LicenseChecker.hasConstraintsLicense();
            }
        };
        this.registerPreference(new BooleanProp("geometry.constrdim.default", "Use_in_new_geometries", false), ((this.defaultPreferenceInfo().clientServerType(type)).setVisibilityRule(titi)), MigrationPolicy.RESET_TO_DEFAULT);
        type = PreferenceInfo.ClientServerType.SERVER;
        titi = new PreferenceInfo.VisibilityRule() {
            @Override
            public boolean isHidden(boolean fromflprefs) {
                return !LicenseChecker.hasConstraintsLicense();
            }
        };
        this.registerPreference(new BooleanProp("geometry.constrdim.open", "Use_when_opening_a_model_that_uses_constraints_and_dimensions", true), ((this.defaultPreferenceInfo().clientServerType(type)).setVisibilityRule(titi)), MigrationPolicy.MIGRATE);
        // At least 0; default 10000.
        MinIntConstraint minConstraint = new MinIntConstraint(0);
        iprop = new IntProperty2("geometry.constrdim.maxnument", "Maximum_number_of_entities_in_the_constraints_and_dimensions_solver", 10000, minConstraint);
        type = PreferenceInfo.ClientServerType.SERVER;
        titi = new PreferenceInfo.VisibilityRule() {
            @Override
            public boolean isHidden(boolean fromflprefs) {
                return !LicenseChecker.hasConstraintsLicense();
            }
        };
        this.registerPreference(iprop, ((this.defaultPreferenceInfo().clientServerType(type)).setVisibilityRule(titi)), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("geometry.buildnew.default", "In_new_geometries", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("geometry.rebuild.default", "In_new_geometries", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("geometry.visualization.workplane3dbehaviour", "View_work_plane_geometry_in_3D", false), this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("mesh.autoBuildNew.default", "In_new_meshes", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // dx9 is offered only on Windows clients; other clients choose between OpenGL and software
        // rendering.
        if (SystemUtil.isWindowsClient()) {
            allowedValues = new AllowedValuesCheck(new String[]{"ogl", "dx9", "sw"}, new String[]{"OpenGL", "DirectX_9", "Software"});
        } else {
            allowedValues = new AllowedValuesCheck(new String[]{"ogl", "sw"}, new String[]{"OpenGL", "Software"});
        }

        // The info is given two client/server types in sequence. If it reports SERVER_ONLY,
        // registerPropertyWithKeys keeps this string property and adds a hidden #newserver copy
        // labelled with the help URL Rendering_on_server.
        this.registerPreference(new StringProperty("graphics.rendering.3drend", "Rendering", "ogl", allowedValues), ((this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.3drend")).clientServerType(PreferenceInfo.ClientServerType.CLIENT_SERVER_INDIVIDUAL).setClientServerType(PreferenceInfo.ClientServerType.SERVER_ONLY)).setHelpUrl("Rendering_on_server"), MigrationPolicy.MIGRATE_LOCAL);
        allowedValues = new AllowedValuesCheck(new String[]{"performance", "quality"}, new String[]{"Performance", "Quality"});
        // Optimization target: client-type on .NET and synchronized elsewhere; needs a restart.
        StringProperty propx = new StringProperty("graphics.rendering.3drendopt", "Optimize_for", "quality", allowedValues);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(propx, this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.3drendopt").clientServerType(type), MigrationPolicy.MIGRATE);
        // Levels and labels come from MultisampleLevel.
        propx = new StringProperty("graphics.rendering.multisample", "Antialiasing", "medium", new AllowedValuesCheck(MultisampleLevel.getPropValues(), MultisampleLevel.getDescriptions()));
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(propx, ((this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.multisample"))).clientServerType(type), MigrationPolicy.MIGRATE);
        allowedValues = new AllowedValuesCheck(new String[]{"wireframe", "coarse", "normal", "fine"}, new String[]{"Wireframe", "Coarse", "Normal[usual]", "Fine"});
        // Read by getRenderLevel, which matches it case-insensitively against RenderLevel names
        // and falls back to NORMAL.
        propx = new StringProperty("graphics.rendering.detail", "Detail", "normal", allowedValues);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        // clientServerType is set twice with the same value; affectsGraphics marks the entry.
        this.registerPreference(propx, this.defaultPreferenceInfo().clientServerType(type).systemProperty("cs.renderingdetail").clientServerType(type).affectsGraphics(), MigrationPolicy.MIGRATE);
        bprop = new BooleanProp("graphics.rendering.msaafortransparency", "Enable_antialiasing_for_on_screen_transparency_effects", false);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(bprop, this.defaultPreferenceInfo().systemProperty("cs.msaafortransparency").clientServerType(type), MigrationPolicy.MIGRATE);
        bprop = new BooleanProp("graphics.rendering.logo", "Show_logo_on_canvas", true);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(bprop, this.defaultPreferenceInfo().systemProperty("cs.logo").clientServerType(type), MigrationPolicy.MIGRATE);
        filePropert = new FileProp("graphics.rendering.logofile", "Logo_file", "", "Logo_file", PropAnnotationInfo.BrowseOperation.OPEN, new FlFileTypes.Type[]{FlFileTypes.Type.ALL_IMAGES, FlFileTypes.Type.PNG, FlFileTypes.Type.JPEG, FlFileTypes.Type.GIF, FlFileTypes.Type.BMP});
        filePropert.annotate().withWidgetSize(IAnnotation.WidgetSize.XLARGE);
        filePropert.enableBrowseButton();
        this.registerPreference(filePropert, this.defaultPreferenceInfo().systemProperty("cs.canvaslogo").clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        bprop = new BooleanProp("graphics.rendering.mousecoordinates", "Show_mouse_coordinates_when_drawing", true);
        // Hidden for the JAVADESKTOP client type.
        PreferenceInfo mouseInfo = this.defaultPreferenceInfo().systemProperty("cs.mouseCoordinates");
        if ("JAVADESKTOP".equals(SystemUtil.getClientType())) {
            mouseInfo.hide();
        }

        this.registerPreference(bprop, mouseInfo.applyImmediately(), MigrationPolicy.MIGRATE);
        // The three labels reuse one resource key with x, y or z as argument.
        this.registerPreference(new StringProperty("graphics.camera.verticalaxis", "Vertical_axis", "zaxis", new AllowedValuesCheck(new String[]{"xaxis", "yaxis", "zaxis"}, new String[]{"X-axis#x", "X-axis#y", "X-axis#z"})), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("graphics.camera.up", "Axis_points_upward", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Graphics precision allows 1 to 15 digits.
        rangeConstraint = new IntRangeConstraint(1, 15);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(new IntProperty2("graphics.precision.axisgraphplot", "Graph", 5, rangeConstraint), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        this.registerPreference(new IntProperty2("graphics.precision.axis2d", "2D_axes", 4, rangeConstraint), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        this.registerPreference(new IntProperty2("graphics.precision.grid3d", "3D_axes", 3, rangeConstraint), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        this.registerPreference(new IntProperty2("graphics.precision.legend", "Color_legend", 3, rangeConstraint), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);

        pref = new AllowedValuesCheck(new String[]{"small", "large"}, new String[]{"Small", "Large"});
        this.registerPreference(new StringProperty("graphicstoolbars.size.iconsize", "Icon_size", "small", pref), this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);

        // Setting for all toolbar groups at once: a single style, or custom to set each group
        // separately.
        String TOOLBARDIR = "graphicstoolbars.group.";
        String val = "normal";
        String[] dom1 = new String[]{"hidden", "compact", val, "wide", "custom"};
        String[] dom2 = new String[]{"Hidden[toolbar_group]", "Compact[toolbar_group]", "Normal[usual]", "Wide[toolbar_group]", "User_defined[toolbar_group]"};
        PropertyGroup allGroupsProp = new PropertyGroup(TOOLBARDIR + "all", "All_groups[toolbar_groups]", "normal", dom1, dom2);
        this.registerPreference(allGroupsProp, this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);
        // Each entry: group name, label, icon file
        String[][] toolbarGroups = new String[][]{{"zoom", "Zoom", "zoomin.png"}, {"workplane", "Work_plane", "workplane.png"}, {"loadview", "Go_to_view", "view3d.png"}, {"rotate", "Rotate", "rollcw.png"}, {"geomlevel", "Geometric_entity_level", "selectdomains_3d.png"}, {"sketchselect", "Select_in_sketch", "geom_sketch.png"}, {"boxselect", "Select_box", "selectbox_2d.png"}, {"boxdeselect", "Deselect_box", "deselectbox_2d.png"}, {"selection", "Selection", "selectall.png"}, {"hide", "Hide", "select_and_hide.png"}, {"clipping", "Clipping", "clipping_active.png"}, {"view", "View", "show_grid.png"}, {"color", "Color", "view_colors.png"}, {"image", "Image", "image_snapshot.png"}, {"diagram", "Diagram", "show_diagram_labels.png"}};
        // The per-group choices omit custom.
        allowedValues = new AllowedValuesCheck(new String[]{"hidden", "compact", val, "wide"}, new String[]{"Hidden[toolbar_group]", "Compact[toolbar_group]", "Normal[usual]", "Wide[toolbar_group]"});

        // Each of the fifteen groups becomes a string property under the key custom of the
        // all-groups selector, drawn with its icon; the diagram group is marked hidden.
        for (int groupIndex = 0; groupIndex < toolbarGroups.length; ++groupIndex) {
            final String[] entry = toolbarGroups[groupIndex];
            StringProperty groupProp = new StringProperty(TOOLBARDIR + entry[0], entry[1], "normal", allowedValues);
            groupProp.annotate().withWidgetType(IAnnotation.WidgetType.PRE_IMAGE);
            // entry is final so the anonymous icon supplier can return its third element, the icon
            // file.
            groupProp.annotate().withSpacerInfo(new PropAnnotationInfo.LabelledIcon() {
                @Override
                public String getIconName() {
                    return entry[2];
                }

                @Override
                public ParamSpec getParamSpec() {
                    return null;
                }
            });
            if ("diagram".equals(entry[0])) {
                groupProp.annotate().markHidden();
            }

            this.registerPreferenceForKey("custom", groupProp, allGroupsProp, this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);
        }

        // A button row under custom; SimpleAction supplies the action label.
        prop = new StringProperty(TOOLBARDIR + "button", "#", val, allowedValues);
        prop.annotate().withWidgetType(IAnnotation.WidgetType.BUTTON).setHelpText("prefs_graphics_toolbars_set_all");
        prop.addSideEffect(new SimpleAction("Set_all[toolbar_groups]..."));
        this.registerPreferenceForKey("custom", prop, allGroupsProp, this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);
        // Hidden global switch; the two entries below cover new and loaded models.
        this.registerPreference(new BooleanProp("results.autoplot.disablealways", "Disable for all models", false), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("results.autoplot.newmodel", "Disable_for_new_models", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("results.autoplot.openmodel", "Disable_for_models_loaded_from_file_override_saved", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("results.datasets.addonlyforsolvedcomponents", "Add_datasets_only_for_components_solved_for", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        // Plot resolution. MeshRefinementProperty supplies the allowed values, and the refinement
        // integer below belongs to the key custom.
        key = "results.plot.resolution";
        MeshRefinementProperty dchoices = new MeshRefinementProperty();
        PropertyGroup igsectob = new PropertyGroup(key, "Resolution", "normal", dchoices);
        this.registerPreference(igsectob, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("custom", new IntProperty2("results.plot.customresolution", "Element_refinement", 1), igsectob, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        // Table limits must be at least 0.
        this.registerPreference(new IntProperty2("results.table.buffersize", "Default_maximum_number_of_rows", 10000, new MinIntConstraint(0)), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        this.registerPreference(new IntProperty2("results.table.matrixsize", "Maximum_filled_matrix_size", 100, new MinIntConstraint(0)), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        rangeConstraint = new IntRangeConstraint(1, 15);
        iprop = new IntProperty2("results.table.precision", "Display_precision", 5, rangeConstraint);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(iprop, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("results.convergence.convergenceplot", "Generate_convergence_plots", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new IntProperty2("results.convergence.convergencesize", "Convergence_plot_buffer_size_(steps_per_plot)", 10000, new MinIntConstraint(0)), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // The codec choice exists only on full Windows clients: not thin, not a service, not
        // library-less, and with neither cs.initcad nor cs.clientonly set. Elsewhere
        // results.animation.avicodec is never registered, and getPreference on it throws
        // FlException unless the name is controlled.
        if (!SystemUtil.isThinClient() && SystemUtil.isWindowsClient() && System.getProperty("cs.initcad") == null && !SystemUtil.isService() && System.getProperty("cs.clientonly") == null && !SystemUtil.isLibLessApplication()) {
            key = "results.animation.avicodec";
            if (SystemUtil.isDotNet()) {
                // On .NET the validator reads the codec list through this instance's property set.
                this.registerPreference(new StringProperty(key, "Codec", "", new AviCodecChoiceValidator(this.getPreferencePropSetInternal(), key)), this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
            } else {
                try {
                    // Native path: the codec names are made unique and the first becomes the
                    // default. An empty list makes aracodecs[0] throw, and any failure of the
                    // native call lands in the catch, which logs a warning and leaves the
                    // preference unregistered.
                    AnimatorUtilJNI aniu = new AnimatorUtilJNI();
                    String[] aracodecs = aniu.getAVICompressors();
                    uniquifyNames(aracodecs);
                    // Labels are the codec names with # prepended.
                    this.registerPreference(new StringProperty(key, "Codec", aracodecs[0], new AllowedValuesCheck(aracodecs, FlStringUtil.prepend("#", aracodecs))), this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
                } catch (Throwable e) {
                    CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING, "Could not find available codecs.");
                }
            }
        }

        // The report templates folder is created on every registration, including the throwaway
        // default set that getPreferenceProperties builds.
        String templatesDir = SystemUtil.getClientSettingsDir() + SystemUtil.getClientFileSeparator() + "reporttemplates";
        FileManagerUtil.createDirectory(templatesDir, FileScope.DEFAULT);
        // Default is the path of that templates folder.
        FileProp ofilePropert = new FileProp("reports.general.usertemplatesdirectory", "User_templates_directory[report]", templatesDir, "User_templates_directory[report]", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        ofilePropert.enableBrowseButton();
        ofilePropert.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
        this.registerPreference(ofilePropert, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        FileProp fileProp = new FileProp("reports.report.defaultdirectory", "Report_directory", "", "Report_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        fileProp.enableBrowseButton();
        fileProp.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
        this.registerPreference(fileProp, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        // Hidden report folder, separate from the visible default directory above.
        FileProp filePropert3 = new FileProp("reports.report.directory", "#Report directory", "", "#Report directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        this.registerPreference(filePropert3, this.defaultPreferenceInfo().hide().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("reports.report.alwaysask", "#Always ask for filename", false), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new StringProperty("reports.report.format", "#Report format", "html"), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        FileProp filePropert5 = new FileProp("reports.report.reportstyle", "Default_report_stylesheet_file", "", "Default_report_stylesheet_file", PropAnnotationInfo.BrowseOperation.OPEN, new FlFileTypes.Type[]{FlFileTypes.Type.STYLESHEET});
        filePropert5.enableBrowseButton();
        this.registerPreference(filePropert5, this.defaultPreferenceInfo().systemProperty("cs.defaultreportstyle").clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        FileProp filePropert6 = new FileProp("reports.report.reporttemplate", "Default_Microsoft_Word_template_file", "", "Default_report_template_file", PropAnnotationInfo.BrowseOperation.OPEN, new FlFileTypes.Type[]{FlFileTypes.Type.WORD_TEMPLATE, FlFileTypes.Type.WORD_DOCUMENT});
        filePropert6.enableBrowseButton();
        this.registerPreference(filePropert6, this.defaultPreferenceInfo().systemProperty("cs.defaultreporttemplate").clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        FileProp filePropert7 = new FileProp("reports.report.logo", "Logo_file", "", "Logo_file", PropAnnotationInfo.BrowseOperation.OPEN, new FlFileTypes.Type[]{FlFileTypes.Type.ALL_IMAGES, FlFileTypes.Type.PNG, FlFileTypes.Type.JPEG, FlFileTypes.Type.GIF, FlFileTypes.Type.BMP});
        filePropert7.enableBrowseButton();
        this.registerPreference(filePropert7, this.defaultPreferenceInfo().systemProperty("cs.defaultlogo").clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new StringProperty("reports.report.company", "Company", ""), this.defaultPreferenceInfo().systemProperty("cs.defaultcompany").clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        // Five size names with matching labels.
        allowedValues = new AllowedValuesCheck(new String[]{"xsmall", "small", "medium", "large", "xlarge"}, new String[]{"Extra_small", "Small", "Medium[size]", "Large", "Extra_large"});
        this.registerPreference(new StringProperty("reports.report.imagesize", "Default_image_size", "medium", allowedValues), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        allowedValues = new AllowedValuesCheck(new String[]{"png", "jpeg", "bmp"}, new String[]{"#PNG", "#JPEG", "#BMP"});
        this.registerPreference(new StringProperty("reports.report.imagetype", "Default_image_type", "png", allowedValues), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        // DPI values are strings so they can be checked as allowed values.
        allowedValues = new AllowedValuesCheck(new String[]{"300", "600", "1200"}, new String[]{"N_DPI[dots_per_inch]#300", "N_DPI[dots_per_inch]#600", "N_DPI[dots_per_inch]#1200"});
        this.registerPreference(new StringProperty("reports.report.imageresolution", "Default_image_resolution", "300", allowedValues), this.defaultPreferenceInfo().hide().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        allowedValues = new AllowedValuesCheck(new String[]{"screen", "print"}, new String[]{"Screen[monitor]", "Printing"});
        this.registerPreference(new StringProperty("reports.report.htmlquality", "Optimize_HTML_reports_for", "print", allowedValues), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("reports.report.dirtytoc", "Prompt_for_update_of_table-of-contents_in_Microsoft_Word", false), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        FileProp filePropert8 = new FileProp("reports.presentation.defaultdirectory", "Presentation_directory", "", "Presentation_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        filePropert8.enableBrowseButton();
        filePropert8.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
        this.registerPreference(filePropert8, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        FileProp filePropert9 = new FileProp("reports.presentation.directory", "#Presentation directory", "", "#Presentation directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        filePropert9.enableBrowseButton();
        this.registerPreference(filePropert9, this.defaultPreferenceInfo().hide().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("reports.presentation.alwaysask", "#Always ask for filename", false), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        // isValid rejects a template the checker refuses. When the main instance stores the same
        // path, compared after standardizing both, that preference is cleared; this property is
        // cleared too and the FlException is rethrown. Empty paths and paths that do not exist
        // skip the check and go straight to the base validation.
        FileProp filePropert10 = new FileProp("reports.presentation.template", "Default_Microsoft_PowerPoint_template_file", "", "Default_presentation_template_file", PropAnnotationInfo.BrowseOperation.OPEN, new FlFileTypes.Type[]{FlFileTypes.Type.POWERPOINT_TEMPLATE, FlFileTypes.Type.POWERPOINT_PRESENTATION}) {
            @Override
            public boolean isValid() {
                String path = this.getString().trim();
                if (!path.isEmpty() && FileManagerUtil.exists(path, FileScope.DEFAULT)) {
                    try {
                        PresentationTemplateChecker.getInstance().checkTemplateIsValidElseThrow(path);
                    } catch (FlException e) {
                        if (SystemUtil.standardizeClientPath(path).equals(SystemUtil.standardizeClientPath(Preferences.getInstance().getPreference("reports.presentation.template")))) {
                            Preferences.getInstance().setPreference("reports.presentation.template", "");
                        }

                        this.set("");
                        throw e;
                    }
                }

                return super.isValid();
            }
        };
        filePropert10.enableBrowseButton();
        this.registerPreference(filePropert10, this.defaultPreferenceInfo().systemProperty("cs.defaultpresentationtemplate").clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("reports.presentation.titleslidelayout", "#Title slide layout", ""), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("reports.presentation.titleandcontentlayout", "#Title and content slide layout", ""), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("reports.presentation.sectionheaderlayout", "#Section header slide layout", ""), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("reports.presentation.twoobjlayout", "#Two content slide layout", ""), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("reports.presentation.company", "Company", ""), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        allowedValues = new AllowedValuesCheck(new String[]{"xsmall", "small", "medium", "large", "xlarge"}, new String[]{"Extra_small", "Small", "Medium[size]", "Large", "Extra_large"});
        this.registerPreference(new StringProperty("reports.presentation.imagesize", "Default_image_size", "medium", allowedValues), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        allowedValues = new AllowedValuesCheck(new String[]{"png", "jpeg"}, new String[]{"#PNG", "#JPEG"});
        this.registerPreference(new StringProperty("reports.presentation.imagetype", "Default_image_type", "png", allowedValues), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("reports.presentation.linkimages", "Include_image_link_information_for_the_ZENTARIA_addin_for_PowerPoint", true), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        // Slide limit 20 to 1000, default 200.
        rangeConstraint = new IntRangeConstraint(20, 1000);
        this.registerPreference(new IntProperty2("reports.presentation.maxslides", "Maximum_number_of_slides[in_presentation]", 200, rangeConstraint), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("graphics.image.softwareimageexport", "Use_software_rendering_for_image_export", false), this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.softwareimageexport").clientServerType(SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED), MigrationPolicy.RESET_TO_DEFAULT);
        // Builds graphics.selections.selectboxtype and graphics.selections.deselectboxtype.
        String[] boxTypes = new String[]{"select", "deselect"};

        for (int boxIndex = 0; boxIndex < boxTypes.length; ++boxIndex) {
            key = boxTypes[boxIndex];
            StringProperty boxTypeProp = new StringProperty("graphics.selections." + key + "boxtype", "Entity_inside", "inside", new AllowedValuesCheck(new String[]{"inside", "intersect"}, new String[]{"Entity_inside", "Entity_intersects"}));
            this.registerPreference(boxTypeProp, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
        }

        // Keep-enabled flags for the zoom, select and deselect boxes.
        String[] keepEnabledBoxes = new String[]{"zoom", "select", "deselect"};

        for (int boxIndex = 0; boxIndex < keepEnabledBoxes.length; ++boxIndex) {
            key = keepEnabledBoxes[boxIndex];
            this.registerPreference(new BooleanProp("graphics.selections." + key + "boxkeepenabled", "Keep_enabled_after_use", false), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        }

        this.registerPreference(new BooleanProp("graphics.fonts.usesystem", "Load_system_fonts", true), this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.systemfonts"), MigrationPolicy.MIGRATE_LOCAL);
        key = "graphics.font.family";
        // FontNameProp checks names against this instance's property set.
        FontNameProp nprop1 = new FontNameProp(this.getPreferencePropSetInternal(), key);
        StringProperty sprop1 = new StringProperty(key, "Family", "default", nprop1);
        this.registerPreference(sprop1, this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Font size accepts the word default or an integer from 1 to 1000. A composite holds the
        // string with DefaultSizeCheck and an int member with the same name, plus a fixed pt unit.
        // getFontSize turns default, or anything that is not an integer, into -1.
        DefaultSizeCheck mychecker = new DefaultSizeCheck();
        sprop1 = new StringProperty("graphics.font.size", "Size", "default", mychecker);
        IntBoundsConstraint icheck = new IntBoundsConstraint(1, 1000);
        IntProperty2 iprop1 = new IntProperty2("graphics.font.size", "Size", 9, icheck);
        CompositeCheck2 comp = new CompositeCheck2();
        comp.add(new FixedUnitCheck(null, null, "pt"));
        CompositeProperty cpl = new CompositeProperty(sprop1, comp);
        cpl.addMember(iprop1);
        cpl.annotate().withWidgetType(IAnnotation.WidgetType.COMBO_EDITABLE);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.DOT_NET_CLIENT : PreferenceInfo.ClientServerType.CLIENT;
        this.registerPreference(cpl, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.RESET_TO_DEFAULT);
        BooleanProp autoRotationProp = new BooleanProp("graphicsinteraction.rotation.auto", "Auto[rotation_center]", true);
        BooleanProp manualRotationProp = new BooleanProp("graphicsinteraction.rotation.manual", "Manual[rotation_center]", true);
        this.registerPreference(autoRotationProp, this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(manualRotationProp, this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        key = "graphicsinteraction.rotation.visibility";
        defvalue = "hide";
        choi = new AllowedValuesCheck(new String[]{"show", "showonaction", "hide"}, new String[]{"Always_show", "Show_only_on_mouse_action", "Always_hide"});
        StringProperty visibilityProp = new StringProperty(key, "Visibility", defvalue, choi);
        this.registerPreference(visibilityProp, this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        // Registered only on Windows clients, matching the mouse section that is added only there.
        if (SystemUtil.isWindowsClient()) {
            this.registerPreference(new BooleanProp("graphicsinteraction.mouse.3dmouse", "3Dconnexion_space_mouse", false), this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.3dmouse"), MigrationPolicy.RESET_TO_DEFAULT);
        }

        this.registerPreference(new BooleanProp("graphicsinteraction.selections.keyboard", "Require_click_in_Graphics_window_to_activate_hovering", false), this.defaultPreferenceInfo().requiresRestart().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
        // 0 to 180 degrees; each property gets its own composite check object.
        CompositeCheck2 angleCheck = new CompositeCheck2();
        angleCheck.add(new RangeValidator2(0.0D, 180.0D));
        angleCheck.add(new FixedUnitCheck(null, null, "deg"));
        this.registerPreference(new RealProperty("graphicsinteraction.selections.groupcontangangletol", "Group_by_continuous_tangent_tolerance", 5.0D, angleCheck), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        angleCheck = new CompositeCheck2();
        angleCheck.add(new RangeValidator2(0.0D, 180.0D));
        angleCheck.add(new FixedUnitCheck(null, null, "deg"));
        this.registerPreference(new RealProperty("graphicsinteraction.clip.rotationsnapangle", "Snap_angle", 5.0D, angleCheck), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Primary hover effect, defaulting to the first choice.
        String groupv = "graphicsinteraction.hovering.primaryhovereffecttype";
        defvalue = "default";
        choices = new String[]{defvalue, "lightweight", "sparse", "ultrasparse"};
        deslabels = new String[]{"Full_glow_effect", "Only_glow_lines", "No_glow", "Only_lines"};
        this.registerPreference(new PropertyGroup(groupv, "Primary_hover_effect_type", choices[0], choices, deslabels), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("graphicsinteraction.hovering.showhoverinformation", "Show_information_on_hover", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerRecentFilePreferences();
        // On macOS the default folder is Documents under the home folder; elsewhere it is the
        // JVM's working directory.
        defvalue = SystemUtil.isMacOSXClient() ? System.getProperty("user.home") + "/Documents" : System.getProperty("user.dir");
        this.registerPreference(new StringProperty("file.defaultlocations.all", "All", defvalue), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE_LOCAL);
        // Connection settings, hidden and using the MIGRATE_LOCAL policy; port defaults are given
        // as strings.
        this.registerPreference(new StringProperty("clientserver.connect.server", "Server", "localhost"), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new IntProperty2("clientserver.connect.porttype", "Port type", "0"), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new IntProperty2("clientserver.connect.port", "Port", Integer.toString(2036)), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new IntProperty2("clientserver.connect.unencryptedport", "Unencrypted port", Integer.toString(2036)), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new IntProperty2("clientserver.connect.encryptedport", "Encrypted port", Integer.toString(2037)), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new BooleanProp("clientserver.connect.encryption", "Encryption", false), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new StringProperty("clientserver.connect.model", "Model", "Model"), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        // The same three choices serve exit and disconnect, each with its own check object.
        choi = new AllowedValuesCheck(new String[]{"ask", "leave", "shutdown"}, new String[]{"Ask", "Leave_server_running", "Shut_down_server"});
        this.registerPreference(new StringProperty("clientserver.disconnect.defaultactiononexit", "When_exiting_the_ZENTARIA_Multiphysics_client", "ask", choi), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        choi = new AllowedValuesCheck(new String[]{"ask", "leave", "shutdown"}, new String[]{"Ask", "Leave_server_running", "Shut_down_server"});
        this.registerPreference(new StringProperty("clientserver.disconnect.defaultactionondisconnect", "When_disconnecting_from_a_server", "ask", choi), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Cluster and remote add their own categories here, so they come after colorthemes in
        // category order. The cluster processor preferences further down need the processor
        // section that registerClusterPreferences adds.
        this.registerClusterPreferences();
        this.registerRemotePreferences();
        this.registerPreference(new StringArrayProperty("materiallibraries.libraries.userlibraries", "User_libraries", new String[0]), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringArrayProperty("materiallibraries.libraries.recentmaterials", "Recent_materials", new String[0]), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringArrayProperty("modelwizard.wizard.recentlyused", "Latest_used", new String[0]), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        // Desktop theme. Its side effect reapplies the syntax colors and is attached only outside
        // the default set.
        key = "colorthemes.colorthemes.desktoptheme";
        allowedValues = new AllowedValuesCheck(ColorThemeRegistry.themeNames, ColorThemeRegistry.themeLabels);
        StringProperty themeProp = new StringProperty(key, "Desktop_color_theme", CsColorTheme.DEFAULT_THEME_NAME, allowedValues);
        if (!this.isDefaultSet) {
            themeProp.addSideEffect(this.propertyListener);
        }

        this.registerPreference(themeProp, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        key = "colorthemes.colorthemes.graphicstheme";
        // Graphics theme: inherit, or any graphics theme that ColorThemeValidator accepts; uses
        // the reset policy.
        CompositeCheck2 cccheck = new CompositeCheck2(new AllowedValuesCheck(new String[]{"inherit"}, new String[]{"Same_as_desktop_color_theme"}), new ColorThemeValidator(this.getPreferencePropSetInternal(), key, ColorThemeCategory.GRAPHICS));
        this.registerPreference(new StringProperty(key, "Graphics_color_theme", "inherit", cccheck), this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        key = "colorthemes.colorthemes.exporttheme";
        // Export theme: defaults to the standard theme name but also accepts inherit.
        cccheck = new CompositeCheck2(new AllowedValuesCheck(new String[]{"inherit"}, new String[]{"Same_as_graphics_color_theme"}), new ColorThemeValidator(this.getPreferencePropSetInternal(), key, ColorThemeCategory.EXPORT));
        this.registerPreference(new StringProperty(key, "Image_export_color_theme", CsColorTheme.DEFAULT_THEME_NAME, cccheck), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Registers the builder, editor and syntax preferences, and calls applySyntaxTheme once
        // those keys exist.
        this.registerDefaultPreferences2();
        this.registerPreference(new StringProperty("physicsbuilder.documentation.plugin.prefix", "Namespace", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("physicsbuilder.documentation.plugin.vendor", "Vendor", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringProperty("physicsbuilder.documentation.plugin.version", "Version", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringProperty("physicsbuilder.documentation.html.directory", "HTML_output_directory", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("physicsbuilder.documentation.docx.directory", "Word_output_directory", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("physicsbuilder.documentation.plugin.directory", "Help_output_directory", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        // Parametric sweep: keep the last or all solutions. The save switch belongs to last and
        // the file name to the switch's on value, giving the tree keepsol, save, filename.
        igsectob = new PropertyGroup("memoryconservation.parametric.keepsol", "Keep_solutions", "all", new String[]{"last", "all"}, new String[]{"Only_last", "All"});
        BooleanOnOffProperty boop = new BooleanOnOffProperty("memoryconservation.parametric.save", "Save_each_solution_as_model_file", BooleanProp.OnOff.off.toString());
        // Same expression as defaultDirectory(): Documents on Windows when SystemUtil knows it,
        // else the home folder.
        String modelPath = SystemUtil.isWindows ? (SystemUtil.getMyDocuments() != null ? SystemUtil.getMyDocuments() : SystemUtil.getUserHome()) : SystemUtil.getUserHome();
        // Default file is param.mph in that folder.
        FileProp rprop = new FileProp("memoryconservation.parametric.filename", "Filename", modelPath + File.separator + "param.mph", "Save_location", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.MPH});
        rprop.enableBrowseButton();
        this.registerPreference(igsectob, this.defaultPreferenceInfo().systemProperty("cs.paramkeepsol"), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("last", boop, igsectob, this.defaultPreferenceInfo().systemProperty("cs.paramsave"), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", rprop, boop, this.defaultPreferenceInfo().systemProperty("cs.paramsavefilename"), MigrationPolicy.MIGRATE_PATH);
        MinIntConstraint coresCheck = new MinIntConstraint(1);
        // Defaults to cs.np when given, else 1. The supplementary property file cannot supply
        // cs.np, because loadSupplementaryPropertyFile refuses it.
        String mycores = System.getProperty("cs.np");
        if (mycores == null) {
            mycores = "1";
        }

        // Integer built from a string, at least 1.
        iprop1 = new IntProperty2("cluster.processor.numberofprocessors", "Number_of_cores", mycores, coresCheck);
        bp = new BooleanProp("cluster.processor.numberofprocessorsactive", "Number_of_cores", false);
        bp.annotate().bindBoolean(iprop1, bp, null);
        this.registerPreference(iprop1, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().systemProperty("cs.np"), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(bp, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().setHelpUrl("Number_of_cores").systemProperty("cs.npmanual"), MigrationPolicy.MIGRATE_LOCAL);
        MinIntConstraint socketsCheck = new MinIntConstraint(1);
        String mysockets = System.getProperty("cs.numasets");
        if (mysockets == null) {
            mysockets = "1";
        }

        iprop1 = new IntProperty2("cluster.processor.numberofsockets", "Number_of_sockets", mysockets, socketsCheck);
        bp = new BooleanProp("cluster.processor.numberofsocketsactive", "Number_of_sockets", false);
        bp.annotate().bindBoolean(iprop1, bp, null);
        pia = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().systemProperty("cs.numasets");
        // Socket settings are hidden on macOS, for both the value and its active flag.
        if (SystemUtil.isMacOSX) {
            pia.hide();
        }

        this.registerPreference(iprop1, pia, MigrationPolicy.MIGRATE_LOCAL);
        pia = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().setHelpUrl("Number_of_sockets").systemProperty("cs.numasetsmanual");
        if (SystemUtil.isMacOSX) {
            pia.hide();
        }

        this.registerPreference(bp, pia, MigrationPolicy.MIGRATE_LOCAL);
        AllowedValuesCheck choi2 = new AllowedValuesCheck(new String[]{"native", "scalable"}, new String[]{"Native", "Optimized_for_multicore"});

        // Allocator defaults to cs.alloc, else native; cs.alloc is also refused from the
        // supplementary file.
        String myalloc = System.getProperty("cs.alloc");
        if (myalloc == null) {
            myalloc = "native";
        }

        StringProperty sprop4 = new StringProperty("cluster.processor.alloc", "Memory_allocator", myalloc, choi2);
        bp = new BooleanProp("cluster.processor.allocactive", "Memory_allocator", false);
        bp.annotate().bindBoolean(sprop4, bp, null);
        this.registerPreference(sprop4, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().systemProperty("cs.alloc"), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(bp, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().setHelpUrl("Memory_allocator").systemProperty("cs.allocmanual"), MigrationPolicy.MIGRATE_LOCAL);
        choi = new AllowedValuesCheck(new String[]{"off", "matrix", "vector", "all"}, new String[]{"Off", "Matrix", "Vector", "All"});
        // Computed default: off below 8 cores and all from 8 up, while clusters always use all.
        // For example, cs.np=4 gives off and cs.np=16 gives all. A cs.np that is not an integer
        // makes parseInt throw during registration.
        defvalue = Integer.parseInt(mycores) < 8 ? "off" : "all";
        String reqvalue = SystemUtil.isCluster() ? "all" : defvalue;
        StringProperty sp = new StringProperty("cluster.processor.memoptassem", "Memory_scalability_optimization_for_assembling", reqvalue, choi);
        BooleanProp bopa = new BooleanProp("cluster.processor.memoptassemactive", "Memory_scalability_optimization_for_assembling", false);
        // Turning the manual setting off restores the computed default
        bopa.addSideEffect(activeProp -> {
            // reqvalue is captured, so switching the flag off restores the default computed at
            // registration, even if cs.np changes later.
            if (!activeProp.getBoolean()) {
                setPreference("cluster.processor.memoptassem", reqvalue);
            }
        });
        PreferenceInfo ppinf = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER);
        PreferenceInfo ppinf2 = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER);
        // A cs.memoptassem launch value hides and disables the editable pair and adds a read-only
        // override pair that shows that value. Without it, the active flag is bound to the
        // setting.
        if (System.getProperty("cs.memoptassem") != null) {
            sp.annotate().withSpanInfo((PropAnnotationInfo.DisabledPredicate) () -> true).markHidden();
            bopa.annotate().withSpanInfo((PropAnnotationInfo.DisabledPredicate) () -> true).markHidden();
            String overrideValue = System.getProperty("cs.memoptassem");
            StringProperty overrideProp = new StringProperty("cluster.processor.memoptassemoverride", "Memory_scalability_optimization_for_assembling", overrideValue, choi);
            BooleanProp overrideActiveProp = new BooleanProp("cluster.processor.memoptassemoverrideactive", "Memory_scalability_optimization_for_assembling", true);
            PreferenceInfo overrideInfo = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).setReadOnly();
            PreferenceInfo overrideActiveInfo = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).setReadOnly();
            overrideProp.annotate().withSpanInfo((PropAnnotationInfo.DisabledPredicate) () -> true);
            overrideActiveProp.annotate().withSpanInfo((PropAnnotationInfo.DisabledPredicate) () -> true);
            this.registerPreference(overrideProp, overrideInfo, MigrationPolicy.MIGRATE);
            this.registerPreference(overrideActiveProp, overrideActiveInfo, MigrationPolicy.MIGRATE);
        } else {
            bopa.annotate().bindBoolean(sp, bopa, null);
        }

        // Both branches end here: the editable pair is registered either way.
        this.registerPreference(sp, ppinf, MigrationPolicy.MIGRATE);
        this.registerPreference(bopa, ppinf2, MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("updates.update.check", "Check_for_updates_at_launch", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Update destinations: current directories or custom; the three folders below belong to
        // custom.
        PropertyGroup zg = new PropertyGroup("updates.models.destinations", "Destinations[directories]", "current", new AllowedValuesCheck(new String[]{"current", "custom"}, new String[]{"Current_directories", "Specify_custom_directories"}));
        this.registerPreference(zg, this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // The default comes from getLibraryRoot, which reads the root key and value arrays
        // registered earlier in this method. At this point those arrays hold their empty defaults,
        // so only a root from SystemUtil's property lookup gives a value.
        FileProp filePropert11 = new FileProp("updates.models.applicationsroot", "ZENTARIA_Application_Libraries_root_directory", this.getLibraryRoot("applications"), "Specify_ZENTARIA_Application_Libraries_root_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        // Registered before the browse button and widget size are set; those calls change the same
        // object afterwards.
        this.registerPreferenceForKey("custom", filePropert11, zg, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        filePropert11.enableBrowseButton();
        filePropert11.annotate().withWidgetSize(IAnnotation.WidgetSize.XLARGE);
        filePropert = new FileProp("updates.models.docroot", "Documentation_root_directory", "", "Specify_documentation_root_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        this.registerPreferenceForKey("custom", filePropert, zg, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        filePropert.enableBrowseButton();
        filePropert.annotate().withWidgetSize(IAnnotation.WidgetSize.XLARGE);
        fileProp = new FileProp("updates.models.partsroot", "ZENTARIA_Part_Libraries_root_directory", this.getLibraryRoot("parts"), "Specify_ZENTARIA_Part_Libraries_root_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        this.registerPreferenceForKey("custom", fileProp, zg, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        fileProp.enableBrowseButton();
        fileProp.annotate().withWidgetSize(IAnnotation.WidgetSize.XLARGE);
        // Security enforcement on/off; the permission flags below are its on children, each tied
        // to its own cs.* system property.
        PropertyGroup igs = new PropertyGroup("security.external.enable", "Enforce_security_restrictions", "on", OnOffChoicesSingleton.getInstance());
        this.registerPreference(igs, this.defaultPreferenceInfo().systemProperty("cs.enablesecurity").clientServerType(PreferenceInfo.ClientServerType.SERVER).skipExport(), MigrationPolicy.MIGRATE);
        bp = new BooleanProp("security.external.propertypermission", "Allow_access_to_system_properties", false);
        this.registerPreferenceForKey("on", bp, igs, this.defaultPreferenceInfo().systemProperty("cs.propertypermission").clientServerType(PreferenceInfo.ClientServerType.SERVER).skipExport(), MigrationPolicy.MIGRATE);
        bp = new BooleanProp("security.external.runtimepermission", "Allow_changes_to_the_runtime_system", false);
        this.registerPreferenceForKey("on", bp, igs, this.defaultPreferenceInfo().systemProperty("cs.runtimepermission").clientServerType(PreferenceInfo.ClientServerType.SERVER).skipExport(), MigrationPolicy.MIGRATE);
        sprop1 = new StringProperty("security.external.filepermission", "File_system_access", "limited", new AllowedValuesCheck(new String[]{"limited", "full"}, new String[]{"Temporary_and_application_files", "All_files"}));
        this.registerPreferenceForKey("on", sprop1, igs, this.defaultPreferenceInfo().systemProperty("cs.filepermission").clientServerType(PreferenceInfo.ClientServerType.SERVER).skipExport(), MigrationPolicy.MIGRATE);
        bp = new BooleanProp("security.external.socketpermission", "Allow_access_to_network_sockets", false);
        this.registerPreferenceForKey("on", bp, igs, this.defaultPreferenceInfo().systemProperty("cs.socketpermission").clientServerType(PreferenceInfo.ClientServerType.SERVER).skipExport(), MigrationPolicy.MIGRATE);
        bp = new BooleanProp("security.external.netpermission", "Allow_control_of_the_network_authentication_method", false);
        this.registerPreferenceForKey("on", bp, igs, this.defaultPreferenceInfo().systemProperty("cs.netpermission").clientServerType(PreferenceInfo.ClientServerType.SERVER).skipExport(), MigrationPolicy.MIGRATE);
        bp = new BooleanProp("security.external.reflectpermission", "Allow_access_to_classes_through_reflection", false);
        this.registerPreferenceForKey("on", bp, igs, this.defaultPreferenceInfo().systemProperty("cs.reflectpermission").clientServerType(PreferenceInfo.ClientServerType.SERVER).skipExport(), MigrationPolicy.MIGRATE);
        bp = new BooleanProp("security.external.securitypermission", "Allow_access_to_runtime_security_settings", false);
        this.registerPreferenceForKey("on", bp, igs, this.defaultPreferenceInfo().systemProperty("cs.securitypermission").clientServerType(PreferenceInfo.ClientServerType.SERVER).skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("security.zentaria.allowbatch", "Allow_batch_jobs", true), this.defaultPreferenceInfo().systemProperty("cs.allowbatch").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("security.zentaria.allowmethods", "Allow_running_methods", true), this.defaultPreferenceInfo().systemProperty("cs.allowmethods").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("security.zentaria.allowapplications", "Allow_running_applications", true), this.defaultPreferenceInfo().systemProperty("cs.allowapplications").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("security.zentaria.allowexternalprocess", "Allow_external_processes", false), this.defaultPreferenceInfo().systemProperty("cs.allowexternalprocess").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new StringProperty("security.zentaria.allowexternallibraries", "Allow_external_libraries", "off", new AllowedValuesCheck(new String[]{"off", "on", "ask"}, new String[]{"No", "Yes", "Ask"})), this.defaultPreferenceInfo().systemProperty("cs.allowexternallibraries").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.RESET_TO_DEFAULT);
        sprop1 = new StringProperty("security.zentaria.allowexternalmatlab", "Allow_external_MATLAB_functions", "off", new AllowedValuesCheck(new String[]{"off", "on", "ask"}, new String[]{"No", "Yes", "Ask"}));
        PreferenceInfo ppp = this.defaultPreferenceInfo().systemProperty("cs.allowexternalmatlab").clientServerType(PreferenceInfo.ClientServerType.SERVER);
        // Hidden and not exported when LicenseChecker reports that license type unavailable.
        if (!LicenseChecker.isLicenseAvailable(LicenseType.LLMATLAB)) {
            ppp.hide().skipExport();
        }

        this.registerPreference(sprop1, ppp, MigrationPolicy.RESET_TO_DEFAULT);
        sprop1 = new StringProperty("email.smtp.host", "Host", "");
        sprop1.annotate().withWidgetSize(IAnnotation.WidgetSize.XLARGE);
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emailhost").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // Port range 1 to 65535, default 25.
        rangeConstraint = new IntRangeConstraint(1, 65535);
        this.registerPreference(new IntProperty2("email.smtp.port", "Port", 25, rangeConstraint), this.defaultPreferenceInfo().systemProperty("cs.emailport").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        sprop1 = new StringProperty("email.smtp.security", "Connection_security", "none", new AllowedValuesCheck(new String[]{"none", "starttls", "tls"}, new String[]{"None", "#STARTTLS", "#TLS/SSL"}));
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emailsecurity").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        sprop1 = new StringProperty("email.smtp.user", "User", "");
        sprop1.annotate().withWidgetSize(IAnnotation.WidgetSize.XLARGE);
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emailuser").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        sprop1 = new StringProperty("email.smtp.password", "Password", "");
        sprop1.annotate().withWidgetSize(IAnnotation.WidgetSize.XLARGE);
        // Marked advanced and using the reset policy, unlike the other email settings. If
        // setAdvanced makes isAdvanced true, registration draws it with the password widget and
        // adds it to passwordNames.
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emailpassword").setAdvanced().clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.RESET_TO_DEFAULT);
        sprop1 = new StringProperty("email.settings.fromaddress", "From_address", "");
        sprop1.annotate().withWidgetSize(IAnnotation.WidgetSize.XLARGE);
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emailfromaddress").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        sprop1 = new StringProperty("email.settings.defaultto", "Default_to_address", "");
        sprop1.annotate().withWidgetSize(IAnnotation.WidgetSize.XLARGE);
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emaildefaultto").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // Runs after every preference exists, so RuntimePreferenceSetup can reach any of them.
        if (SystemUtil.isRuntimeMode()) {
            RuntimePreferenceSetup.applySecurityDefaults(this);
        }

    }

	/**
	 * Four recent-file slots plus a migration marker. The slots are hidden, per user, not
	 * exported, advanced and use MIGRATE_RECENT_FILE; the marker uses MIGRATE_FLAG.
	 */
	private void registerRecentFilePreferences() {
		registerPreference(new StringProperty("file.recent.file0", "Recent_file", ""), defaultPreferenceInfo().hidden().perUser().skipExport().advanced(), MigrationPolicy.MIGRATE_RECENT_FILE);
		registerPreference(new StringProperty("file.recent.file1", "Recent_file", ""), defaultPreferenceInfo().hidden().perUser().skipExport().advanced(), MigrationPolicy.MIGRATE_RECENT_FILE);
		registerPreference(new StringProperty("file.recent.file2", "Recent_file", ""), defaultPreferenceInfo().hidden().perUser().skipExport().advanced(), MigrationPolicy.MIGRATE_RECENT_FILE);
		registerPreference(new StringProperty("file.recent.file3", "Recent_file", ""), defaultPreferenceInfo().hidden().perUser().skipExport().advanced(), MigrationPolicy.MIGRATE_RECENT_FILE);
		// The marker defaults to true and, unlike the slots, is neither unexported nor advanced.
		registerPreference(new BooleanProp("file.recent.migr", "#Marker_for_migration", true),  defaultPreferenceInfo().hidden().perUser(), MigrationPolicy.MIGRATE_FLAG);
	}

	/**
	 * Called from registerDefaultPreferences after the modelmanager category and its sections
	 * exist.
	 */
	private void registerModelManagerPreferences() {
		// Enabling needs a restart; the entry is server-type and per user.
		registerPreference(new BooleanProp("modelmanager.settings.enablemodelmanager", "Enable_Model_Manager", true), 
				defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).perUser().requiresRestart(), MigrationPolicy.MIGRATE);
		// The SKIP policy is what getMigrationInformation reports for this name.
		registerPreference(new StringProperty("modelmanager.settings.defaultdatabase", "#Default database configuration identifier.", ""),  defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.SKIP);
	   
		// Default is the databases folder from ApplicationPaths.
		FileProp defaultDatabaseDir = new FileProp("modelmanager.localdatabases.defaultdir", "Databases_directory", ApplicationPaths.getInstance().getDatabasesDirectory(),
				"Select_databases_directory",
				PropAnnotationInfo.BrowseOperation.SAVE, FlFileTypes.Type.DIRECTORY);
		defaultDatabaseDir.isClipboardCopy().annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreference(defaultDatabaseDir, defaultPreferenceInfo().systemProperty("cs.modelmanager.localdatabases.defaultdir").advanced().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);

		registerPreference(new BooleanProp("modelmanager.databasestree.showitems", "Items[entity]", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showitemsaveddate", "Saved[commit_date]", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showitemsavedby", "Saved_by", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedrepositories", "Deleted_repositories", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedbranches", "Deleted_branches[repository]", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedsnapshots", "Deleted_snapshots[repository]", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedusers", "Deleted_users", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedgroups", "Deleted_groups", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
		registerPreference(new BooleanProp("modelmanager.databasestree.showdeletedpermissiontemplates", "Deleted_permission_templates", false), defaultPreferenceInfo().hidden().perUser().advanced(), MigrationPolicy.MIGRATE);
	    
		registerPreference(new BooleanProp("modelmanager.settingswindow.warnunsaved","Warn_if_the_Settings_window_contains_unsaved_changes", true), defaultPreferenceInfo(), MigrationPolicy.MIGRATE);

		AllowedValuesCheck allowedValuesCheck = new AllowedValuesCheck(new String[] { "zip", "direct" }, new String[] { "From_intermediate_file", "Direct_from_database" });
		StringProperty loadnode = new StringProperty("modelmanager.cluster.load", "Load_model_on_non_root_nodes", "zip", allowedValuesCheck);
		PreferenceInfo pInfo = defaultPreferenceInfo().advanced().perUser();
		// Shown only on clusters.
		if (!SystemUtil.isCluster()) {
			pInfo.hidden();
		}
		registerPreference(loadnode, pInfo, MigrationPolicy.MIGRATE);
	}

	/**
	 * Builds the remote-run tree. Remote is on/off, and under on sit the invoke command, file
	 * transfer command, hosts source and remote OS; each of their choices keys its own children.
	 * The method adds its own category and section before registering.
	 */
	protected void registerRemotePreferences() {
		addCategory("remote", "Remote_computing");
		addSection("settings", "Settings", "remote");

		// remote
		PropertyGroup remote = new PropertyGroup("remote.settings.remote", "Run_remote", remoteAccessFlag(),
				OnOffChoicesSingleton.getInstance());
		// Default from remoteAccessFlag; uses the MIGRATE_FLAG policy.
		registerPreference(remote, defaultPreferenceInfo().systemProperty("cs.remote").clientServerType(PreferenceInfo.ClientServerType.SERVER),
				MigrationPolicy.MIGRATE_FLAG);

		// remotecmd
		PropertyGroup remotecmd = new PropertyGroup("remote.settings.remotecmd", "Remote_invoke_command", "none", new String[] { "none", "ssh", "file", "mpi", "user" }, new String[] { "None", "#SSH", "Write_command_to_file", "#MPI", "User" });
		// Invoke command under on; its choices none, ssh, file, mpi and user key further children.
		registerPreferenceForKey("on", remotecmd, remote, defaultPreferenceInfo().systemProperty("cs.remotecmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);

		// ssh
		PropertyGroup sshcmd = new PropertyGroup("remote.settings.sshcmd", "SSH_command", "ssh",
				new String[] { "ssh", "putty", "user" }, new String[] { "#SSH", "#Putty", "User" });
		// SSH tool choice under ssh; a custom command sits under its user key.
		registerPreferenceForKey("ssh", sshcmd, remotecmd, defaultPreferenceInfo().systemProperty("cs.sshcmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("user", new StringProperty("remote.settings.sshusercmd", "Command", ""), sshcmd, defaultPreferenceInfo().systemProperty("cs.sshusercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);

		FileProp sshpath = new FileProp("remote.settings.sshpath", "SSH_directory", "", "SSH_directory", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.DIRECTORY);
		sshpath.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("ssh", sshpath, remotecmd, defaultPreferenceInfo().systemProperty("cs.sshpath").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);

		FileProp sshkey = new FileProp("remote.settings.sshkey", "SSH_key_file", "", "SSH_key_file", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.ALL_FILES);
		sshkey.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("ssh", sshkey, remotecmd, defaultPreferenceInfo().systemProperty("cs.sshkey").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		// String-array property constructed from an empty string.
		registerPreferenceForKey("ssh", new StringArrayProperty("remote.settings.sshports", "Forward_ports", ""), remotecmd, defaultPreferenceInfo().systemProperty("cs.sshports").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("ssh", new StringProperty("remote.settings.sshporthost", "Port_host", ""), remotecmd, defaultPreferenceInfo().systemProperty("cs.sshporthost").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("ssh", new StringProperty("remote.settings.sshargs", "Additional_SSH_arguments", ""), remotecmd, defaultPreferenceInfo().systemProperty("cs.sshargs").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("ssh", new StringProperty("remote.settings.sshuser", "SSH_user", ""), remotecmd, defaultPreferenceInfo().systemProperty("cs.sshuser").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// file
		FileProp filecmd = new FileProp("remote.settings.filecmd", "File_with_command_line", "", "File_with_command_line", PropAnnotationInfo.BrowseOperation.SAVE, FlFileTypes.Type.TEXT_FILE);
		filecmd.isClipboardCopy();
		filecmd.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("file", filecmd, remotecmd, defaultPreferenceInfo().systemProperty("cs.filecmd"), MigrationPolicy.MIGRATE);
		
		// user
		registerPreferenceForKey("user", new StringProperty("remote.settings.remoteusercmd", "Command", ""), remotecmd, defaultPreferenceInfo().systemProperty("cs.remoteusercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// filetransfercmd
		PropertyGroup filetransfercmd = new PropertyGroup("remote.settings.filetransfercmd", "File_transfer_command", "none",
				new String[] { "none", "scp", "file", "user" }, new String[] { "None", "#SCP", "File_list", "User" });
		// Transfer command under on; its scp, file and user choices key their own children.
		registerPreferenceForKey("on", filetransfercmd, remote, defaultPreferenceInfo().systemProperty("cs.filetransfercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// scp
		PropertyGroup scpcmd = new PropertyGroup("remote.settings.scpcmd", "SCP_command", "scp",
				new String[] { "scp", "putty", "user" }, new String[] { "#SCP", "#Putty", "User" });
		// SCP tool choice; its user key gets a custom command.
		registerPreferenceForKey("scp", scpcmd, filetransfercmd, defaultPreferenceInfo().systemProperty("cs.scpcmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("user", new StringProperty("remote.settings.scpusercmd", "Command", ""), scpcmd, defaultPreferenceInfo().systemProperty("cs.scpusercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		FileProp scppath = new FileProp("remote.settings.scppath", "SCP_directory", "", "SCP_directory", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.DIRECTORY);
		scppath.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("scp", scppath, filetransfercmd, defaultPreferenceInfo().systemProperty("cs.scppath").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		FileProp scpkey = new FileProp("remote.settings.scpkey", "SCP_key_file", "", "SCP_key_file", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.ALL_FILES);
		scpkey.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("scp", scpkey, filetransfercmd, defaultPreferenceInfo().systemProperty("cs.scpkey").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("scp", new StringProperty("remote.settings.scpargs", "Additional_SCP_arguments", ""), filetransfercmd, defaultPreferenceInfo().systemProperty("cs.scpargs").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("scp", new StringProperty("remote.settings.scpuser", "SCP_user", ""), filetransfercmd, defaultPreferenceInfo().systemProperty("cs.scpuser").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// filetransferto/from
		FileProp filetransferto = new FileProp("remote.settings.filetransferto", "File_with_list_of_files_to_remote", "", "File_with_list_of_files_to_remote", PropAnnotationInfo.BrowseOperation.SAVE, FlFileTypes.Type.TEXT_FILE);
		filetransferto.isClipboardCopy();
		filetransferto.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		// The to-list and from-list files belong to the file choice.
		registerPreferenceForKey("file", filetransferto, filetransfercmd, defaultPreferenceInfo().systemProperty("cs.filetransferto"), MigrationPolicy.MIGRATE);
		FileProp filetransferfrom = new FileProp("remote.settings.filetransferfrom", "File_with_list_of_files_from_remote", "", "File_with_list_of_files_from_remote", PropAnnotationInfo.BrowseOperation.SAVE, FlFileTypes.Type.TEXT_FILE);
		filetransferfrom.isClipboardCopy();
		filetransferfrom.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("file", filetransferfrom, filetransfercmd, defaultPreferenceInfo().systemProperty("cs.filetransferfrom"), MigrationPolicy.MIGRATE);
		
		// usertransferto/from
		registerPreferenceForKey("user", new StringProperty("remote.settings.filetransfertousercmd", "To_remote_command", ""), filetransfercmd, defaultPreferenceInfo().systemProperty("cs.filetransfertousercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		registerPreferenceForKey("user", new StringProperty("remote.settings.filetransferfromusercmd", "From_remote_command", ""), filetransfercmd, defaultPreferenceInfo().systemProperty("cs.filetransferfromusercmd").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// remotehostssrc
		PropertyGroup remotehostssrc = new PropertyGroup("remote.settings.remotehostssrc", "Remote_hosts_list", "table",
				new String[] { "table", "file" }, new String[] { "Table", "File" });
		// Remote hosts come from a table or from a file.
		registerPreferenceForKey("on", remotehostssrc, remote, defaultPreferenceInfo().systemProperty("cs.remotehostssrc").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// table
		StringArrayProperty remotehosts = new StringArrayProperty("remote.settings.remotehosts", "Remote_hosts", "");
		// Multiline host table, empty by default.
		remotehosts.annotate().markMultiline();
		registerPreferenceForKey("table", remotehosts, remotehostssrc, defaultPreferenceInfo().systemProperty("cs.remotehosts").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// file
		FileProp remotehostsfile = new FileProp("remote.settings.remotehostsfile", "Remote_hosts_file", "", "Remote_hosts_file", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.ALL_FILES);
		remotehostsfile.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKey("file", remotehostsfile, remotehostssrc, defaultPreferenceInfo().systemProperty("cs.remotehostsfile").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
		
		// remoteos
		AllowedValuesCheck allowedValuesCheck = new AllowedValuesCheck(new String[] { "native", "windows", "linux" }, new String[] { "Native", "#Windows", "#Linux" });
		// Remote OS: native, windows or linux.
		StringProperty remoteos = new StringProperty("remote.settings.remoteos", "Remote_OS", "native", allowedValuesCheck);
		registerPreferenceForKey("on", remoteos, remote, defaultPreferenceInfo().systemProperty("cs.remoteos").clientServerType(PreferenceInfo.ClientServerType.SERVER).advanced(), MigrationPolicy.MIGRATE);
	}

	/**
	 * Builds the cluster category with processor and settings sections. The scheduler type group
	 * decides which settings apply, and registerPreferenceForKeys places one property under
	 * several types.
	 */
	protected void registerClusterPreferences() {
		addCategory("cluster", "Multicore_and_cluster_computing");
		addSection("processor", "Multicore", "cluster");
		addSection("settings", "Cluster_computing", "cluster");

		// clustertype
		PropertyGroup clustertype = new PropertyGroup("cluster.settings.clustertype", "Scheduler_type", "general",
				new String[] { "general", "whpc2008", "sge", "slurm", "pbs", "none" }, new String[] { "General", "HPCS_2008_2012_2016", "OGS/GE", "SLURM", "PBS", "Not_distributed" });
		// Six scheduler choices, default general.
		registerPreference(clustertype, defaultPreferenceInfo().systemProperty("cs.clustertype").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// schedargs
		StringProperty schedargs = new StringProperty("cluster.settings.schedargs", "Additional_scheduler_arguments", "");
		// Scheduler arguments apply to four types, but not to general or none.
		registerPreferenceForKeys(new String[]{"sge", "whpc2008", "slurm", "pbs"}, schedargs, clustertype, defaultPreferenceInfo().systemProperty("cs.schedargs").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);

		// hostfile
		registerPreferenceForKey("general", new StringProperty("cluster.settings.hostfile", "Host_file", ""), clustertype, defaultPreferenceInfo().systemProperty("cs.hostfile").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);

		// mpibootstrap
		StringProperty mpibootstrap = new StringProperty("cluster.settings.mpibootstrap", "Bootstrap_server", "");
		// Bootstrap server applies to general and sge only.
		registerPreferenceForKeys(new String[]{"general", "sge"}, mpibootstrap, clustertype, defaultPreferenceInfo().systemProperty("cs.mpibootstrap").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// mpiargs
		StringProperty mpiargs = new StringProperty("cluster.settings.mpiargs", "Additional_MPI_arguments", "");
		// MPI arguments and directory apply to every type except none.
		registerPreferenceForKeys(new String[]{"general", "sge", "whpc2008", "slurm", "pbs"}, mpiargs, clustertype, defaultPreferenceInfo().systemProperty("cs.mpiargs").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// mpipath
		StringProperty mpipath = new StringProperty("cluster.settings.mpipath", "MPI_directory", "");
		mpipath.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreferenceForKeys(new String[]{"general", "sge", "whpc2008", "slurm", "pbs"}, mpipath, clustertype, defaultPreferenceInfo().systemProperty("cs.mpipath").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// scheduler whpc2008, slurm, pbs
		StringProperty schedulerWHPC = new StringProperty("cluster.settings.scheduler", "Scheduler", "localhost");
		// Scheduler host, default localhost, for three types.
		registerPreferenceForKeys(new String[]{"whpc2008", "slurm", "pbs"}, schedulerWHPC, clustertype, defaultPreferenceInfo().systemProperty("cs.scheduler").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);

		// clusteruser whpc2008, slurm, pbs
		StringProperty clusteruser = new StringProperty("cluster.settings.clusteruser", "User", "");
		registerPreferenceForKeys(new String[]{"whpc2008", "slurm", "pbs"}, clusteruser, clustertype, defaultPreferenceInfo().systemProperty("cs.clusteruser").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// sgequeue
		StringProperty sgequeue = new StringProperty("cluster.settings.sgequeue", "Queue_name", "");
		registerPreferenceForKeys(new String[]{"sge", "slurm", "pbs"}, sgequeue, clustertype, defaultPreferenceInfo().systemProperty("cs.sgequeue").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// batchdir
		FileProp batchdir = new FileProp("cluster.settings.batchdir", "Batch_directory", defaultDirectory(), "Specify_batch_directory", PropAnnotationInfo.BrowseOperation.SAVE, FlFileTypes.Type.DIRECTORY);
		batchdir.isClipboardCopy();
		batchdir.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		registerPreference(batchdir, defaultPreferenceInfo().systemProperty("cs.batchdir"), MigrationPolicy.MIGRATE);
		
		// serverdir
		PropertyGroup specifyserverdir = new PropertyGroup("cluster.settings.specserverdir", "Specify_server_directory_path",
				systemPropertyFlag("cs.serverdir"), OnOffChoicesSingleton.getInstance());
		// Default is on only when cs.serverdir was set at registration, and always off for the
		// isDefault instance.
		registerPreference(specifyserverdir, defaultPreferenceInfo().systemProperty("cs.specserverdir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE_FLAG);
		// The folder default repeats the defaultDirectory() expression.
		FileProp serverdir = new FileProp("cluster.settings.serverdir", "Directory",
				SystemUtil.isWindows ? (SystemUtil.getMyDocuments() != null ? SystemUtil.getMyDocuments() : SystemUtil.getUserHome()) : SystemUtil.getUserHome(),
				"Specify_server_directory_path", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.DIRECTORY);
		registerPreferenceForKey("on", serverdir, specifyserverdir, defaultPreferenceInfo().systemProperty("cs.serverdir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		serverdir.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		
		// rundir
		PropertyGroup specifycomsolbatchdir = new PropertyGroup("cluster.settings.specbatchdir", "Specify_external_ZENTARIA_batch_directory_path",
				systemPropertyFlag("cs.rundir"), OnOffChoicesSingleton.getInstance());
		registerPreference(specifycomsolbatchdir, defaultPreferenceInfo().systemProperty("cs.specbatchdir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE_FLAG);
		FileProp comsolbatchdir = new FileProp("cluster.settings.rundir", "Directory",
				SystemUtil.isWindows ? (SystemUtil.getMyDocuments() != null ? SystemUtil.getMyDocuments() : SystemUtil.getUserHome()) : SystemUtil.getUserHome(),
				"Specify_external_ZENTARIA_batch_directory_path", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.DIRECTORY);
		registerPreferenceForKey("on", comsolbatchdir, specifycomsolbatchdir, defaultPreferenceInfo().systemProperty("cs.rundir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		comsolbatchdir.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		
		// comsoldir
		PropertyGroup specifycomsoldir = new PropertyGroup("cluster.settings.speccomsoldir", "Specify_external_ZENTARIA_installation_directory_path",
				systemPropertyFlag("cs.comsoldir"), OnOffChoicesSingleton.getInstance());
		// The installation-folder switch and path both use the SKIP policy.
		registerPreference(specifycomsoldir, defaultPreferenceInfo().systemProperty("cs.speccomsoldir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.SKIP);
		FileProp comsoldir = new FileProp("cluster.settings.comsoldir", "Directory", SystemUtil.getCsRoot(),
				"Specify_external_ZENTARIA_installation_directory_path", PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.DIRECTORY);
		comsoldir.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
		// Defaults to the installation root from SystemUtil.
		registerPreferenceForKey("on", comsoldir, specifycomsoldir, defaultPreferenceInfo().systemProperty("cs.comsoldir").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.SKIP);
		
		// precmd
		registerPreference(new StringProperty("cluster.settings.precmd", "Prepend_command", ""), defaultPreferenceInfo().systemProperty("cs.precmd").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
		
		// postcmd
		registerPreference(new StringProperty("cluster.settings.postcmd", "Postpend_command", ""), defaultPreferenceInfo().systemProperty("cs.postcmd").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);	
		
		// maxrestart
		registerPreference(new IntProperty2("cluster.settings.maxrestart", "Number_of_job_restarts", 0, new MinIntConstraint(0)), defaultPreferenceInfo().systemProperty("cs.maxrestart").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);	
		
		// maxalive
		registerPreference(new IntProperty2("cluster.settings.maxalive", "Alive_time_(seconds)", 300, new MinIntConstraint(0)), defaultPreferenceInfo().systemProperty("cs.maxalive").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
	}

    /**
     * Answers on when the named system property exists, whatever its value, and off otherwise. The
     * isDefault instance always answers off, so its defaults do not depend on the launch.
     */
    private String systemPropertyFlag(String key) {
        if (isDefault)
            return "off";

        return System.getProperty(key) != null ? "on" : "off";
    }

    /**
     * Answers off for the isDefault instance. Otherwise it is off when both commands are none (a
     * missing property counts as none) or when the host list is empty, and on in every other case.
     * Example: cs.remotecmd=ssh with cs.remotehosts unset gives off, and with cs.remotehosts=node1
     * gives on.
     */
    private String remoteAccessFlag() {
        if (isDefault)
            return "off";

        return "none".equals(System.getProperty("cs.remotecmd", "none")) && "none".equals(
                System.getProperty("cs.filetransfercmd", "none"))
                || "".equals(System.getProperty("cs.remotehosts", "")) ? "off" : "on";
    }

    /**
     * Documents folder on Windows when SystemUtil knows it, else the user home; other platforms
     * always use the home folder.
     */
    protected String defaultDirectory() {
        return SystemUtil.isWindows
                ? (SystemUtil.getMyDocuments() != null ? SystemUtil.getMyDocuments() : SystemUtil.getUserHome())
                : SystemUtil.getUserHome();
    }

    /**
     * Builds a path FileProp without a browse operation, using description for both labels and
     * serverDescription as the help URL. The info needs a restart, is server-type and carries the
     * given system property. Returns the property; the callers in this file ignore it.
     */
    private FileProp registerPathPreference(String name, String systemProperty, String description,
            String serverDescription, String defaultValue, boolean hidden, MigrationPolicy policy) {
        FileProp fileProp = new FileProp(name, description, defaultValue, description,
                PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.ALL);
        fileProp.annotate().withWidgetSize(IAnnotation.WidgetSize.HUGE);
        PreferenceInfo info = defaultPreferenceInfo().requiresRestart().systemProperty(systemProperty)
                .clientServerType(PreferenceInfo.ClientServerType.SERVER).setHelpUrl(serverDescription);
        if (hidden) {
            info.hidden();
        }
        registerPreference(fileProp, info, policy);
        return fileProp;
    }

    /**
     * Second half of the default registrations: builder, form, editor and documentation settings,
     * most of them global, plus the syntax highlighting tree.
     */
    private void registerDefaultPreferences2() {
        /* Physics builder */
        registerPreference(new BooleanProp("physicsbuilder.settings.usebuilder",
                "Enable_Physics_Builder", false), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.SERVER)
                .global(), MigrationPolicy.MIGRATE);
        // Hidden lists, empty by default.
        registerPreference(new StringArrayProperty("physicsbuilder.settings.developmentfiles",
                "Development_files", new String[0]), defaultPreferenceInfo().hidden().global(), MigrationPolicy.MIGRATE);
        registerPreference(new StringArrayProperty("physicsbuilder.settings.builderarchives",
                "Builder_archives", new String[0]), defaultPreferenceInfo().hidden().global(), MigrationPolicy.MIGRATE);
        registerPreference(
                new StringProperty("physicsbuilder.settings.defaultcommunicator", "#Default repository communicator", ""),
                defaultPreferenceInfo().hidden().global(), MigrationPolicy.MIGRATE);

        /* Applications */
        registerPreference(new StringProperty("general.custom.standaloneapplication",
                "#", ""),
                defaultPreferenceInfo()
                .hidden().global(), MigrationPolicy.MIGRATE);

        /* Comparison */
        registerPreference(new StringProperty("general.comparison.backupfolderformerge",
                "#", ""),
                defaultPreferenceInfo().hidden().global(), MigrationPolicy.MIGRATE);
        // The comparison settings sit in the section that hidePreference hid above.
        registerPreference(new BooleanProp("general.comparison.usebackupfolderformerge",
                "#", false), defaultPreferenceInfo().hidden().global(), MigrationPolicy.MIGRATE);

        /* App builder */
        BooleanProp useFloatingAppBuilder = new BooleanProp("applicationbuilder.desktop.windows",
                "Use_separate_desktop_window_for_Application_Builder", false);
        // Visible only for the DESKTOP client type; needs a restart.
        PreferenceInfo floatingAppBuilderInfo = defaultPreferenceInfo().global().requiresRestart();
        if (!"DESKTOP".equals(SystemUtil.getClientType())) {
            floatingAppBuilderInfo.hidden();
        }
        registerPreference(useFloatingAppBuilder, floatingAppBuilderInfo, MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("applicationbuilder.settings.treeeditorlink",
                "Link_with_editor", true), defaultPreferenceInfo().hidden().global(), MigrationPolicy.MIGRATE);

        /* Form editor */
        registerPreference(new StringProperty("formeditor.layout.layoutmode",
                "Default_layout_mode", "sketch", new AllowedValuesCheck(new String[] {"sketch", "table"},
                new String[] {"Sketch", "Grid"})), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        // Margins at least 0: sketch margins default to 20, grid margins to 0.
        registerPreference(new IntProperty2("formeditor.margin.horizontal", "Horizontal",
                20, new MinIntConstraint(0)), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new IntProperty2("formeditor.margin.vertical", "Vertical",
                20, new MinIntConstraint(0)), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new IntProperty2("formeditor.margingrid.horizontal", "Horizontal",
                0, new MinIntConstraint(0)), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new IntProperty2("formeditor.margingrid.vertical", "Vertical",
                0, new MinIntConstraint(0)), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("formeditor.sketchgrid.on", "Show_grid_lines",
                false), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        // Grid cell sizes must be at least 1.
        registerPreference(new IntProperty2("formeditor.sketchgrid.column_width",
                "Column_width", 100, new MinIntConstraint(1)),
                defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new IntProperty2("formeditor.sketchgrid.row_height",
                "Row_height", 20, new MinIntConstraint(1)),
                defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("formeditor.wizard.show_templates",
                "Show_ZENTARIA_layout_templates", true), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);

        /* Application builder, editors */
        IntProperty2 maxEditors = new IntProperty2("applicationbuilder.editors.max_editors",
                "Maximum_number_of_editors_before_closing", 15, new MinIntConstraint(1));
        // The active flag is bound to the editor limit; they default to on and 15.
        BooleanProp isMaxEditorsActive = new BooleanProp("applicationbuilder.editors.max_editorsactive",
                "Maximum_number_of_editors_before_closing", true);
        isMaxEditorsActive.annotate().bindBoolean(maxEditors, isMaxEditorsActive, null);
        registerPreference(maxEditors, defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(isMaxEditorsActive, defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("applicationbuilder.editors.showpreview",
                "Show_editor_preview", true),
                defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);

        /* App builder, method indicator */
        registerPreference(new BooleanProp("formeditor.indicators.hasmethods",
                "Show_method_indicator", false), defaultPreferenceInfo().hidden().global(), MigrationPolicy.MIGRATE);

        /* Method editor */
        registerPreference(new BooleanProp("methodeditor.settings.showallcode",
                "View_all_code", false), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.SERVER),
                MigrationPolicy.MIGRATE);
        // Method editor flags are server-type, except tab width and format-on-save, which use the
        // .NET client type.
        registerPreference(new BooleanProp("methodeditor.settings.autocompletebrackets",
                "Close_brackets_automatically", true), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.SERVER),
                MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("methodeditor.settings.enablebreakpoints",
                "#Enable_breakpoints", true), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.SERVER).hidden(),
                MigrationPolicy.MIGRATE);
        registerPreference(new IntProperty2("methodeditor.settings.tabwidth", "Tab_width", 2),
                defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).hidden(),
                MigrationPolicy.MIGRATE);
        // Uses NO_MIGRATION, unlike its neighbours.
        registerPreference(new BooleanProp("methodeditor.settings.generatewith",
                "Generate_compact_code_using_with_statements", false),
                defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER),
                MigrationPolicy.NO_MIGRATION);
        registerPreference(new BooleanProp("methodeditor.settings.enablecodefolding",
                "Enable_code_folding", true), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.SERVER).global(),
                MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("methodeditor.settings.formatonsave",
                "Indent_and_format_automatically", true),
                defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT),
                MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("methodeditor.codegenerator.usecomponentsyntax",
                "Use_component_syntax", true), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.SERVER),
                MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("methodeditor.settings.updateallmethods",
                "#Update all methods", false), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.SERVER).hidden(),
                MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("methodeditor.modelmethods.confirmrunmethod",
                "Ask_for_confirmation_before_running_methods_in_model_builder", true),
                defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        /*
         * Syntax highlighting
         */
        {
            // Both arrays come from the same theme list in the same order, so index i pairs a name
            // with its description.
            String[] themeNames = changeLog.getThemes().stream()
                    .map(SyntaxColorThemes.ColorThemeSet::getName).toArray(String[]::new);
            String[] themeDesc = changeLog.getThemes().stream()
                    .map(SyntaxColorThemes.ColorThemeSet::getDescription).toArray(String[]::new);

            // Defaults to the inherit theme.
            PropertyGroup syntaxThemeProp = new PropertyGroup("methodeditor.highlighting.syntaxtheme",
                    "Theme", SyntaxColorThemes.inheritTheme.getName(), themeNames, themeDesc);
            registerPreference(syntaxThemeProp,
                    defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT),
                    MigrationPolicy.NO_MIGRATION);
            // Update syntax highlighting colors if theme changes.
            if (!isDefaultSet) syntaxThemeProp.addSideEffect(propertyListener);

            // For each token type: a hidden color string, a hidden style string and, for tokens
            // that are not children, an RGB array under the user-defined theme key shown as a
            // color chooser. Names are methodeditor.highlighting.syntaxhl<key>, then <key>manual
            // and <key>.style.
            for (SyntaxColorThemes.TokenType t : changeLog.getTokenTypes()) {
                registerPreference(new StringProperty("methodeditor.highlighting.syntaxhl" + t.getKey(),
                        t.getDescription(), ""),
                        defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT)
                            .hidden(), MigrationPolicy.MIGRATE);
                if (!t.isChild()) {
                    Property prop = new RealArrayProperty("methodeditor.highlighting.syntaxhl" + t.getKey() + "manual",
                            t.getDescription(), new double[] {0, 0, 0}, new ArrayValidator(3, new String[] {"R", "G", "B"}));
                    prop.annotate().withWidgetType(IAnnotation.WidgetType.LABELEDCOLORCHOOSER);
                    registerPreferenceForKey(SyntaxColorThemes.userDefinedTheme.getName(), prop,
                            syntaxThemeProp, defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.CLIENT),
                            MigrationPolicy.MIGRATE);
                    // Update syntax colors on change
                    if (!isDefaultSet) prop.addSideEffect(propertyListener);
                }
                registerPreference(new StringProperty("methodeditor.highlighting.syntaxhl" + t.getKey() + ".style",
                        "Style", "normal"),
                        defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT)
                            .hidden(), MigrationPolicy.MIGRATE);
            }
            // Hidden flag that applySyntaxTheme flips each time it runs.
            registerPreference(new BooleanProp("methodeditor.highlighting.syntaxhlupdate",
                    "Update the syntax highlighting on the client", false),
                    defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT)
                    .hidden(), MigrationPolicy.MIGRATE);
            // Fills the color and style strings for the default theme right after registration, so
            // they hold that theme's values before any load.
            applySyntaxTheme();
        }
        registerPreference(new StringProperty("methodeditor.debugger.showcallstack",
                "#Show call stack view", "debug", new AllowedValuesCheck(
                new String[] {"never", "debug", "always"}, new String[] {"#never", "#debug", "#always"})),
                defaultPreferenceInfo().hidden().global(), MigrationPolicy.MIGRATE);
        registerPreference(new StringProperty("methodeditor.debugger.showvariables",
                "#Show variables view", "debug", new AllowedValuesCheck(
                new String[] {"never", "debug", "always"}, new String[] {"#never", "#debug", "#always"})),
                defaultPreferenceInfo().hidden().global(), MigrationPolicy.MIGRATE);

        /* Editor, autoindent */
        registerPreference(new BooleanProp("physicsbuilder.editor.autoindent",
                "Auto_indent", true), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT)
                .global(), MigrationPolicy.MIGRATE);
        /* Editor, spaces for tabs */
        registerPreference(new BooleanProp("physicsbuilder.editor.spacesfortabs",
                "Spaces_for_tabs", true), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT)
                .global(), MigrationPolicy.MIGRATE);
        /* Editor, auto quote completion */
        registerPreference(new BooleanProp("physicsbuilder.editor.autoCloseCitations",
                "Auto_close_quotes", true), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT)
                .global(), MigrationPolicy.MIGRATE);
        /* Editor, tab width */
        registerPreference(new IntProperty2("physicsbuilder.editor.tabwidth", "Tab_width", 2),
                defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT)
                .global(), MigrationPolicy.MIGRATE);

        /* Documentation */
        registerPreference(new StringProperty("physicsbuilder.documentation.comments",
                "Show_comments", "all", new AllowedValuesCheck(
                new String[] {"all", "changed", "none"}, new String[] {"All", "Changed", "None"})),
                defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        // Eight levels, from none to all.
        registerPreference(new StringProperty("physicsbuilder.documentation.enumlevel",
                "Enumerate_sections_to_level", "level1", new AllowedValuesCheck(new String[] {
                "none", "level1", "level2", "level3", "level4", "level5", "level6", "all"},
                new String[] {"None", "Level_N#1", "Level_N#2", "Level_N#3",
                        "Level_N#4", "Level_N#5", "Level_N#6", "All"})),
                defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        registerPreference(new StringProperty("physicsbuilder.documentation.toclevel",
                "Section_levels_in_table_of_contents", "2", new AllowedValuesCheck(
                new String[] {"1", "2", "3", "4", "5"}, new String[] {"#1", "#2", "#3", "#4", "#5"})),
                defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        registerPreference(new StringProperty("physicsbuilder.documentation.stublevel",
                "Generate_separate_files_at_section_level", "2", new AllowedValuesCheck(
                new String[] {"0", "1", "2", "3"}, new String[] {"None", "Level_N#1", "Level_N#2", "Level_N#3"})),
                defaultPreferenceInfo(), MigrationPolicy.MIGRATE);

        /* Background loading */
        registerPreference(new BooleanProp("physicsbuilder.search.loadinbackground",
                "Load_files_in_background", false),
                defaultPreferenceInfo().global().hidden(), MigrationPolicy.MIGRATE);
        // Archive cache size, default 30; cs.maxcachedphysicsfiles can set it.
        IntProperty2 maximumCachedPhysicsFiles = new IntProperty2("physicsbuilder.search.filesmax",
                "Maximum_number_of_archive_files_to_load_into_memory", 30);
        maximumCachedPhysicsFiles.annotate().withWidgetSize(IAnnotation.WidgetSize.SMALL);
        registerPreference(maximumCachedPhysicsFiles, defaultPreferenceInfo()
                .global().systemProperty("cs.maxcachedphysicsfiles"), MigrationPolicy.MIGRATE);
    }

    /**
     * Copies the selected theme into the per-token color and style preferences. For an editable
     * theme, each manual RGB array with components from 0 to 1 becomes FF followed by two hex
     * digits per component of floor(255*c), so [1.0, 0.5, 0.0] gives FFFF7F00. Preset themes copy
     * their stored colors. Every write goes through setPreference, so a policy lock on a written
     * key throws out of this method.
     */
    private void applySyntaxTheme() {
        final String selectedTheme = getPreference("methodeditor.highlighting.syntaxtheme");
        final SyntaxColorThemes.ColorThemeSet ct = changeLog.getTheme(selectedTheme);
        String color = "methodeditor.highlighting.syntaxhl";
        String style = ".style";
        if (ct.isEditable()) {
            // Editable theme, retrieve colors from preferences and
            // convert them to hexadecimal with alpha value FF added to front
            for (SyntaxColorThemes.TokenStyle curTS : ct.getStyles()) {
                // The manual array is looked up by the token's name, and the result is written
                // under the token's key.
                final String key = curTS.getToken().getName();
                StringBuilder result = new StringBuilder("FF");
                for (final String component
                        : getStringArrayPreference(color + key + "manual")) {
                    // %02X pads to two uppercase hex digits: 0.05 gives floor(12.75) = 12, written
                    // 0C.
                    result.append(String.format("%02X",
                            (int) Math.floor(255 * Double.parseDouble(component))));
                }
                setPreference(color + curTS.getToken().getKey(), result.toString());
                setPreference(color + curTS.getToken().getKey() + style, curTS.getFontStyle());
            }
        } else {
            // Preset themes, these cannot be edited
            ct.getStyles().forEach((SyntaxColorThemes.TokenStyle curColor) -> {
                setPreference(color + curColor.getToken().getKey(), curColor.getColor());
                setPreference(color + curColor.getToken().getKey() + style, curColor.getFontStyle());
            });
        }
        // Flipping the flag means setBooleanPreference always sees a different value and notifies
        // listeners, even when no color changed. A key locked per PreferenceLocks is left
        // untouched.
        final String syntaxHLUpdate = color + "update";
        if (!PreferenceLocks.isLocked(syntaxHLUpdate)) {
            setBooleanPreference(syntaxHLUpdate, !getBooleanPreference(syntaxHLUpdate));
        }
    }

    /**
     * Registers property preference. Key, default value and type are extracted
     * from the property object.
     *
     * @param property the property.
     * @param info the preference information.
     * @param policy the policy.
     */
    public void registerPreference(Property property, PreferenceInfo info, MigrationPolicy policy) {
        // Null keys and group make the property top-level in its section.
        registerPropertyWithKeys(property, info, null, null, policy);
    }
    
    /**
     * Registers property preference. Key, default value and type are extracted
     * from the property object.
     *
     * @param key override default key derived from property object.
     * @param property the property.
     * @param group the optional group to be added to.
     * @param info the information defining this property.
     * @param policy the policy.
     */
    
    protected void registerPreferenceForKey(String key, Property property, PropertyGroup group,
            PreferenceInfo info, MigrationPolicy policy) {
        // Wraps the single key in an array, so the property becomes a child of group for that one
        // choice.
        registerPropertyWithKeys(property, info, new String[] {key}, group, policy);
    }
    
    /**
     * Registers property preference. Key, default value and type are extracted
     * from the property object.
     *
     * @param keys override default keys derived from property object.
     * @param property the property.
     * @param group the optional group to be added to.
     * @param info the information defining this property.
     * @param policy the policy.
     */
    private void registerPreferenceForKeys(String[] keys, Property property, PropertyGroup group,
            PreferenceInfo info, MigrationPolicy policy) {
        // The same property is registered under every listed key of the group.
        registerPropertyWithKeys(property, info, keys, group, policy);
    }
    
    /**
     * Registers property preference. Key, default value and type are extracted
     * from the property object.
     *
     * @param property the property.
     * @param info the information defining this property.
     * @param keys the optional keys.
     * @param group the optional group to be added to.
     * @param policy the policy.
     */
    private void registerPropertyWithKeys(Property property, PreferenceInfo info, String[] keys,
            PropertyGroup group, MigrationPolicy policy) {
        // Split name by the first and the second .
        String[] elements = property.getName().split("\\.", 3);
        // The split keeps the rest intact: general.custom.image.unit gives category general,
        // section custom and remainder image.unit. A name with fewer than two dots is rejected.
        if (elements.length < 3)
            throw new IllegalArgumentException("Property name does not have category and section parts.");

        String categoryName = elements[0];
        String sectionName = elements[1];
        // Throws IllegalArgumentException when the category was never added.
        PreferenceCategory category = getCategory(categoryName);
        PreferenceSection section = category.getSection(sectionName);

        String description = property.getDescription();
        // The client/server type decides how many properties are made. CLIENT with a browse
        // operation and DOT_NET_CLIENT add a hidden server copy and usually a hidden selector
        // group; SERVER_ONLY adds a #newserver copy; every other type registers the property alone
        // and wrapped.
        switch (info.getClientServerType()) {
        case CLIENT:
            // Only client properties with a browse operation other than NONE get separate client
            // and server values; all others take the else branch.
            if (property.getAnnotations().getBrowseInfo() != null
                    && property.getAnnotations().getBrowseInfo().getOperation()
                    != PropAnnotationInfo.BrowseOperation.NONE) {

                Property serverProp;

                // The default set makes the server copy a plain string initialised from the client
                // value; other instances wrap the original in ClientServerProperty2.
                if (isDefaultSet) {
                    serverProp = new StringProperty(property.getName() + "#server",
                                    description, property.getString());
                } else {
                    serverProp = new ClientServerProperty2(property.getName() + "#server", property, info);
                }

                // Register property as hidden
                hiddenNames.add(serverProp.getName());

                // The client copy goes under the selector's key client and the server copy under
                // server, both unwrapped. The server copy's info is cloneInfo() with global and
                // serverSide added.
                String[] clientServer = {"client", "server"};
                // Selector named <name>#clientserver with choices client and server, default
                // client. It takes the original's place, with the caller's keys and group and the
                // original visibility rule.
                final PropertyGroup clientServerGroup = new PropertyGroup(property.getName() + "#clientserver",
                        "Client/server", "client", clientServer, clientServer);

                // Annotate client server selector group as hidden property
                clientServerGroup.annotate().withWidgetType(IAnnotation.WidgetType.HIDDENCARD);
                // Register client server selector as hidden property
                hiddenNames.add(clientServerGroup.getName());

                // Client side uses the original property
                registerPreference(property, description, info, new String[] {"client"},
                        clientServerGroup, section, false, policy);
                // Server side copy of the preference
                registerPreference(serverProp, description, info.cloneInfo().global().serverSide(),
                        new String[] {"server"}, clientServerGroup, section, false, policy);
                // Register client server selector in place of the original property

                registerPreference(clientServerGroup, clientServerGroup.getDescription(),
                        defaultPreferenceInfo().setVisibilityRule(info.getVisibilityRule()).global().selector(), keys,
                        group, section, false, policy);
            } else {
                // Plain client property.
                registerPreference(property, description, info, keys, group, section, true, policy);
            }
            break;
        case DOT_NET_CLIENT: {
            Property serverProperty;

            // In the default set the server copy is a plain StringProperty: with the default and
            // check of a real or string property, with the current string of any other type.
            if (isDefaultSet) {
                // The help URL falls back to the description and becomes the server copy's label.
                String helpUrl = info.getHelpUrl() != null ? info.getHelpUrl() : description;
                switch (property.getType()) {
                    case real:
                    case string:
                        // Real and string copies keep the default and the check; other types carry
                        // only the current string.
                        serverProperty = new StringProperty(property.getName() + "#server",
                                helpUrl, property.getDefault(), property.getCheck());
                        break;
                    default:
                        serverProperty = new StringProperty(property.getName() + "#server", helpUrl, property.getString());
                        break;
                }

            } else {
                // Outside the default set the server copy is a ClientServerProperty2 around the
                // client property.
                serverProperty = new ClientServerProperty2(property.getName() + "#server", property, info);
            }

            // Annotate client only property
            property.annotate().withDialogInfo(new PropAnnotationInfo.DescribedOption() {
                @Override
                public String getDescription() {
                    String helpUrl = info.getDescription();
                    return helpUrl != null ? helpUrl : description;
                }
            });
            // The client side is registered unwrapped in the caller's place, with the caller's
            // keys and group.
            registerPreference(property, description, info, keys, group, section, false, policy);
            // Register server side property as hidden
            hiddenNames.add(serverProperty.getName());
            // A locked info registers the server copy, hidden, under the same keys and group, and
            // no selector is made.
            if (info.isLocked()) {
                // Locked: the server side property takes the place of the original, hidden
                registerPreference(serverProperty, description, info.cloneInfo().hidden(), keys, group, section,
                        false, policy);
            } else {
                String[] clientServer = {"client", "server"};
                final PropertyGroup clientServerGroup = new PropertyGroup(property.getName() + "#clientserver",
                        "Client/server", "client", clientServer, clientServer);
                // Annotate client server selector group as hidden property
                clientServerGroup.annotate().withWidgetType(IAnnotation.WidgetType.HIDDENCARD);
                // Register client server selector as hidden property
                hiddenNames.add(clientServerGroup.getName());

                // Unlocked: the server copy goes under the selector's key server, and the
                // selector, global and marked as a selector, goes under the caller's keys and
                // group. The client property stays where it was registered above.
                registerPreference(serverProperty, description, info.cloneInfo().serverSide(), new String[] {"server"},
                        clientServerGroup, section, false, policy);
                // Register client server selector in place of the original property

                registerPreference(clientServerGroup, clientServerGroup.getDescription(),
                        defaultPreferenceInfo().global().selector(), keys, group, section, false, policy);
            }
            break;
        }
        // SERVER_ONLY supports only real and string properties, in the default set and
        // outside it. Its server copy uses the "#newserver" suffix rather than "#server".
        case SERVER_ONLY: {
            // Accepts only real and string properties; any other type throws
            // IllegalStateException.
            final String helpUrl = info.getHelpUrl() != null ? info.getHelpUrl() : description;
            Property serverProperty;
            final String name = property.getName() + "#newserver";
            switch (property.getType()) {
                case real:
                case string:
                    if (isDefaultSet) {
                        serverProperty = new StringProperty(name, helpUrl, property.getString(),
                                property.getCheck());
                    } else {
                        // Outside the default set the server copy is a PreferenceBackedProperty
                        // built on the client property.
                        serverProperty = new PreferenceBackedProperty(name, helpUrl, property, info);
                    }
                    // Client property shows the description from the preference information.

                    property.annotate().withDialogInfo(new PropAnnotationInfo.DescribedOption() {
                        @Override
                        public String getDescription() {
                            return info.getDescription();
                        }
                    });

                    // Client and server copies both go under the caller's keys and group,
                    // unwrapped. The server copy is listed in hiddenNames and labelled with the
                    // help URL.
                    registerPreference(property, description, info, keys, group, section, false, policy);

                    hiddenNames.add(serverProperty.getName());
                    registerPreference(serverProperty, helpUrl, info.cloneInfo().serverSide(),
                            keys, group, section,
                            false, policy);
                    break;

                default:
                    throw new IllegalStateException("Implement support for other property types when needed.");
            }
            break;
        }
        default:
            // Any other type: one wrapped property, with the caller's keys and group.
            registerPreference(property, description, info, keys, group, section, true, policy);
            break;
        }
    }
    
    /**
     * Final step for every property: adds it to the property sets, attaches a description, applies
     * a controlled value, records the name in the static sets, and files the Preference in its
     * section and in preferenceEntries. wrap decides whether non-default sets store a
     * client/server wrapper instead of the raw property.
     */
    private void registerPreference(Property property, String description, PreferenceInfo info, String[] groupKeys,
            PropertyGroup group, PreferenceSection section, boolean wrap, MigrationPolicy policy) {
        String name = property.getName();
        // Advanced entries are drawn with the password widget.
        if (info.isAdvanced()) {
            property.annotate().withWidgetType(IAnnotation.WidgetType.PASSWORD);
        }

        // Top-level properties go into defaultPropSet before any wrapping, so that set always
        // holds the raw objects, in both modes.
        if (group == null) {
            this.defaultPropSet.registerProp(property);
        }

        if (isDefaultSet) {
            // Default set: a group child is registered under each of its keys. Groups are never
            // wrapped here, so nothing else is needed.
            if (group != null) {
                String[] keys = groupKeys;
                int count = groupKeys.length;

                for (int index = 0; index < count; ++index) {
                    String key = keys[index];
                    group.registerProp(key, property);
                }
            }
        } else {
            if (wrap) {
                // Groups get ClientServerProperty and everything else ClientServerProperty2. The
                // wrapper replaces the local variable, so the sets, the annotations and the
                // Preference below all see the wrapper.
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
                    // The group stored in allPropertiesGroup may be a wrapper of the raw group
                    // passed in, so the child is registered with that stored group as well.
                    PropertyGroup secondaryGroup = (PropertyGroup) this.allPropertiesGroup
                            .getFromAllProperty(group.getName());
                    // An unwrapped group is the same object in both sets and holds the property
                    // already.
                    if (secondaryGroup != null && secondaryGroup != group) {
                        secondaryGroup.registerProp(key, property);
                    }
                }
            } else {
                // Top-level properties of a non-default set are stored, possibly wrapped, in
                // allPropertiesGroup.
                this.allPropertiesGroup.registerProp(property);
            }
        }

        // Fallback description: the help URL of the main instance's entry with this name, else the
        // description. It reads getInstance() at display time, not this instance.
        if (property.getAnnotations().getDialogInfo() == null) {
            property.annotate().withDialogInfo(new PropAnnotationInfo.DescribedOption() {
                @Override
                public String getDescription() {
                    Preference preference = (Preference) Preferences.getInstance().preferenceEntries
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
        // A controlled name gets the policy value at once and is shown disabled with the
        // Controlled_by_security_policy reason; the getters return that value too.
        if (ControlledPreferences.isControlled(preference.getName())) {
            String value = (String) ControlledPreferences.getValues().get(preference.getName());
            property.set(value);
            preference.getProperty().annotate().withSpanInfo(new PropAnnotationInfo.DisabledPredicate() {
                @Override
                public boolean isDisabled() {
                    return true;
                }
            });
            preference.getProperty().annotate().withDisabledReason(new PropAnnotationInfo.StringSupplier() {
                @Override
                public String get() {
                    return "Controlled_by_security_policy";
                }
            });
        }

        try {
            // These sets are static, so names collected by any instance, including throwaway
            // default sets, affect every later save and export.
            if (info.isServerSynced()) {
                hiddenKeys.add(preference.getName());
            }

            if (info.isClientOnly()) {
                hiddenNames.add(preference.getName());
            }

            if (info.isAdvanced() || info.isSkipExport()) {
                passwordNames.add(preference.getName());
            }
            
            // The section add comes before the map put; if either throws, only the section
            // addition is undone before rethrowing, and the static set entries stay.
            section.addPreference(preference);
            // A repeated name replaces the earlier map entry.
            this.preferenceEntries.put(preference.getName(), preference);
        } catch (RuntimeException e) {
            section.removePreference(preference);
            throw e;
        }
    }

    /**
     * Loads the default file with system properties, without library setup and not strictly.
     */
    public void loadServerPreferences() {
        this.load((File) null, (File) null, true, (Map) null, false, false);
    }

    /**
     * Like loadServerPreferences, but also initializes library roots and library preferences.
     */
    public void loadPreferences() {
        this.load((File) null, (File) null, true, (Map) null, true, false);
    }

    /**
     * Loads the given file together with the installation defaults file, with system properties
     * but without library setup.
     */
    public void loadPreferences(File file, boolean strict) {
        this.load(file, SystemUtil.getInstallDefaultPrefsFile(), true, (Map) null, false, strict);
    }

    /**
     * Applies only system properties: an empty Properties leaves stored values alone. Unlike load,
     * it skips the supplementary file, the restart baseline and the security refresh.
     */
    public void loadPreferencesOnlyFromSystemProperties() {
        this.applyStoredValues(new Properties(), true, (Map) null, false);
    }

    /**
     * Fixed order: system property file setup, reading, migration, applying values, restart
     * baseline, library roots, security refresh, then saving when the store asks. Each step relies
     * on the ones before it.
     */
    private void load(File file, File defaultsFile, boolean useSystemProperties, Map<String, String> overrides,
            boolean initLibraries, boolean strict) {
        if (useSystemProperties) {
            // initSystemPropertyFile sets cs.syspropfile, which loadSupplementaryPropertyFile
            // reads right after.
            if (System.getProperty("cs.sysproproot") != null) {
                this.initSystemPropertyFile();
            }

            this.loadSupplementaryPropertyFile();
        }

        Properties properties;
        if (file == null) {
            // A null file becomes <settings>/<getPreferenceFileName()>, and this reassigned path
            // is what the migration and save checks use afterwards.
            file = new File(SystemUtil.getSettingsDirName(), this.getPreferenceFileName());
            properties = PreferenceStore.getInstance().loadUserFile(file);
        } else {
            // An explicit file is read together with defaultsFile through PreferenceStore.load.
            properties = PreferenceStore.getInstance().load(file, defaultsFile);
        }

        // Migration uses this instance's names and policies.
        if (PreferenceStore.getInstance().needsMigration(file)) {
            properties = PreferenceStore.getInstance().migrate(file,
                    this.getMigrationInformation(), properties);
        }

        this.applyStoredValues(properties, useSystemProperties, overrides, strict);
        // The baseline is taken after loading, so only later changes to protected values make
        // needRestart true.
        this.generateRestartKey();

        // Static flag: only the first load across all instances sets up library roots, and
        // initLibraryPreferences sets the flag.
        if (!initialized) {
            this.initLibraryRoots(initLibraries);
            // Roots from system properties are published as cs.client.* properties only when
            // libraries are initialized.
            if (initLibraries) {
                this.applySystemLibraryRoots();
            }
        }

        if (initLibraries) {
            this.initLibraryPreferences();
        }

        this.notifyPreferencesChanged();

        // Saves the loaded, possibly migrated, properties back and records that in changed for
        // migrated().
        if (PreferenceStore.getInstance().needsSaving(file)) {
            PreferenceStore.getInstance().save(file, properties);
            this.changed = true;
        }

    }

    /**
     * For each entry in registration order the value comes from, in rising priority: the stored
     * properties, the system property named by the entry, then the overrides map keyed by that
     * same property name. Example: stored ogl, -Dcs.3drend=sw and overrides {cs.3drend=dx9} leave
     * dx9. Strict mode records an invalid system or override value in initException and clears the
     * property; non-strict lets the exception escape.
     */
    private void applyStoredValues(Properties properties, boolean useSystemProperties, Map<String, String> overrides,
            boolean strict) {
        Iterator<Preference> iterator = this.preferenceEntries.values().iterator();

        while (iterator.hasNext()) {
            Preference preference = iterator.next();
            String storedValue = properties.getProperty(preference.getName());
            // Missing keys keep the current value; string arrays are decoded before setting.
            if (storedValue != null) {
                try {
                    if (preference.isStringArray()) {
                        preference.setStringArray(StringArrayCodec.decode(storedValue));
                    } else {
                        preference.setString(storedValue);
                    }

                    // While cluster sync is active, each stored value is passed on by name.
                    if (ClusterPreferenceSync.isActive()) {
                        ClusterPreferenceSync.propagatePreference(preference.getName(), preference.getString());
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

            // Overrides apply last and only to entries with a system property key.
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

    /**
     * Stored values only: no system properties, no overrides, no strict checking.
     */
    private void applyProperties(Properties properties) {
        this.applyStoredValues(properties, false, (Map) null, false);
    }

    /**
     * Protected hook; here it reinitializes security from the current values.
     */
    protected void notifyPreferencesChanged() {
        SecurityPreferenceHandler.initializeSecurity(this);
    }

    /**
     * Concatenates, without separators and in registration order, the strings of protected
     * entries; needRestart rebuilds the same string and compares. For example, protected values
     * ogl and on give oglon.
     */
    public void generateRestartKey() {
        StringBuilder builder = new StringBuilder();
        Iterator<Preference> iterator = this.preferenceEntries.values().iterator();

        while (iterator.hasNext()) {
            Preference preference = iterator.next();
            if (preference.isProtected()) {
                builder.append(preference.getString());
            }
        }

        this.baselineState = builder.toString();
    }

    /**
     * Fixed order doc, applications, parts, addins; every library loop in this class walks this
     * list.
     */
    private String[] getLibraryNames() {
        return new String[] { "doc", "applications", "parts", "addins" };
    }

    /**
     * For each library whose cs.<name>root is set and non-empty, the standardized path is checked.
     * A valid one is published as cs.client.<name>root, both as a system property and through
     * PropertyTransfer; an invalid one is logged. Example: cs.partsroot=/data/parts yields
     * cs.client.partsroot=/data/parts when the path is valid.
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
                    // Any error while checking counts as an invalid path.
                    valid = FileManagerUtil.isValidPath(path, PathContext.DEFAULT);
                } catch (Throwable e) {
                    valid = false;
                }

                if (valid) {
                    String clientKey = "cs.client." + name + "root";
                    System.setProperty(clientKey, path);
                    PropertyTransfer.setProperty(clientKey, path);
                } else {
                    FlLogger.logInfo("Ignored nonexisting or invalid path given for the property \'"
                            + key + "':" + value);
                }
            }
        }

    }

    /**
     * Client root, separator and name, e.g. <root>/applications; used as the target of the reset
     * methods.
     */
    private static String buildLibraryRootPath(String name) {
        return SystemUtil.getClientRoot() + SystemUtil.getClientFileSeparator() + name;
    }

    /**
     * For each library, records a root for the current client root in the keys/values arrays. The
     * first call writes the value found, or appends the client root when absent, and reports
     * whether an entry existed. An empty root then becomes SystemUtil's default, stored into the
     * arrays only if the first call appended. Trace on empty arrays: append [clientRoot]/[null],
     * then overwrite that value with the default root. notify also publishes the cs.client
     * property.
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
     * Runs once per process because of the static flag. For each library the root preference is
     * set from the arrays, then from cs.<name>root when that path is valid. Only afterwards is a
     * listener added that writes later changes back to the arrays and cs.client properties, so
     * these initial sets are not echoed.
     */
    protected void initLibraryPreferences() {
        if (!initialized) {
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
                // The listener goes on this instance's registry, under the root preference's name.
                this.listenerRegistry.addListener(libPreference, listener);
            }

            initialized = true;
        }
    }

    /**
     * Lets load and initLibraryPreferences redo library setup on their next call.
     */
    public void resetLibraryPreferenceInitializedFlag() {
        initialized = false;
    }

    /**
     * Unknown library names return false and change nothing. Otherwise the root becomes <client
     * root>/<name>, and the result says whether it differed. If initLibraryPreferences registered
     * its listener on this instance, the listener then stores the new root.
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
     * Clears the user application and part library lists, resets the four roots, turns on the
     * library management switch for applications and parts, and turns on the update check.
     * Controlled names are not written, but a difference on them still counts toward the result.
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
            // deepEquals against an empty array, so any stored entry counts as a change.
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
            // Only applications and parts; the add-ins switch is not reset here.
            changed |= this.resetShowLibraryRootsPanelPreference(name);
        }

        changed |= this.resetCheckLibraryUpdateStatusPreference();
        return changed;
    }

    /**
     * Sets the switch to true when it was false, and reports whether it did.
     */
    public boolean resetShowLibraryRootsPanelPreference(String name) {
        String preference = this.getShowLibraryRootsPanelPreference(name);
        if (!this.getBooleanPreference(preference)) {
            this.setBooleanPreference(preference, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds general.custom.show<name>rootpanel; for parts, general.custom.showpartsrootpanel.
     */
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
     * Copies entries of the file named by cs.syspropfile into system properties. A leading -D is
     * stripped and names and values are trimmed; names in cachedNames are logged and skipped. A
     * missing file does nothing, and after a read error the warning is logged and whatever was
     * read is still applied. Example: -Dcs.tmpdir=/scratch sets cs.tmpdir, while -Dcs.np=8 is
     * refused.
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
     * A name is refused only if it is listed in cachedNames.
     */
    private static boolean isAllowedSystemProperty(String name) {
        return !cachedNames.contains(name);
    }

    private static void initDisallowedSystemProperties() {
        cachedNames = new HashSet();
        cachedNames.add("cs.np");
        cachedNames.add("cs.alloc");
        cachedNames.add("cs.blas");
    }

    private void initSystemPropertyFile() {
        String fileName;
        if (System.getProperty("cs.testprefsfile") != null) {
            fileName = System.getProperty("cs.testprefsfile");
        } else {
            fileName = "testprefs.ini";
        }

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

    /**
     * On .NET the main instance, as returned by getInstance(false), uses the server file name and
     * every other instance the client name; elsewhere the client name is always used. On .NET this
     * call builds the main instance if it does not exist yet.
     */
    protected String getPreferenceFileName() {
        boolean isClient;
        if (SystemUtil.isDotNet()) {
            isClient = this != getInstance(false);
        } else {
            isClient = true;
        }

        return isClient ? "zentaria.prefs" : "comsolserver.prefs";
    }

    /**
     * Writes to the default file unless saving is blocked, a save hook reports true, or this is an
     * application server. The hooks only run when saving is not blocked.
     */
    public void savePreferences() {
        if (!this.defaultsApplied && !this.listenerRegistry.runSaveHooks()
                && !SystemUtil.isApplicationServer()) {
            File file = new File(SystemUtil.getSettingsDirName(),
                    this.getPreferenceFileName());
            this.savePreferences(file);
        }

    }

    /**
     * Full write, with password names included.
     */
    public void savePreferences(File file) {
        this.writePreferences(file, false);
    }

    /**
     * Export: password and skip-export names are left out.
     */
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
     * and not-exported preferences are also left out.
     */
    public Properties getPreferenceProperties(boolean export) {
        // The properties object carries the format version from getFormatVersion.
        Properties result = new VersionedOrderedProperties(this.getFormatVersion());
        // Built fresh on every call with the same registration code, so the defaults reflect the
        // system properties at call time, and registration side effects such as creating the
        // report templates folder happen again.
        Preferences defaults = this.createPreferences(true, false);
        defaults.registerDefaultPreferences();
        Property[] allProperties;
        int count = (allProperties = this.defaultPropSet.getAllProperties()).length;

        for (int index = 0; index < count; ++index) {
            Property property = allProperties[index];
            String name = property.getName();
            // A value is kept when its name is not never-written, when it is not write-if-changed
            // or differs from the default (compared as strings), and, for exports, when it is not
            // a password name. Example: a write-if-changed entry still at its default is left out.
            if (!hiddenNames.contains(name)
                    && (!hiddenKeys.contains(name)
                            || !property.getString().equals(defaults.getPreference(name)))
                    && (!export || !passwordNames.contains(name))) {
                String value;
                if (property.getType().equals(Property.PropertyType.stringarray)) {
                    // String arrays are encoded into one string, the form that applyStoredValues
                    // decodes.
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
     * Protected, so a subclass can write a different format version string.
     */
    protected String getFormatVersion() {
        return "v60";
    }

    public void addCategory(String name, String title) {
        this.addCategory(name, title, (PreferenceInfo.VisibilityRule) null);
    }

    /**
     * Rejects a category the list already contains, by equals; sections are added separately
     * through addSection.
     */
    public void addCategory(String name, String title, PreferenceInfo.VisibilityRule visibilityRule) {
        PreferenceCategory category = new PreferenceCategory(name, title, visibilityRule);
        if (this.categories.contains(category)) {
            throw new IllegalArgumentException("Preferences already contains a category \'" + name + "\'");
        } else {
            this.categories.add(category);
        }
    }

    public void addSection(String name, String title, String categoryName) {
        this.addSection(name, title, categoryName, (PreferenceInfo.VisibilityRule) null);
    }

    /**
     * Finds the category by name and adds the section to it; throws for an unknown category.
     */
    public void addSection(String name, String title, String categoryName, PreferenceInfo.VisibilityRule visibilityRule) {
        PreferenceSection section = new PreferenceSection(name, title, visibilityRule);
        this.getCategory(categoryName).addSection(section);
    }

    /**
     * Linear search by name; throws IllegalArgumentException when no category matches.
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
     * Returns a copy, so callers cannot change the internal list or its order.
     */
    public List<PreferenceCategory> getCategories() {
        List list = new ArrayList(this.categories.size());
        list.addAll(this.categories);
        return list;
    }

    public String getPreference(String name) {
        // Values fixed by the security policy take precedence
        if (ControlledPreferences.isControlled(name)) {
            // The controlled value is returned even when the name was never registered in this
            // instance.
            return (String) ControlledPreferences.getValues().get(name);
        }
        
        // Looked up in defaultPropSet for a default set, otherwise in allPropertiesGroup.
        Property property = this.getPreferencePropSetInternal().getFromAllProperty(name);
        if (property == null) {
            throw new FlException("No_preference_with_the_name_X_was_found#" + name);
        } else {
            return property.getString();
        }
    }

    public String[] getStringArrayPreference(String name) {
        if (ControlledPreferences.isControlled(name)) {
            // Controlled values are decoded the same way as stored ones.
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
            // Controlled strings are parsed, so a value that is not a number throws
            // NumberFormatException.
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
            // A controlled boolean is true only for the string on.
            return isOnValue((String) ControlledPreferences.getValues().get(name));
        }
        Property property = this.getPreferencePropSetInternal().getFromAllProperty(name);
        if (property == null) {
            throw new FlException("No_preference_with_the_name_X_was_found#" + name);
        } else {
            return property.getBoolean();
        }
    }


    /**
     * Unknown keys throw FlException. The new value is compared with getPreference, which returns
     * a controlled value first, and only a real change goes on. A key locked by PreferencePolicy
     * then throws the permission error; otherwise the property is set, mirrored to its system
     * property when the entry has one and is neither protected nor editable, and the listeners are
     * told.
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
            if (preference2.getSystemPropertyKey() != null && !preference2.isProtected() && !preference2.isEditable()) {
                System.setProperty(preference2.getSystemPropertyKey(), value);
            }
            this.listenerRegistry.notifyListeners(key, value);
        }
    }
    
    /**
     * Array form: same checks, but no system property mirroring; listeners receive the property's
     * string form.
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
            this.listenerRegistry.notifyListeners(key, fromAllProperty.getString());
        }
    }
    
    /**
     * Boolean form: compares booleans, and the mirrored system property holds on or off.
     */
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
                System.setProperty(preference.getSystemPropertyKey(), value ? "on" : "off");
            }
            this.listenerRegistry.notifyListeners(key, fromAllProperty.getString());
        }
    }
    
    /**
     * Textual forms used in the permission error.
     */
    private static String onOffValue(final boolean on) {
        return on ? BooleanProp.OnOff.on.toString() : BooleanProp.OnOff.off.toString();
    }
    
    private static boolean isOnValue(final String value) {
        return BooleanProp.OnOff.on.toString().equals(value);
    }
    
    /**
     * Builds the FlException listing the localized description, the policy value, the refused
     * value, the policy file path and the preference name.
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
    
    /**
     * Resets to the value held by the default preferences instance, through the ordinary setter
     * and its checks.
     */
    public void resetPreference(final String key) {
        this.setPreference(key, getDefaultPreferences().getPreference(key));
    }
    
    /**
     * True when any protected value changed since the last generateRestartKey.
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
    
    /**
     * Selects the set every lookup and update uses: defaultPropSet for a default set,
     * allPropertiesGroup otherwise.
     */
    private PropSet getPreferencePropSetInternal() {
        return this.isDefaultSet ? this.defaultPropSet : this.allPropertiesGroup;
    }

    // Appends " (n)" to repeated names so that every entry becomes unique.
    private void uniquifyNames(final String[] names) {
        // Renames in place, and the first occurrence keeps its name. Trace on [A, A, A (2)]: the
        // second entry becomes A (2); the third, now a duplicate, becomes A (2) (2).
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
    
    /**
     * Returns -1 for default or for anything that is not an integer.
     */
    public int getFontSize() {
        try {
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
    
    /**
     * Static: reads the main instance, with override, whatever the caller holds.
     */
    public static RenderLevel getRenderLevel() {
        final String preference = getInstance().getPreference("graphics.rendering.detail");
        for (final RenderLevel renderLevel : RenderLevel.values()) {
            if (renderLevel.name().equalsIgnoreCase(preference)) {
                return renderLevel;
            }
        }
        return RenderLevel.NORMAL;
    }
    
    // Case-insensitive path lookup that treats '/' as the platform separator.
    private int indexOfPath(final String[] paths, final String path) {
        // Example on Windows: C:/Apps and c:\apps match.
        for (int i = 0; i < paths.length; ++i) {
            if (paths[i].replace('/', File.separatorChar).equalsIgnoreCase(path.replace('/', File.separatorChar))) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * online is compared case-insensitively. When the answer differs from SystemUtil.isOnlineDoc,
     * cs.docsource is set to match it.
     */
    public boolean isOnlineDoc() {
        final boolean equalsIgnoreCase = "online".equalsIgnoreCase(this.getPreference("help.source.location"));
        if (equalsIgnoreCase != SystemUtil.isOnlineDoc()) {
            System.getProperties().setProperty("cs.docsource", equalsIgnoreCase ? "online" : "local");
        }
        return equalsIgnoreCase;
    }
    
    public String getLibPreference(final String library) {
        return this.getLibPreference(library, "");
    }
    
    /**
     * doc maps to help.source.docroot, parts to geometry.library.partsroot and anything else to
     * general.custom.<library>root; a non-empty suffix is added after a dot. Example: (addins,
     * values) gives general.custom.addinsroot.values.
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
    
    /**
     * A non-empty root from SystemUtil's property lookup wins; otherwise the array entry for this
     * client root is used, standardized.
     */
    public String getLibraryRoot(final String library) {
        final String libraryRootFromProp = SystemUtil.getLibraryRootFromProp(library);
        if (libraryRootFromProp != null && libraryRootFromProp.length() > 0) {
            return libraryRootFromProp;
        }
        final String libraryRootFromKeys = this.libraryRootFromKeys(library);
        return SystemUtil.standardizeClientPath(libraryRootFromKeys);
    }
    
    /**
     * Finds the current client root among the keys and returns the value at the same index.
     * Returns null when the root is absent or the values array is too short to hold that index.
     */
    private String libraryRootFromKeys(final String library) {
        final String[] stringArrayPreference = this.getStringArrayPreference(this.getLibPreference(library, "keys"));
        final String[] stringArrayPreference2 = this.getStringArrayPreference(this.getLibPreference(library, "values"));
        final int indexOfPath = this.indexOfPath(stringArrayPreference, SystemUtil.getClientRoot());
        if (indexOfPath >= 0 && indexOfPath < stringArrayPreference2.length) {
            return stringArrayPreference2[indexOfPath];
        }
        return null;
    }
    
    /**
     * The path is converted to the default style before storing; if the root listener is
     * registered, it updates the arrays.
     */
    public void setLibraryRoot(final String library, String path) {
        path = FileManagerUtil.convertPath(path, PathStyle.DEFAULT);
        this.setPreference(this.getLibPreference(library), path);
    }
    
    /**
     * Writes value for the current client root: overwrites an existing entry, or pads the shorter
     * array with empty strings so indices stay aligned and appends. Example: keys [a, b] and
     * values [x] become [a, b, clientRoot] and [x, "", value]. A key whose value slot is missing
     * counts as absent. Returns true only when an existing entry was overwritten.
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
            final String propertyName = "cs.client." + library + "root";
            System.setProperty(propertyName, value);
            PropertyTransfer.setProperty(propertyName, value);
        }
        return updatedExisting;
    }
    
    public String[] getUserLibraryPaths(final String key) {
        return this.getUserLibraryPaths(this.getStringArrayPreference(key));
    }
    
    /**
     * Each path is resolved, then normalized; the result keeps length and order.
     */
    public String[] getUserLibraryPaths(final String[] paths) {
        final String[] result = new String[paths.length];
        for (int i = 0; i < paths.length; ++i) {
            result[i] = FileManagerUtil.normalizePath(FileManagerUtil.resolvePath(paths[i]));
        }
        return result;
    }
    
    /**
     * True only outside a CAD desktop, on a desktop, and with the integrated target.
     */
    public boolean isIntegratedDoc() {
        return !SystemUtil.isCadDesktop() && DesktopUtil.isDesktop() && this.getPreference("help.target.documentation").equals("integrated");
    }
    
    public boolean isIntegratedHelp() {
        return !SystemUtil.isCadDesktop() && DesktopUtil.isDesktop() && this.getPreference("help.target.help").equals("integrated");
    }
    
    /**
     * A new info object per call, so chained setters on one registration do not reach another,
     * unless a caller keeps and reuses one, as registerDefaultPreferences does for the library
     * roots.
     */
    public PreferenceInfo defaultPreferenceInfo() {
        return this.isDefault ? new VisibleByDefaultPreferenceInfo() : new PreferenceInfo();
    }

    /**
     * Expects the executable under bin of the configured folder, joined with backslashes; a
     * missing file throws FlException carrying the path.
     */
    private void registerMatlabServer() {
        final String preference = this.getPreference("livelinks.matlab.matlabpath");
        final String s = preference + "\\bin\\matlab.exe";
        if (!new File(s).exists()) {
            final FlException ex = new FlException("File_does_not_exist");
            ex.addParameterPair("File", s);
            throw ex;
        }
        SystemUtil.registerMatlabComServer(s);
    }
    
    /**
     * When the stored codec is not in a non-empty list, the first codec is chosen. FlException is
     * swallowed, which covers a codec preference that was never registered.
     */
    public void validateAviCodec(final String[] codecs) {
        try {
            if (codecs != null && !MatrixUtil.contains(codecs, this.getPreference("results.animation.avicodec")) && codecs.length > 0) {
                this.setPreference("results.animation.avicodec", codecs[0]);
            }
        }
        catch (final FlException ex) {}
    }
    
    public String[] getPreferenceNames() {
        return this.getPreferencePropSet().getNames();
    }
    
    /**
     * Name and policy of every entry, in registration order; load and importPref hand this list to
     * migration.
     */
    public List<AbstractMap.SimpleImmutableEntry<String, MigrationPolicy>> getMigrationInformation() {
        return this.preferenceEntries.values().stream().map(preference -> new AbstractMap.SimpleImmutableEntry<>(preference.getName(), preference.getMigrationPolicy())).collect(Collectors.toList());
    }
    
    public String getPreferenceDescription(final String key) {
        return this.getPreferencePropSet().getDescription(key);
    }
    
    /**
     * The lookup result is used directly, so an unknown key gives a NullPointerException.
     */
    public String[] getAllowedValues(final String key) {
        return this.getPreferencePropSet().getFromAllProperty(key).getCheck().getAllowedValues();
    }
    
    public String getAllowedValueDescription(final String key, final String value) {
        return this.getPreferencePropSet().getFromAllProperty(key).getCheck().getDescription(value);
    }
    
    /**
     * Deletes both file names in the settings folder; missing files and failed deletes are
     * ignored.
     */
    public void removePrefsFiles() {
        final String[] fileNames = { "zentaria.prefs", "comsolserver.prefs" };
        for (int length = fileNames.length, i = 0; i < length; ++i) {
            new File(SystemUtil.getSettingsDirName(), fileNames[i]).delete();
        }
    }
    
    /**
     * Permanent for this instance; nothing in this class clears it.
     */
    public void blockSave() {
        this.defaultsApplied = true;
    }
    
    public boolean blockedSave() {
        return this.defaultsApplied;
    }
    
    /**
     * True after a load saved the file back because the store asked for it.
     */
    public boolean migrated() {
        return this.changed;
    }
    
    /**
     * Protected factory that getPreferenceProperties uses for its throwaway default set; a
     * subclass can return its own type.
     */
    protected Preferences createPreferences(final boolean isDefaultSet, final boolean isDefault) {
        return new Preferences(isDefaultSet, isDefault);
    }
    
    /**
     * Clears every system property tied to a registered entry.
     */
    protected void clearOverrideProperties() {
        for (final Preference preference : this.preferenceEntries.values()) {
            final String systemPropertyKey = preference.getSystemPropertyKey();
            if (systemPropertyKey != null) {
                System.clearProperty(systemPropertyKey);
            }
        }
    }
}
