package com.zentaria.nativeutil.preferences;

import com.zentaria.nativejni.util.AnimatorUtilJNI;
import com.zentaria.nativeutil.ColorThemeRegistry;
import com.zentaria.nativeutil.modelmanager.ModelManagerLicense;
import com.zentaria.nativeutil.modelmanager.ModelManagerSettings;
import com.zentaria.nativeutil.data.MultisampleLevel;
import com.zentaria.nativeutil.internal.CsPlugin;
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
import com.zentaria.nativeutil.properties.MinIntConstraint;
import com.zentaria.nativeutil.properties.OnOffChoicesSingleton;
import com.zentaria.nativeutil.properties.PlotResolutionCheck;
import com.zentaria.nativeutil.properties.PropAnnotationInfo;
import com.zentaria.nativeutil.properties.Property;
import com.zentaria.nativeutil.properties.PropertyDef;
import com.zentaria.nativeutil.properties.PropertyGroup;
import com.zentaria.nativeutil.properties.PropertyListener;
import com.zentaria.nativeutil.properties.RangeValidator2;
import com.zentaria.nativeutil.properties.RealArrayProperty;
import com.zentaria.nativeutil.properties.RealProperty;
import com.zentaria.nativeutil.properties.SimpleAction;
import com.zentaria.nativeutil.properties.StringArrayProperty;
import com.zentaria.nativeutil.properties.StringProperty;
import com.zentaria.nativeutil.properties.UndoableAction;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.CsAbstractPlugin;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.classes.FlFileTypes;
import com.zentaria.util.classes.PresentationTemplateChecker;
import com.zentaria.util.classes.UndoType;
import com.zentaria.util.classes.UnitSystemChoices;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.FileScope;
import com.zentaria.util.interfaces.UnitSystems;
import com.zentaria.util.license.LicenseChecker;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ColorThemeCategory;
import com.zentaria.util.methods.CsColorTheme;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.LibraryRootUtil;
import com.zentaria.util.methods.MruKeyUtil;
import com.zentaria.util.methods.ParamSpec;
import com.zentaria.util.preferences.MigrationPolicy;
import com.zentaria.util.preferences.SecuritySettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Preferences {

    /**
     * These sets are static, so every Preferences instance, including a default set, shares them.
     * HashSet collapses duplicate names.
     */
    private static Set<String> hiddenPreferences = new HashSet<>();
    private static Set<String> hiddenKeys = new HashSet<>();
    private static Set<String> passwordNames = new HashSet<>();
    /**
     * Each key here is also registered in registerDefaultPreferences, for example
     * general.language.language and updates.update.check. Renaming one of those registrations
     * needs the same change here.
     */
    private static final String[] fixedPreferenceKeys = new String[]{"general.language.language", "help.source.location", "livelinks.matlab.matlabpath", "livelinks.proe.proeroot", "updates.update.check"};
    private final PropertyListener propertyListener = new PropertyListener() {
        @Override
        public void activate(Property property) {
            Preferences.this.applySyntaxTheme();
        }
    };
    private final SyntaxColorThemes changeLog = new SyntaxColorThemes();
    /**
     * LinkedHashMap keeps insertion order, so iterating the entries follows the order in which
     * preferences are registered.
     */
    private final Map<String, PreferenceKeys> preferenceEntries = new LinkedHashMap<>();
    private final PreferenceListenerRegistry categories2;
    private final boolean isDefaultSet;
    private boolean defaultsApplied = false;
    private boolean changed = false;
    private static HashSet<String> overriddenPreferences;
    private static final String OVERRIDE_HANDLER_PROPERTY = "com.zentaria.nativeutil.prefsoverridehandler";
    private static PreferenceOverrideHandler[] overrideHandlers;
    private static int[] switchTable;

    /**
     * Categories and sections are declared before any preference. A preference key has the form
     * category.section.name, for example "general.username.name". A section id only has to be
     * unique within its category, so "settings", "precision" and "selections" each appear under
     * more than one category.
     */
    protected void registerDefaultPreferences() {
        // The fromflprefs argument is ignored. The rule hides only on a CAD desktop or on any
        // client type other than DESKTOP.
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
        // hidePreference takes a "category.section" path, so it can hide a whole section that was
        // added just above.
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
        // The mouse section exists only on Windows clients. The 3D mouse preference below is
        // registered under the same condition.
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
        // This section names "updates" as its parent even though the quickaccess category was
        // added in between.
        this.addSection("models", "Destination_directories_for_library_updates", "updates");
        this.addCategory("livelinks", "LiveLink_connections");
        this.addSection("matlab", "#LiveLink™ for MATLAB®", "livelinks");
        this.addSection("proe", "#LiveLink™ for PTC® Pro/ENGINEER®", "livelinks");
        this.addSection("creo", "#LiveLink™ for PTC® Creo® Parametric™", "livelinks");
        this.addSection("proecreo", "", "livelinks");
        this.addCategory("installer", "Installer");
        this.addSection("installer", "Installer", "installer");

        // The lambda's argument is a boolean, whatever its name. Visibility depends only on
        // whether Model Manager is enabled.
        this.addCategory("modelmanager", "Model_Manager", (aApplication) -> !ModelManagerLicense.isModelManagerEnabled());
        this.addSection("settings", "Settings", "modelmanager");
        this.addSection("localdatabases", "Local_databases", "modelmanager");
        this.addSection("saving", "Saving_ZENTARIA_applications_to_a_database", "modelmanager");
        this.addSection("databasestree", "", "modelmanager");
        this.addSection("cluster", "Cluster", "modelmanager");
        this.addSection("settingswindow", "Settings_window", "modelmanager");

        // The Security category is hidden whenever SecuritySettings reports that security settings
        // are disabled.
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

        BooleanProp boolShowNewOnStartup = new BooleanProp("general.custom.shownewonstartup", "Show_on_startup", true);
        this.registerPreference(boolShowNewOnStartup, this.defaultPreferenceInfo().hide().skipExport().applyImmediately(), MigrationPolicy.MIGRATE);
        StringProperty prop = new StringProperty("general.username.name", "Name", "");
        prop.annotate().widgetSize(IAnnotation.WidgetSize.XLARGE);
        this.registerPreference(prop, this.defaultPreferenceInfo().applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.historyexport.author", "Include_author", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        StringArrayProperty blockedLicensesPrefs = new StringArrayProperty("general.license.blocked", "blocked licenses", new String[0]);
        // The client-server type is chosen per preference: SERVER on .NET, otherwise
        // CLIENT_SERVER_SYNCHRONIZED. The same expression is re-evaluated before each registration
        // that uses it.
        PreferenceInfo.ClientServerType type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(blockedLicensesPrefs, (new PreferenceInfo()).hide().skipExport().clientServerType(type), MigrationPolicy.MIGRATE);
        BooleanProp keepLicensesProp = new BooleanProp("general.license.keep", "Keep_checked_out_licenses_when_creating_or_opening_an_application", false);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        // The keep-licenses flag is bound to the system property cs.keeplicenses and stays hidden
        // in the dialog.
        this.registerPreference(keepLicensesProp, (new PreferenceInfo()).hide().clientServerType(type).systemProperty("cs.keeplicenses"), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("tempfiles.recovery.checkforrecoveries", "Check_for_recovery_files_at_launch", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        BooleanProp autosaveProp = new BooleanProp("tempfiles.recovery.autosave", "Keep_recovery_files_when_the_application_terminates_unexpectedly", true);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(autosaveProp, this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.autosave").clientServerType(type), MigrationPolicy.MIGRATE);
        // The recovery folder defaults to a subfolder of the settings directory, for example
        // <settings>/recoveries.
        String tempdir = SystemUtil.getSettingsDirName() + File.separator + "recoveries";
        // As this method calls it, createFilePreference takes the key, a system property, a client
        // label, a server label, a default path, a hidden flag and a migration policy.
        this.createFilePreference("tempfiles.recovery.recoverydir", "cs.recoverydir", "Folder_for_recovery_files", "Folder_for_recovery_files_on_server", tempdir, false, MigrationPolicy.MIGRATE_SETTINGS_PATH);
        // The temp folder defaults to java.io.tmpdir. It has separate client and server labels and
        // an "individual" client-server type.
        FileProp tmpdirPrefs = new FileProp("tempfiles.tempfiles.tmpdir", "Folder_for_temporary_files@# (temp:///)", System.getProperty("java.io.tmpdir"), "Folder_for_temporary_files@# (temp:///)", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        tmpdirPrefs.enableBrowseButton();
        tmpdirPrefs.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.DOT_NET_CLIENT_SERVER_INDIVIDUAL : PreferenceInfo.ClientServerType.CLIENT_SERVER_INDIVIDUAL;
        PreferenceInfo tmpdirInfo = this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.tmpdir").applyImmediately().clientServerType(type).clientLabel("Folder_for_temporary_files_on_client").serverLabel("Folder_for_temporary_files_on_server@# (temp:///)");
        this.registerPreference(tmpdirPrefs, tmpdirInfo, MigrationPolicy.MIGRATE_PATH);
        // The user files root defaults to <settings>/applications/files/user. The common root
        // below uses "common" as its last part.
        tempdir = SystemUtil.getSettingsDirName() + File.separator + "applications" + File.separator + "files" + File.separator + "user";
        this.createFilePreference("tempfiles.schemes.filerootuser", "cs.userdir", "Folder_for_user_files@# (user:///)", "Folder_for_user_files_on_server@# (user:///)", tempdir, false, MigrationPolicy.MIGRATE_SETTINGS_PATH);
        tempdir = SystemUtil.getSettingsDirName() + File.separator + "applications" + File.separator + "files" + File.separator + "common";
        this.createFilePreference("tempfiles.schemes.filerootcommon", "cs.commondir", "Folder_for_common_files@# (common:///)", "Folder_for_common_files_on_server@# (common:///)", tempdir, false, MigrationPolicy.MIGRATE_SETTINGS_PATH);
        StringProperty sstatic = new StringProperty("save.saving.optimize", "Optimize_MPH_files_for", "speed", new AllowedValuesCheck(new String[]{"speed", "filesize"}, new String[]{"Speed", "File_size"}));
        this.registerPreference(sstatic, this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("save.saving.warnifoverwriteolder", "Warn_before_saving_an_application_previously_saved_in_an_older_version_of_ZENTARIA", true), this.defaultPreferenceInfo(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringProperty("save.computeddata.includemph", "Default_on_file", "include", new AllowedValuesCheck(new String[]{"include", "exclude"}, new String[]{"Include", "Exclude"})), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Database inclusion is hidden unless Model Manager settings are enabled.
        this.registerPreference(new StringProperty("save.computeddata.includedatabase", "Default_in_database", "include", new AllowedValuesCheck(new String[]{"include", "regular", "drafts", "exclude"}, new String[]{"Include_in_regular_and_draft_versions", "Include_in_regular_versions", "Include_in_draft_versions", "Exclude"})), this.defaultPreferenceInfo().visibility((aApplication) -> !ModelManagerSettings.isModelManagerSettingEnabled()), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("save.computeddata.override", "Override_application_settings_with_defaults_from_preferences", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.showmaintoolbar", "Main_Toolbar", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.showmodeltoolbar", "Model_Toolbar", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.showcontextualtoolbar", "Contextual_Toolbar", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("general.custom.showtoolbarbuttonlabel", "Toolbar_button_label", "IconOnly", new AllowedValuesCheck(new String[]{"IconOnly", "IconAndText"}, new String[]{"Show_icon_only", "Show_icon_and_text"})), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("general.custom.desktoptoolbardisplaymode", "Desktop_toolbar_display_mode", "Normal", new AllowedValuesCheck(new String[]{"Normal", "Compact"}, new String[]{"Normal[usual]", "Compact"})), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        // This is the default quick access list. Its preference uses RESET_TO_DEFAULT as its
        // migration policy.
        String[] itemsDefault = new String[]{"new", "open", "save", "saveas", "savedraft", "saveasversion", "application_run_application", "undo", "redo", "cut_entity", "copy_entity", "paste_entity", "duplicate_entity", "delete_entity", "selectall", "deselectall", "find"};
        this.registerPreference(new StringArrayProperty("general.custom.quickaccessitems", "#Quick access actions", itemsDefault), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("general.custom.quickaccessabove", "#Quick access above the ribbon or not", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.minimizeribbon", "#Whether ribbon should be minimized", false), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.firstxplstart", "#True if first time the xpl gui is started", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new BooleanProp("modelbuilder.buildertree.nodetextname", "Name", true), (this.defaultPreferenceInfo().skipExport()).applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("modelbuilder.buildertree.nodetexttag", "Tag", false), (this.defaultPreferenceInfo().skipExport()).applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("modelbuilder.buildertree.nodetexttype", "Type", false), (this.defaultPreferenceInfo().skipExport()).applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("modelbuilder.buildertree.nodetoolbar", "Show_entire_node_text_in_ribbon_and_toolbars", false), (this.defaultPreferenceInfo().skipExport()).applyImmediately(), MigrationPolicy.MIGRATE);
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
        this.registerPreference(new StringProperty("modelbuilder.grouping.definitions", "Definitions_node_grouping", "off", new AllowedValuesCheck(new String[]{"on", "off"}, new String[]{"Enabled_in_new_models", "Disabled_in_new_models"})), this.defaultPreferenceInfo().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new StringProperty("modelbuilder.grouping.physics", "Physics_node_grouping", "off", new AllowedValuesCheck(new String[]{"on", "off"}, new String[]{"Enabled_in_new_models", "Disabled_in_new_models"})), this.defaultPreferenceInfo().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("modelbuilder.grouping.warning", "Warn_when_grouping_nodes_modifies_the_model", true), this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);
        // MRU lists; indices 0 to 2 also get a "pair" list
        int i;
        // i runs from -1 to 3, which gives five base MRU keys. Adding a "pair" key for i = 0, 1
        // and 2 makes eight hidden preferences in total.
        for (i = -1; i <= 3; ++i) {
            List<String> mrukeys = new ArrayList<>();
            // The key is lowercased before use, so the stored preference is always
            // "modelbuilder.mru." followed by the lowercase key.
            String fullkey = MruKeyUtil.getKey(3, i, false).toLowerCase();
            mrukeys.add(fullkey);
            if (i >= 0 && i < 3) {
                mrukeys.add(fullkey + "pair");
            }

            for (String key : mrukeys) {
                // MRU lists start empty and are hidden and never exported.
                this.registerPreference(new StringArrayProperty("modelbuilder.mru." + key, "mru", new String[0]), (new PreferenceInfo()).hide().skipExport(), MigrationPolicy.MIGRATE);
            }
        }

        this.registerPreference(new BooleanProp("modelbuilder.preview.enable", "Enable_technology_preview_functionality", false), this.defaultPreferenceInfo().experimental().systemProperty("cs.technologypreview"), MigrationPolicy.MIGRATE);
        String matlabPathLabel = SystemUtil.isMacOSXClient() ? "MATLAB_application" : "MATLAB_installation_folder";
        // LiveLink for MATLAB counts as installed when an "mli" folder exists under the ZENTARIA
        // root, and always in runtime mode.
        boolean mliExists = (new File(SystemUtil.getCsRoot(), "mli")).exists() || SystemUtil.isRuntimeMode();
        // hidden is reused below for the COM server button, so both MATLAB preferences share the
        // same install and license condition.
        boolean hidden = !mliExists || !LicenseChecker.hasLicense(LicenseType.LLMATLAB);
        // The MATLAB path defaults to an empty string, so there is no path until the user sets
        // one. Its label differs on macOS, where an application bundle is chosen instead of a
        // folder.
        this.createFilePreference("livelinks.matlab.matlabpath", "cs.mlroot", matlabPathLabel, matlabPathLabel, "", hidden, MigrationPolicy.MIGRATE);
        // The only allowed value is "on". The property is shown as a button and its work happens
        // in action(). activate() does nothing.
        StringProperty spl = new StringProperty("livelinks.matlab.regserver", "Register_MATLAB_as_COM_server", "on", new AllowedValuesCheck(new String[]{"on"}, new String[]{"on"}));
        spl.annotate().widgetType(IAnnotation.WidgetType.BUTTON);
        spl.addSideEffect(new UndoableAction() {
            @Override
            public void activate(Property p) {
            }

            @Override
            public UndoType getUndoType(PropertyDef p) {
                // Returning UndoType.NONE keeps the registration out of undo handling.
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
        // The COM server button is also hidden on non-Windows systems, because COM registration is
        // a Windows mechanism.
        if (hidden || !SystemUtil.isWindows()) {
            propinfo.hide();
        }

        propinfo.skipExport();
        this.registerPreference(spl, propinfo, MigrationPolicy.MIGRATE);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.DOT_NET_CLIENT_SERVER_INDIVIDUAL : PreferenceInfo.ClientServerType.CLIENT_SERVER_INDIVIDUAL;
        // tmpdirPrefs and tmpdirInfo are reused here for the Pro/ENGINEER root. They no longer
        // refer to the temp folder.
        tmpdirPrefs = new FileProp("livelinks.proe.proeroot", "PTC_Pro_ENGINEER_installation_folder", "", "PTC_Pro_ENGINEER_installation_folder", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        tmpdirPrefs.enableBrowseButton();
        tmpdirPrefs.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
        // Visibility depends on both the ProE CAD plugin and the LLPROENGINEER license.
        CadPluginVisibility crit = new CadPluginVisibility("ProE", LicenseType.LLPROENGINEER);
        tmpdirInfo = this.defaultPreferenceInfo().systemProperty("cs.proeroot").requiresRestart().clientServerType(type).visibility(crit).clientLabel("PTC_Pro_ENGINEER_installation_folder").serverLabel("PTC_Pro_ENGINEER_installation_folder_on_server");
        this.registerPreference(tmpdirPrefs, tmpdirInfo, MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new StringProperty("installer.installer.uuid", "Installation UUID", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.DO_NOT_MIGRATE);
        // Model Manager preferences are registered between the LiveLink and image export blocks.
        this.registerModelManagerPreferences();
        // Image export settings, once for screen images and once for printing
        String[] imageTargets;
        int targetCount = (imageTargets = new String[]{"image", "print"}).length;

        for (int targetIndex = 0; targetIndex < targetCount; ++targetIndex) {
            String target = imageTargets[targetIndex];
            // Keys take the form "general.custom.image.<name>" or "general.custom.print.<name>".
            String prefbase = "general.custom." + target + ".";
            // det selects screen defaults over print defaults. Screen images are 800 x 600 px at
            // 96 dpi; print images are 120 x 90 mm at 300 dpi.
            boolean det = "image".equals(target);
            String[][] stringDefaults;
            int stringCount = (stringDefaults = new String[][]{{"background", "color"}, {"colortheme", "globaltheme"}, {"options1d", "on"}, {"options2d", "off"}, {"options3d", "off"}, {"imagetype", "png"}, {"bmpfilename", ""}, {"epsfilename", ""}, {"gltffilename", ""}, {"jpegfilename", ""}, {"pngfilename", ""}, {"tifffilename", ""}, {"giffilename", ""}, {"qualitylevel", "92"}, {"qualityactive", "off"}, {"size", "current"}, {"target", "clipboard"}, {"unit", det ? "px" : "mm"}}).length;

            String[] val;
            for (int index = 0; index < stringCount; ++index) {
                val = stringDefaults[index];
                String nam = val[0];
                String def = val[1];
                StringProperty stringPref = new StringProperty(prefbase + nam, "Image " + nam, def);
                // Only the unit resets to its default on migration. The other string image
                // settings migrate.
                if ("unit".equals(nam)) {
                    this.registerPreference(stringPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
                } else {
                    this.registerPreference(stringPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
                }
            }

            String[][] intDefaults;
            int intCount = (intDefaults = new String[][]{{"fontsize", "9"}, {"resolution", det ? "96" : "300"}}).length;

            for (int index = 0; index < intCount; ++index) {
                val = intDefaults[index];
                String namex = val[0];
                // The defaults are literals in the table above, so parsing them cannot fail.
                int valx = Integer.parseInt(val[1]);
                IntProperty2 intPref = new IntProperty2(prefbase + namex, "Image " + namex, valx);
                // Resolution resets on migration, while font size migrates.
                if ("resolution".equals(namex)) {
                    this.registerPreference(intPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
                } else {
                    this.registerPreference(intPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
                }
            }

            String[][] sizeDefaults;
            int sizeCount = (sizeDefaults = new String[][]{{"height", det ? "600" : "90"}, {"width", det ? "800" : "120"}}).length;

            double valuedef;
            for (int index = 0; index < sizeCount; ++index) {
                val = sizeDefaults[index];
                String namexx = val[0];
                valuedef = Double.parseDouble(val[1]);
                String desc = "height".equals(namexx) ? "Height" : "Width";
                RealProperty realPref = new RealProperty(prefbase + namexx, desc, valuedef);
                // Height and width always reset on migration, because their units differ between
                // image and print.
                this.registerPreference(realPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
            }

            String[][] booleanDefaults;
            int booleanCount = (booleanDefaults = new String[][]{{"antialias", "true"}, {"axes1d", "true"}, {"axes2d", "true"}, {"showgrid", "true"}, {"axisorientation", "true"}, {"grid", "true"}, {"legend1d", "true"}, {"legend2d", "true"}, {"legend3d", "true"}, {"lockratio", "false"}, {"logo1d", "true"}, {"logo2d", "true"}, {"logo3d", "true"}, {"title1d", "true"}, {"title2d", "true"}, {"title3d", "true"}, {"zoomextents", "false"}, {"gltfincludelines", "true"}, {"addsuffix", "false"}, {"lockview", "false"}}).length;

            for (int index = 0; index < booleanCount; ++index) {
                val = booleanDefaults[index];
                String namexxx = val[0];
                boolean valxx = Boolean.parseBoolean(val[1]);
                String desc = "Image " + namexxx;
                BooleanProp boolPref = new BooleanProp(prefbase + namexxx, desc, valxx);
                // Lock ratio, axes, legends, logos and titles reset on migration. The other
                // boolean image settings migrate.
                String[] prints = new String[]{"lockratio", "axes1d", "axes2d", "legend1d", "legend2d", "legend3d", "logo1d", "logo2d", "logo3d", "title1d", "title2d", "title3d"};
                if (FlStringUtil.contains(prints, namexxx)) {
                    this.registerPreference(boolPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
                } else {
                    this.registerPreference(boolPref, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
                }
            }

            // The custom color is a 3-element R, G, B array and defaults to white (1, 1, 1).
            this.registerPreference(new RealArrayProperty(prefbase + "customcolor", "Image customcolor", new double[]{1.0D, 1.0D, 1.0D}, new ArrayValidator(3, new String[]{"R", "G", "B"})), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        }

        // Size presets exist only under the image prefix. They are registered once, outside the
        // loop, so print has none.
        this.registerPreference(new StringArrayProperty("general.custom.image.presets", "Image custom sizes", new String[0]), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.image.presetdata", "Image custom size values", new String[0]), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);

        // The keys and values arrays are parallel lists for the applications root. They are
        // client-only and never migrated.
        this.registerPreference(new StringArrayProperty("general.custom.applicationsroot.keys", "ZENTARIA_Application_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.applicationsroot.values", "ZENTARIA_Application_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.DO_NOT_MIGRATE);
        // This one PreferenceInfo object is passed to the application, part and add-in root
        // registrations below. The restart flag set on it when library roots are disabled
        // therefore applies to all three.
        PreferenceInfo prefs = this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately();
        boolean allowLibraryRootsPanel = LibraryRootUtil.isEnabled();
        if (!allowLibraryRootsPanel) {
            prefs.requiresRestart();
        }

        this.registerPreference(new StringProperty("general.custom.applicationsroot", "ZENTARIA_Application_Libraries_root_directory", ""), prefs, MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.userapplicationlibraries", "#User_application_library", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp(getShowLibraryRootsPanelPreference("applications"), "Allow_managing_libraries_in_the_Application_Libraries_window", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp(getCheckLibraryUpdateStatusPreference(), "Check_Application_Library_Update_availability_on_first_access", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp(getAskIfDownloadSolvedPreference(), "Ask_about_download_before_opening_compact_application_file", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty(getDownloadSolvedPreference(), "#Previous choice between open compact and download solved first", "open"), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        // Unlike the application and add-in roots, the part library roots migrate as paths.
        this.registerPreference(new StringArrayProperty("geometry.library.partsroot.keys", "ZENTARIA_Part_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.MIGRATE_PATH);
        this.registerPreference(new StringArrayProperty("geometry.library.partsroot.values", "ZENTARIA_Part_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.MIGRATE_PATH);
        this.registerPreference(new StringProperty("geometry.library.partsroot", "ZENTARIA_Part_Libraries_root_directory", ""), prefs, MigrationPolicy.MIGRATE_PATH);
        this.registerPreference(new StringArrayProperty("geometry.library.userpartlibraries", "#User_part_library", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp(getShowLibraryRootsPanelPreference("parts"), "Allow_managing_libraries_in_the_Part_Libraries_window", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.addinsroot.keys", "ZENTARIA_Add-in_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.addinsroot.values", "ZENTARIA_Add-in_Libraries_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringProperty("general.custom.addinsroot", "ZENTARIA_Add-in_Libraries_root_directory", ""), prefs, MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.useraddinlibraries", "#User_add-in_library", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp(getShowLibraryRootsPanelPreference("addins"), "Allow_managing_libraries_in_the_Add-in_Libraries_window", true), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringArrayProperty("general.custom.addins.active", "#Active_add-in_scopes", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.MIGRATE);
        String key = "general.browser.option";
        String defvalue = "default";
        String[] choices = new String[]{defvalue, "custom"};
        String[] deslabels = new String[]{"System_default", "Custom"};
        // The browser executable hangs off the "custom" value of this group.
        PropertyGroup spa = new PropertyGroup(key, "Program", defvalue, new AllowedValuesCheck(choices, deslabels));
        PreferenceInfo pia = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT);
        this.registerPreference(spa, pia, MigrationPolicy.MIGRATE);
        key = "general.browser.browser";
        defvalue = "";
        // On Windows the browse dialog filters for EXE files. Elsewhere it accepts any executable.
        FileProp filePropert = new FileProp(key, "Executable", defvalue, "Specify_web_browser", PropAnnotationInfo.BrowseOperation.OPEN, SystemUtil.isWindowsClient() ? FlFileTypes.Type.EXE : FlFileTypes.Type.ANY_EXECUTABLE);
        filePropert.enableBrowseButton();
        filePropert.annotate().widgetSize(IAnnotation.WidgetSize.XLARGE);
        PreferenceInfo browserInfo = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT);
        // On Windows the executable appears only under the "custom" choice. Elsewhere the option
        // group is marked hidden and the executable is registered on its own. On macOS the
        // executable is hidden as well.
        if (SystemUtil.isWindowsClient()) {
            this.registerPreferenceForKey("custom", filePropert, spa, browserInfo, MigrationPolicy.RESET_TO_DEFAULT);
        } else {
            pia.hide();
            this.registerPreference(filePropert, browserInfo, MigrationPolicy.RESET_TO_DEFAULT);
            if (SystemUtil.isMacOSXClient()) {
                browserInfo.hide();
            }
        }

        // The log window size is counted in characters. The default is 30000.
        this.registerPreference(new IntProperty2("general.log.logsize", "Log_window_size_characters", 30000), this.defaultPreferenceInfo().applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.log.timestamps", "Add_timestamps_to_messages", true), this.defaultPreferenceInfo().applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.log.plotinfo", "Log_plot_information", false), this.defaultPreferenceInfo().applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.log.bringtotop", "Show_on_new_message", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.auxiliarydata.onlylistwithsource", "Only_list_with_source", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.auxiliarydata.onlylistactive", "Only_list_active", true), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("help.settings.stickyhelp", "Sticky_help", false), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).hide().skipExport().applyImmediately(), MigrationPolicy.MIGRATE);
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
        key = "help.source.location";
        choi = new AllowedValuesCheck(new String[]{"online", "local"}, new String[]{"Online", "Local[location]"});
        // Help source defaults to "local". The documentation root below is registered under that
        // "local" choice.
        PropertyGroup oprop = new PropertyGroup(key, "Location", "local", choi);
        pia = this.defaultPreferenceInfo().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).systemProperty("cs.docsource");
        this.registerPreference(oprop, pia, MigrationPolicy.MIGRATE);
        this.registerPreference(new StringArrayProperty("help.source.docroot.keys", "Documentation_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringArrayProperty("help.source.docroot.values", "Documentation_root_directory", new String[0]), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        filePropert = new FileProp("help.source.docroot", "Documentation_root_directory", "", "Specify_documentation_root_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        type = PreferenceInfo.ClientServerType.DOT_NET_CLIENT;
        filePropert.enableBrowseButton();
        filePropert.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
        PreferenceInfo pia2 = this.defaultPreferenceInfo().skipExport().clientServerType(type);
        // This uses the same LibraryRootUtil flag as the shared library-root info above. The
        // documentation root needs a restart exactly when the library roots do.
        if (!allowLibraryRootsPanel) {
            pia2.requiresRestart();
        }

        // The documentation root is never migrated, and its keys and values arrays are not either.
        this.registerPreferenceForKey("local", filePropert, oprop, pia2, MigrationPolicy.DO_NOT_MIGRATE);
        // Host and port are registered only under the "manual" proxy configuration. The port
        // default is the string "443".
        ipropStored = new PropertyGroup("help.proxy.configuration", "Configuration[of_web_proxy]", "noproxy", new AllowedValuesCheck(new String[]{"noproxy", "system", "manual"}, new String[]{"No_proxy_server", "Use_system_settings", "Manual"}));
        this.registerPreference(ipropStored, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).systemProperty("cs.proxyconfig"), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("manual", new StringProperty("help.proxy.host", "Server", ""), ipropStored, this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("manual", new StringProperty("help.proxy.port", "Port_number", "443"), ipropStored, this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // The proxy user defaults to null, not to an empty string, and is hidden.
        this.registerPreference(new StringProperty("help.proxy.user", "Username", null), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        // Input and output display precision share the range 0 to 15. The default for both is 5.
        IntRangeConstraint rangeConstraint = new IntRangeConstraint(0, 15);
        IntProperty2 iprop = new IntProperty2("general.precision.input", "Input_display_precision", 5, rangeConstraint);
        BooleanProp bp = new BooleanProp("general.precision.inputactive", "Input_display_precision", true);
        // activeToggle links the precision value to its boolean, which controls whether the value
        // is in effect.
        bp.annotate().activeToggle(iprop, bp, null);
        // Input precision is client-side. Output precision below is synchronized or server-side.
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.DOT_NET_CLIENT : PreferenceInfo.ClientServerType.CLIENT;
        this.registerPreference(iprop, this.defaultPreferenceInfo().clientServerType(type).applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(bp, this.defaultPreferenceInfo().clientServerType(type).applyImmediately(), MigrationPolicy.MIGRATE);
        iprop = new IntProperty2("general.precision.output", "Output_display_precision", 5, rangeConstraint);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(iprop, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        BooleanProp bprop = new BooleanProp("general.precision.suppress", "Suppress_small_real_or_imaginary_part", true);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(bprop, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        key = "general.language.language";
        // Row 0 holds locale resource names, used as values, and row 1 holds their descriptions.
        String[][] cRAND = FlLocale.getResourceNamesAndDescrs();
        AllowedValuesCheck allowedValues = new AllowedValuesCheck(cRAND[0], cRAND[1]);
        StringProperty sprop2 = new StringProperty(key, "Language", "en_US", allowedValues);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        // Changing the language requires a restart and is bound to cs.locale.
        this.registerPreference(sprop2, this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.locale").clientServerType(type), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new BooleanProp("general.custom.fullprecision", "Full_precision", false), this.defaultPreferenceInfo().hide().systemProperty("cs.fullprecision"), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.automaticnotation", "Automatic_notation", true), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.scientificnotation", "Scientific_notation", false), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.engineeringnotation", "Engineering_notation", false), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.decimalnotation", "Decimal_notation", false), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.rectangularcomplex", "Rectangular_complex_numbers", true), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.polarcomplex", "Polar_complex_numbers", false), this.defaultPreferenceInfo().hide(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("general.custom.logsautoscroll", "Auto_scroll", false), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        // Unit system values and labels come from UnitSystems. "SI" is the default for new models.
        UnitSystemChoices uunit = UnitSystems.get();
        AllowedValuesCheck pref = new AllowedValuesCheck(uunit.getValues(), uunit.getLabels());
        this.registerPreference(new StringProperty("general.unitsystem.default", "In_new_models", "SI", pref), (this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER)), MigrationPolicy.MIGRATE);
        String[] arrdung = new String[]{"cadps", "zentaria"};
        String[] displayNames = new String[]{"CAD_kernel", "ZENTARIA_kernel"};
        allowedValues = new AllowedValuesCheck(arrdung, displayNames);
        type = PreferenceInfo.ClientServerType.SERVER;
        // The kernel choices are hidden without a geometry kernel license. The same rule is
        // rebuilt for the "open" preference below.
        PreferenceInfo.VisibilityRule titi = new PreferenceInfo.VisibilityRule() {
            @Override
            public boolean isHidden(boolean fromflprefs) {
                return !LicenseChecker.hasGeometryKernelLicense();
            }
        };
        this.registerPreference(new StringProperty("geometry.geomrep.default", "In_new_geometries", "cadps", allowedValues), ((this.defaultPreferenceInfo().clientServerType(type)).visibility(titi)), MigrationPolicy.MIGRATE);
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
        this.registerPreference(new StringProperty("geometry.geomrep.open", "When_opening_an_existing_model", "model", allowedValues), ((this.defaultPreferenceInfo().clientServerType(type)).visibility(titi)), MigrationPolicy.MIGRATE);
        type = PreferenceInfo.ClientServerType.SERVER;
        this.registerPreference(new BooleanProp("geometry.designbooleans.default", "Use_in_new_geometries", false), ((this.defaultPreferenceInfo().clientServerType(type)).visibility((aApplication) -> !LicenseChecker.hasDesignBooleansLicense())), MigrationPolicy.MIGRATE);
        type = PreferenceInfo.ClientServerType.SERVER;
        // Constraints and dimensions preferences are hidden without the constraints license.
        titi = new PreferenceInfo.VisibilityRule() {
            @Override
            public boolean isHidden(boolean fromflprefs) {
                return !LicenseChecker.hasConstraintsLicense();
            }
        };
        // The constrdim default resets on migration. The constrdim open setting migrates.
        this.registerPreference(new BooleanProp("geometry.constrdim.default", "Use_in_new_geometries", false), ((this.defaultPreferenceInfo().clientServerType(type)).visibility(titi)), MigrationPolicy.RESET_TO_DEFAULT);
        type = PreferenceInfo.ClientServerType.SERVER;
        titi = new PreferenceInfo.VisibilityRule() {
            @Override
            public boolean isHidden(boolean fromflprefs) {
                return !LicenseChecker.hasConstraintsLicense();
            }
        };
        this.registerPreference(new BooleanProp("geometry.constrdim.open", "Use_when_opening_a_model_that_uses_constraints_and_dimensions", true), ((this.defaultPreferenceInfo().clientServerType(type)).visibility(titi)), MigrationPolicy.MIGRATE);
        MinIntConstraint minConstraint = new MinIntConstraint(0);
        // The entity limit must be 0 or more. The default is 10000.
        iprop = new IntProperty2("geometry.constrdim.maxnument", "Maximum_number_of_entities_in_the_constraints_and_dimensions_solver", 10000, minConstraint);
        type = PreferenceInfo.ClientServerType.SERVER;
        titi = new PreferenceInfo.VisibilityRule() {
            @Override
            public boolean isHidden(boolean fromflprefs) {
                return !LicenseChecker.hasConstraintsLicense();
            }
        };
        this.registerPreference(iprop, ((this.defaultPreferenceInfo().clientServerType(type)).visibility(titi)), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("geometry.buildnew.default", "In_new_geometries", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("geometry.rebuild.default", "In_new_geometries", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("geometry.visualization.workplane3dbehaviour", "View_work_plane_geometry_in_3D", false), this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("mesh.autoBuildNew.default", "In_new_meshes", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // DirectX 9 is offered only on Windows clients. "ogl" is in both lists, so the default is
        // always an allowed value.
        if (SystemUtil.isWindowsClient()) {
            allowedValues = new AllowedValuesCheck(new String[]{"ogl", "dx9", "sw"}, new String[]{"OpenGL", "DirectX_9", "Software"});
        } else {
            allowedValues = new AllowedValuesCheck(new String[]{"ogl", "sw"}, new String[]{"OpenGL", "Software"});
        }

        // The renderer is server-specific, has a separate server label, and needs a restart.
        this.registerPreference(new StringProperty("graphics.rendering.3drend", "Rendering", "ogl", allowedValues), ((this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.3drend")).clientServerType(PreferenceInfo.ClientServerType.CLIENT_SERVER_INDIVIDUAL).serverSpecific()).serverLabel("Rendering_on_server"), MigrationPolicy.MIGRATE_LOCAL);
        allowedValues = new AllowedValuesCheck(new String[]{"performance", "quality"}, new String[]{"Performance", "Quality"});
        StringProperty propx = new StringProperty("graphics.rendering.3drendopt", "Optimize_for", "quality", allowedValues);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(propx, this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.3drendopt").clientServerType(type), MigrationPolicy.MIGRATE);
        propx = new StringProperty("graphics.rendering.multisample", "Antialiasing", "medium", new AllowedValuesCheck(MultisampleLevel.getPropValues(), MultisampleLevel.getDescriptions()));
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(propx, ((this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.multisample"))).clientServerType(type), MigrationPolicy.MIGRATE);
        allowedValues = new AllowedValuesCheck(new String[]{"wireframe", "coarse", "normal", "fine"}, new String[]{"Wireframe", "Coarse", "Normal[usual]", "Fine"});
        propx = new StringProperty("graphics.rendering.detail", "Detail", "normal", allowedValues);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        // affectsGraphics marks the detail level as a setting that changes on-screen graphics.
        this.registerPreference(propx, this.defaultPreferenceInfo().clientServerType(type).systemProperty("cs.renderingdetail").clientServerType(type).affectsGraphics(), MigrationPolicy.MIGRATE);
        bprop = new BooleanProp("graphics.rendering.msaafortransparency", "Enable_antialiasing_for_on_screen_transparency_effects", false);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(bprop, this.defaultPreferenceInfo().systemProperty("cs.msaafortransparency").clientServerType(type), MigrationPolicy.MIGRATE);
        bprop = new BooleanProp("graphics.rendering.logo", "Show_logo_on_canvas", true);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(bprop, this.defaultPreferenceInfo().systemProperty("cs.logo").clientServerType(type), MigrationPolicy.MIGRATE);
        filePropert = new FileProp("graphics.rendering.logofile", "Logo_file", "", "Logo_file", PropAnnotationInfo.BrowseOperation.OPEN, new FlFileTypes.Type[]{FlFileTypes.Type.ALL_IMAGES, FlFileTypes.Type.PNG, FlFileTypes.Type.JPEG, FlFileTypes.Type.GIF, FlFileTypes.Type.BMP});
        filePropert.annotate().widgetSize(IAnnotation.WidgetSize.XLARGE);
        filePropert.enableBrowseButton();
        this.registerPreference(filePropert, this.defaultPreferenceInfo().systemProperty("cs.canvaslogo").clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        bprop = new BooleanProp("graphics.rendering.mousecoordinates", "Show_mouse_coordinates_when_drawing", true);
        PreferenceInfo mouseInfo = this.defaultPreferenceInfo().systemProperty("cs.mouseCoordinates");
        if (SystemUtil.getClientType() == "JAVADESKTOP") {
            mouseInfo.hide();
        }

        this.registerPreference(bprop, mouseInfo.applyImmediately(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("graphics.camera.verticalaxis", "Vertical_axis", "zaxis", new AllowedValuesCheck(new String[]{"xaxis", "yaxis", "zaxis"}, new String[]{"X-axis#x", "X-axis#y", "X-axis#z"})), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("graphics.camera.up", "Axis_points_upward", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Axis, grid and legend precisions share the range 1 to 15.
        rangeConstraint = new IntRangeConstraint(1, 15);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(new IntProperty2("graphics.precision.axisgraphplot", "Graph", 5, rangeConstraint), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        this.registerPreference(new IntProperty2("graphics.precision.axis2d", "2D_axes", 4, rangeConstraint), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        this.registerPreference(new IntProperty2("graphics.precision.grid3d", "3D_axes", 3, rangeConstraint), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        this.registerPreference(new IntProperty2("graphics.precision.legend", "Color_legend", 3, rangeConstraint), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);

        pref = new AllowedValuesCheck(new String[]{"small", "large"}, new String[]{"Small", "Large"});
        this.registerPreference(new StringProperty("graphicstoolbars.size.iconsize", "Icon_size", "small", pref), this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);

        String TOOLBARDIR = "graphicstoolbars.group.";
        String val = "normal";
        String[] dom1 = new String[]{"hidden", "compact", val, "wide", "custom"};
        String[] dom2 = new String[]{"Hidden[toolbar_group]", "Compact[toolbar_group]", "Normal[usual]", "Wide[toolbar_group]", "User_defined[toolbar_group]"};
        // "custom" on the all-groups property reveals the per-group settings registered below.
        PropertyGroup allGroupsProp = new PropertyGroup(TOOLBARDIR + "all", "All_groups[toolbar_groups]", "normal", dom1, dom2);
        this.registerPreference(allGroupsProp, this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);
        // Each entry: group name, label, icon file
        String[][] toolbarGroups = new String[][]{{"zoom", "Zoom", "zoomin.png"}, {"workplane", "Work_plane", "workplane.png"}, {"loadview", "Go_to_view", "view3d.png"}, {"rotate", "Rotate", "rollcw.png"}, {"geomlevel", "Geometric_entity_level", "selectdomains_3d.png"}, {"sketchselect", "Select_in_sketch", "geom_sketch.png"}, {"boxselect", "Select_box", "selectbox_2d.png"}, {"boxdeselect", "Deselect_box", "deselectbox_2d.png"}, {"selection", "Selection", "selectall.png"}, {"hide", "Hide", "select_and_hide.png"}, {"clipping", "Clipping", "clipping_active.png"}, {"view", "View", "show_grid.png"}, {"color", "Color", "view_colors.png"}, {"image", "Image", "image_snapshot.png"}, {"diagram", "Diagram", "show_diagram_labels.png"}};
        // Per-group choices leave out "custom", which exists only on the all-groups property. A
        // single group can never be set to "custom".
        allowedValues = new AllowedValuesCheck(new String[]{"hidden", "compact", val, "wide"}, new String[]{"Hidden[toolbar_group]", "Compact[toolbar_group]", "Normal[usual]", "Wide[toolbar_group]"});

        for (int groupIndex = 0; groupIndex < toolbarGroups.length; ++groupIndex) {
            // entry is final because the anonymous LabelledIcon below reads entry[2] after the
            // loop variable has moved on. Each group gets its own icon.
            final String[] entry = toolbarGroups[groupIndex];
            StringProperty groupProp = new StringProperty(TOOLBARDIR + entry[0], entry[1], "normal", allowedValues);
            groupProp.annotate().widgetType(IAnnotation.WidgetType.PRE_IMAGE);
            groupProp.annotate().icon(new PropAnnotationInfo.LabelledIcon() {
                @Override
                public String getIconName() {
                    return entry[2];
                }

                @Override
                public ParamSpec getParamSpec() {
                    return null;
                }
            });
            // The diagram group is still registered and stored, but its widget is hidden.
            if ("diagram".equals(entry[0])) {
                groupProp.annotate().hide();
            }

            // Each group property is registered under the "custom" value of the all-groups
            // property.
            this.registerPreferenceForKey("custom", groupProp, allGroupsProp, this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);
        }

        // The button property reuses the per-group choices with "normal" as its value. Its effect
        // comes from the SimpleAction side effect, not from the stored value.
        prop = new StringProperty(TOOLBARDIR + "button", "#", val, allowedValues);
        prop.annotate().widgetType(IAnnotation.WidgetType.BUTTON).helpId("prefs_graphics_toolbars_set_all");
        prop.addSideEffect(new SimpleAction("Set_all[toolbar_groups]..."));
        this.registerPreferenceForKey("custom", prop, allGroupsProp, this.defaultPreferenceInfo().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("results.autoplot.disablealways", "Disable for all models", false), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("results.autoplot.newmodel", "Disable_for_new_models", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("results.autoplot.openmodel", "Disable_for_models_loaded_from_file_override_saved", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("results.datasets.addonlyforsolvedcomponents", "Add_datasets_only_for_components_solved_for", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        key = "results.plot.resolution";
        PlotResolutionCheck dchoices = new PlotResolutionCheck();
        PropertyGroup igsectob = new PropertyGroup(key, "Resolution", "normal", dchoices);
        this.registerPreference(igsectob, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        // The element refinement applies under the "custom" resolution. The default is 1.
        this.registerPreferenceForKey("custom", new IntProperty2("results.plot.customresolution", "Element_refinement", 1), igsectob, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        // Table row and matrix limits must be 0 or more.
        this.registerPreference(new IntProperty2("results.table.buffersize", "Default_maximum_number_of_rows", 10000, new MinIntConstraint(0)), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        this.registerPreference(new IntProperty2("results.table.matrixsize", "Maximum_filled_matrix_size", 100, new MinIntConstraint(0)), this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        rangeConstraint = new IntRangeConstraint(1, 15);
        iprop = new IntProperty2("results.table.precision", "Display_precision", 5, rangeConstraint);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.SERVER : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED;
        this.registerPreference(iprop, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("results.convergence.convergenceplot", "Generate_convergence_plots", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // The convergence buffer counts steps per plot and must be 0 or more.
        this.registerPreference(new IntProperty2("results.convergence.convergencesize", "Convergence_plot_buffer_size_(steps_per_plot)", 10000, new MinIntConstraint(0)), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // The AVI codec preference exists only on a full Windows client. It is skipped for thin
        // clients, services, library-less applications, and whenever cs.initcad or cs.clientonly
        // is set. In all of those cases no preference named results.animation.avicodec is
        // registered.
        if (!SystemUtil.isThinClient() && SystemUtil.isWindowsClient() && System.getProperty("cs.initcad") == null && !SystemUtil.isService() && System.getProperty("cs.clientonly") == null && !SystemUtil.isLibLessApplication()) {
            key = "results.animation.avicodec";
            if (SystemUtil.isDotNet()) {
                // On .NET the allowed codecs come from a validator bound to the preference set. No
                // native call is made on this branch.
                this.registerPreference(new StringProperty(key, "Codec", "", new AviCodecChoiceValidator(this.getPreferencePropSetInternal(), key)), this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
            } else {
                try {
                    AnimatorUtilJNI aniu = new AnimatorUtilJNI();
                    String[] aracodecs = aniu.getAVICompressors();
                    uniquifyNames(aracodecs);
                    // If the native call returns no compressors, aracodecs[0] throws
                    // ArrayIndexOutOfBoundsException. The catch below takes it, just as it takes a
                    // failed native load, so the codec preference is then not registered at all
                    // and only a warning is logged. Names are made unique first because they
                    // become the allowed values, and two equal entries could not be told apart.
                    this.registerPreference(new StringProperty(key, "Codec", aracodecs[0], new AllowedValuesCheck(aracodecs, FlStringUtil.prepend("#", aracodecs))), this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
                } catch (Throwable e) {
                    CsPlugin.log(CsAbstractPlugin.LogLevel.WARNING, "Could not find available codecs.");
                }
            }
        }

        // The report templates folder is created under the client settings directory during
        // registration, before its preference exists.
        String templatesDir = SystemUtil.getClientSettingsDir() + SystemUtil.getClientFileSeparator() + "reporttemplates";
        FileManagerUtil.createDirectory(templatesDir, FileScope.DEFAULT);
        FileProp ofilePropert = new FileProp("reports.general.usertemplatesdirectory", "User_templates_directory[report]", templatesDir, "User_templates_directory[report]", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        ofilePropert.enableBrowseButton();
        ofilePropert.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
        this.registerPreference(ofilePropert, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        FileProp filePropert2 = new FileProp("reports.report.defaultdirectory", "Report_directory", "", "Report_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        filePropert2.enableBrowseButton();
        filePropert2.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
        this.registerPreference(filePropert2, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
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
        allowedValues = new AllowedValuesCheck(new String[]{"xsmall", "small", "medium", "large", "xlarge"}, new String[]{"Extra_small", "Small", "Medium[size]", "Large", "Extra_large"});
        this.registerPreference(new StringProperty("reports.report.imagesize", "Default_image_size", "medium", allowedValues), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        allowedValues = new AllowedValuesCheck(new String[]{"png", "jpeg", "bmp"}, new String[]{"#PNG", "#JPEG", "#BMP"});
        this.registerPreference(new StringProperty("reports.report.imagetype", "Default_image_type", "png", allowedValues), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        allowedValues = new AllowedValuesCheck(new String[]{"300", "600", "1200"}, new String[]{"N_DPI[dots_per_inch]#300", "N_DPI[dots_per_inch]#600", "N_DPI[dots_per_inch]#1200"});
        this.registerPreference(new StringProperty("reports.report.imageresolution", "Default_image_resolution", "300", allowedValues), this.defaultPreferenceInfo().hide().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).applyImmediately(), MigrationPolicy.RESET_TO_DEFAULT);
        allowedValues = new AllowedValuesCheck(new String[]{"screen", "print"}, new String[]{"Screen[monitor]", "Printing"});
        this.registerPreference(new StringProperty("reports.report.htmlquality", "Optimize_HTML_reports_for", "print", allowedValues), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("reports.report.dirtytoc", "Prompt_for_update_of_table-of-contents_in_Microsoft_Word", false), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        FileProp filePropert8 = new FileProp("reports.presentation.defaultdirectory", "Presentation_directory", "", "Presentation_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        filePropert8.enableBrowseButton();
        filePropert8.annotate().widgetSize(IAnnotation.WidgetSize.HUGE);
        this.registerPreference(filePropert8, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        FileProp filePropert9 = new FileProp("reports.presentation.directory", "#Presentation directory", "", "#Presentation directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        filePropert9.enableBrowseButton();
        this.registerPreference(filePropert9, this.defaultPreferenceInfo().hide().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("reports.presentation.alwaysask", "#Always ask for filename", false), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        // This anonymous subclass runs a template check before the normal validation.
        FileProp filePropert10 = new FileProp("reports.presentation.template", "Default_Microsoft_PowerPoint_template_file", "", "Default_presentation_template_file", PropAnnotationInfo.BrowseOperation.OPEN, new FlFileTypes.Type[]{FlFileTypes.Type.POWERPOINT_TEMPLATE, FlFileTypes.Type.POWERPOINT_PRESENTATION}) {
            @Override
            public boolean isValid() {
                String path = this.getString().trim();
                // The template check runs only for a non-empty path that exists. An empty or
                // missing path falls straight through to super.isValid(), so it is not rejected
                // here.
                if (!path.isEmpty() && FileManagerUtil.exists(path, FileScope.DEFAULT)) {
                    try {
                        PresentationTemplateChecker.getInstance().checkTemplateIsValidElseThrow(path);
                    } catch (FlException e) {
                        // Paths are compared after standardizeClientPath, so two spellings of the
                        // same file still match. The stored preference is cleared only when it
                        // names the file that just failed. Either way the property itself is
                        // emptied and the FlException is rethrown to the caller.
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
        this.registerPreference(new StringProperty("reports.presentation.company", "Company", ""), this.defaultPreferenceInfo().systemProperty("cs.defaultcompany").clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        allowedValues = new AllowedValuesCheck(new String[]{"xsmall", "small", "medium", "large", "xlarge"}, new String[]{"Extra_small", "Small", "Medium[size]", "Large", "Extra_large"});
        this.registerPreference(new StringProperty("reports.presentation.imagesize", "Default_image_size", "medium", allowedValues), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        allowedValues = new AllowedValuesCheck(new String[]{"png", "jpeg"}, new String[]{"#PNG", "#JPEG"});
        this.registerPreference(new StringProperty("reports.presentation.imagetype", "Default_image_type", "png", allowedValues), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("reports.presentation.linkimages", "Include_image_link_information_for_the_ZENTARIA_addin_for_PowerPoint", true), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        // Maximum slides ranges from 20 to 1000. The default is 200.
        rangeConstraint = new IntRangeConstraint(20, 1000);
        this.registerPreference(new IntProperty2("reports.presentation.maxslides", "Maximum_number_of_slides[in_presentation]", 200, rangeConstraint), this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("graphics.image.softwareimageexport", "Use_software_rendering_for_image_export", false), this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.softwareimageexport").clientServerType(SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.CLIENT : PreferenceInfo.ClientServerType.CLIENT_SERVER_SYNCHRONIZED), MigrationPolicy.RESET_TO_DEFAULT);
        String[] boxTypes = new String[]{"select", "deselect"};

        for (int boxIndex = 0; boxIndex < boxTypes.length; ++boxIndex) {
            key = boxTypes[boxIndex];
            // One box type preference is registered for each of select and deselect, for example
            // "graphics.selections.selectboxtype".
            StringProperty boxTypeProp = new StringProperty("graphics.selections." + key + "boxtype", "Entity_inside", "inside", new AllowedValuesCheck(new String[]{"inside", "intersect"}, new String[]{"Entity_inside", "Entity_intersects"}));
            this.registerPreference(boxTypeProp, this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
        }

        String[] keepEnabledBoxes = new String[]{"zoom", "select", "deselect"};

        for (int boxIndex = 0; boxIndex < keepEnabledBoxes.length; ++boxIndex) {
            key = keepEnabledBoxes[boxIndex];
            // Zoom, select and deselect boxes each get a "keep enabled" flag.
            this.registerPreference(new BooleanProp("graphics.selections." + key + "boxkeepenabled", "Keep_enabled_after_use", false), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        }

        this.registerPreference(new BooleanProp("graphics.fonts.usesystem", "Load_system_fonts", true), this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.systemfonts"), MigrationPolicy.MIGRATE_LOCAL);
        key = "graphics.font.family";
        // Allowed font families come from a validator bound to the preference set.
        FontNameProp nprop1 = new FontNameProp(this.getPreferencePropSetInternal(), key);
        StringProperty sprop1 = new StringProperty(key, "Family", "default", nprop1);
        this.registerPreference(sprop1, this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Font size accepts either "default" or an integer from 1 to 1000 in pt, edited in one
        // editable combo. Both members use the key graphics.font.size.
        DefaultSizeCheck mychecker = new DefaultSizeCheck();
        sprop1 = new StringProperty("graphics.font.size", "Size", "default", mychecker);
        IntBoundsConstraint icheck = new IntBoundsConstraint(1, 1000);
        IntProperty2 iprop1 = new IntProperty2("graphics.font.size", "Size", 9, icheck);
        CompositeCheck2 comp = new CompositeCheck2();
        comp.add(new FixedUnitCheck(null, null, "pt"));
        CompositeProperty cpl = new CompositeProperty(sprop1, comp);
        cpl.addMember(iprop1);
        cpl.annotate().widgetType(IAnnotation.WidgetType.COMBO_EDITABLE);
        type = SystemUtil.isDotNet() ? PreferenceInfo.ClientServerType.DOT_NET_CLIENT : PreferenceInfo.ClientServerType.CLIENT;
        this.registerPreference(cpl, this.defaultPreferenceInfo().clientServerType(type), MigrationPolicy.RESET_TO_DEFAULT);
        BooleanProp autoRotationProp = new BooleanProp("graphicsinteraction.rotation.auto", "Auto[rotation_center]", true);
        BooleanProp manualRotationProp = new BooleanProp("graphicsinteraction.rotation.manual", "Manual[rotation_center]", true);
        // Both the auto and manual rotation centers default to on and reset on migration.
        this.registerPreference(autoRotationProp, this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(manualRotationProp, this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        key = "graphicsinteraction.rotation.visibility";
        defvalue = "hide";
        choi = new AllowedValuesCheck(new String[]{"show", "showonaction", "hide"}, new String[]{"Always_show", "Show_only_on_mouse_action", "Always_hide"});
        StringProperty visibilityProp = new StringProperty(key, "Visibility", defvalue, choi);
        this.registerPreference(visibilityProp, this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        if (SystemUtil.isWindowsClient()) {
            this.registerPreference(new BooleanProp("graphicsinteraction.mouse.3dmouse", "3Dconnexion_space_mouse", false), this.defaultPreferenceInfo().requiresRestart().systemProperty("cs.3dmouse"), MigrationPolicy.RESET_TO_DEFAULT);
        }

        this.registerPreference(new BooleanProp("graphicsinteraction.selections.keyboard", "Require_click_in_Graphics_window_to_activate_hovering", false), this.defaultPreferenceInfo().requiresRestart().skipExport(), MigrationPolicy.RESET_TO_DEFAULT);
        // Tangent tolerance and snap angle are limited to 0 to 180 degrees and default to 5. Each
        // uses its own composite check instance.
        CompositeCheck2 angleCheck = new CompositeCheck2();
        angleCheck.add(new RangeValidator2(0.0D, 180.0D));
        angleCheck.add(new FixedUnitCheck(null, null, "deg"));
        this.registerPreference(new RealProperty("graphicsinteraction.selections.groupcontangangletol", "Group_by_continuous_tangent_tolerance", 5.0D, angleCheck), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        angleCheck = new CompositeCheck2();
        angleCheck.add(new RangeValidator2(0.0D, 180.0D));
        angleCheck.add(new FixedUnitCheck(null, null, "deg"));
        this.registerPreference(new RealProperty("graphicsinteraction.clip.rotationsnapangle", "Snap_angle", 5.0D, angleCheck), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        String groupv = "graphicsinteraction.hovering.primaryhovereffecttype";
        defvalue = "default";
        choices = new String[]{defvalue, "lightweight", "sparse", "ultrasparse"};
        deslabels = new String[]{"Full_glow_effect", "Only_glow_lines", "No_glow", "Only_lines"};
        this.registerPreference(new PropertyGroup(groupv, "Primary_hover_effect_type", choices[0], choices, deslabels), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("graphicsinteraction.hovering.showhoverinformation", "Show_information_on_hover", true), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerRecentFilePreferences();
        // The default location is <home>/Documents on macOS and the working directory elsewhere.
        defvalue = SystemUtil.isMacOSXClient() ? System.getProperty("user.home") + "/Documents" : System.getProperty("user.dir");
        this.registerPreference(new StringProperty("file.defaultlocations.all", "All", defvalue), this.defaultPreferenceInfo().hide().skipExport().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new StringProperty("clientserver.connect.server", "Server", "localhost"), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        // These integer preferences take string defaults. Port and unencrypted port both default
        // to 2036, and the encrypted port to 2037.
        this.registerPreference(new IntProperty2("clientserver.connect.porttype", "Port type", "0"), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new IntProperty2("clientserver.connect.port", "Port", Integer.toString(2036)), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new IntProperty2("clientserver.connect.unencryptedport", "Unencrypted port", Integer.toString(2036)), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new IntProperty2("clientserver.connect.encryptedport", "Encrypted port", Integer.toString(2037)), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new BooleanProp("clientserver.connect.encryption", "Encryption", false), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(new StringProperty("clientserver.connect.model", "Model", "Model"), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        // The exit and disconnect actions use the same three choices and both default to "ask".
        choi = new AllowedValuesCheck(new String[]{"ask", "leave", "shutdown"}, new String[]{"Ask", "Leave_server_running", "Shut_down_server"});
        this.registerPreference(new StringProperty("clientserver.disconnect.defaultactiononexit", "When_exiting_the_ZENTARIA_Multiphysics_client", "ask", choi), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        choi = new AllowedValuesCheck(new String[]{"ask", "leave", "shutdown"}, new String[]{"Ask", "Leave_server_running", "Shut_down_server"});
        this.registerPreference(new StringProperty("clientserver.disconnect.defaultactionondisconnect", "When_disconnecting_from_a_server", "ask", choi), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Cluster and remote preferences are registered here, before the material library lists.
        this.registerClusterPreferences();
        this.registerRemotePreferences();
        this.registerPreference(new StringArrayProperty("materiallibraries.libraries.userlibraries", "User_libraries", new String[0]), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringArrayProperty("materiallibraries.libraries.recentmaterials", "Recent_materials", new String[0]), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringArrayProperty("modelwizard.wizard.recentlyused", "Latest_used", new String[0]), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        key = "colorthemes.colorthemes.desktoptheme";
        allowedValues = new AllowedValuesCheck(ColorThemeRegistry.themeNames, ColorThemeRegistry.themeLabels);
        StringProperty themeProp = new StringProperty(key, "Desktop_color_theme", CsColorTheme.DEFAULT_THEME, allowedValues);
        // Only a non-default preference set reacts to desktop theme changes by reapplying the
        // syntax theme. Registering the listener on the default set as well would restyle the
        // editor from the defaults.
        if (!this.isDefaultSet) {
            themeProp.addSideEffect(this.propertyListener);
        }

        this.registerPreference(themeProp, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.MIGRATE);
        key = "colorthemes.colorthemes.graphicstheme";
        // The graphics theme is "inherit", meaning the desktop theme, or a theme validated for the
        // graphics category. It defaults to "inherit".
        CompositeCheck2 cccheck = new CompositeCheck2(new AllowedValuesCheck(new String[]{"inherit"}, new String[]{"Same_as_desktop_color_theme"}), new ColorThemeValidator(this.getPreferencePropSetInternal(), key, ColorThemeCategory.GRAPHICS));
        this.registerPreference(new StringProperty(key, "Graphics_color_theme", "inherit", cccheck), this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        key = "colorthemes.colorthemes.exporttheme";
        cccheck = new CompositeCheck2(new AllowedValuesCheck(new String[]{"inherit"}, new String[]{"Same_as_graphics_color_theme"}), new ColorThemeValidator(this.getPreferencePropSetInternal(), key, ColorThemeCategory.EXPORT));
        // The export theme also accepts "inherit", but its default is the fixed default theme.
        this.registerPreference(new StringProperty(key, "Image_export_color_theme", CsColorTheme.DEFAULT_THEME, cccheck), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // A second batch of preferences is registered here, before the Physics Builder
        // documentation settings.
        this.registerDefaultPreferences2();
        this.registerPreference(new StringProperty("physicsbuilder.documentation.plugin.prefix", "Namespace", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("physicsbuilder.documentation.plugin.vendor", "Vendor", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringProperty("physicsbuilder.documentation.plugin.version", "Version", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.DO_NOT_MIGRATE);
        this.registerPreference(new StringProperty("physicsbuilder.documentation.html.directory", "HTML_output_directory", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("physicsbuilder.documentation.docx.directory", "Word_output_directory", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("physicsbuilder.documentation.plugin.directory", "Help_output_directory", ""), this.defaultPreferenceInfo().hide().skipExport(), MigrationPolicy.MIGRATE);
        igsectob = new PropertyGroup("memoryconservation.parametric.keepsol", "Keep_solutions", "all", new String[]{"last", "all"}, new String[]{"Only_last", "All"});
        BooleanOnOffProperty boop = new BooleanOnOffProperty("memoryconservation.parametric.save", "Save_each_solution_as_model_file", BooleanProp.OnOff.off.toString());
        // On Windows the parametric file goes to My Documents, or to the user home when that is
        // null. Elsewhere it goes to the user home. Example: <home>/param.mph.
        String modelPath = SystemUtil.isWindows ? (SystemUtil.getMyDocuments() != null ? SystemUtil.getMyDocuments() : SystemUtil.getUserHome()) : SystemUtil.getUserHome();
        FileProp rprop = new FileProp("memoryconservation.parametric.filename", "Filename", modelPath + File.separator + "param.mph", "Save_location", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.MPH});
        rprop.enableBrowseButton();
        this.registerPreference(igsectob, this.defaultPreferenceInfo().systemProperty("cs.paramkeepsol"), MigrationPolicy.MIGRATE);
        // These registrations form a chain. Saving each solution sits under keepsol "last", and
        // the filename sits under save "on".
        this.registerPreferenceForKey("last", boop, igsectob, this.defaultPreferenceInfo().systemProperty("cs.paramsave"), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", rprop, boop, this.defaultPreferenceInfo().systemProperty("cs.paramsavefilename"), MigrationPolicy.MIGRATE_PATH);
        MinIntConstraint coresCheck = new MinIntConstraint(1);
        String mycores = System.getProperty("cs.np");
        // Without cs.np the core count defaults to "1". The same string also drives the memory
        // optimization default below.
        if (mycores == null) {
            mycores = "1";
        }

        iprop1 = new IntProperty2("cluster.processor.numberofprocessors", "Number_of_cores", mycores, coresCheck);
        bp = new BooleanProp("cluster.processor.numberofprocessorsactive", "Number_of_cores", false);
        bp.annotate().activeToggle(iprop1, bp, null);
        // Core count, sockets and allocator are server-side, need a restart, and pair each value
        // with its own system property.
        this.registerPreference(iprop1, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().systemProperty("cs.np"), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(bp, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().serverLabel("Number_of_cores").systemProperty("cs.npmanual"), MigrationPolicy.MIGRATE_LOCAL);
        MinIntConstraint socketsCheck = new MinIntConstraint(1);
        String mysockets = System.getProperty("cs.numasets");
        if (mysockets == null) {
            mysockets = "1";
        }

        iprop1 = new IntProperty2("cluster.processor.numberofsockets", "Number_of_sockets", mysockets, socketsCheck);
        bp = new BooleanProp("cluster.processor.numberofsocketsactive", "Number_of_sockets", false);
        bp.annotate().activeToggle(iprop1, bp, null);
        pia = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().systemProperty("cs.numasets");
        // Socket settings are hidden on macOS.
        if (SystemUtil.isMacOSX) {
            pia.hide();
        }

        this.registerPreference(iprop1, pia, MigrationPolicy.MIGRATE_LOCAL);
        pia = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().serverLabel("Number_of_sockets").systemProperty("cs.numasetsmanual");
        if (SystemUtil.isMacOSX) {
            pia.hide();
        }

        this.registerPreference(bp, pia, MigrationPolicy.MIGRATE_LOCAL);
        AllowedValuesCheck choi2 = new AllowedValuesCheck(new String[]{"native", "scalable"}, new String[]{"Native", "Optimized_for_multicore"});

        String myalloc = System.getProperty("cs.alloc");
        // Without cs.alloc the allocator defaults to "native".
        if (myalloc == null) {
            myalloc = "native";
        }

        StringProperty sprop4 = new StringProperty("cluster.processor.alloc", "Memory_allocator", myalloc, choi2);
        bp = new BooleanProp("cluster.processor.allocactive", "Memory_allocator", false);
        bp.annotate().activeToggle(sprop4, bp, null);
        this.registerPreference(sprop4, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().systemProperty("cs.alloc"), MigrationPolicy.MIGRATE_LOCAL);
        this.registerPreference(bp, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).requiresRestart().serverLabel("Memory_allocator").systemProperty("cs.allocmanual"), MigrationPolicy.MIGRATE_LOCAL);
        choi = new AllowedValuesCheck(new String[]{"off", "matrix", "vector", "all"}, new String[]{"Off", "Matrix", "Vector", "All"});
        // cs.np must parse as an int, because it is parsed here and a non-numeric value throws
        // NumberFormatException. Fewer than 8 cores gives "off" and 8 or more gives "all". For
        // example, cs.np unset becomes "1" and gives "off", while cs.np=16 gives "all".
        defvalue = Integer.parseInt(mycores) < 8 ? "off" : "all";
        // On a cluster the value is always "all", whatever the core count. The side effect below
        // captures reqvalue, so it restores this computed value rather than the plain default.
        String reqvalue = SystemUtil.isCluster() ? "all" : defvalue;
        StringProperty sp = new StringProperty("cluster.processor.memoptassem", "Memory_scalability_optimization_for_assembling", reqvalue, choi);
        BooleanProp bopa = new BooleanProp("cluster.processor.memoptassemactive", "Memory_scalability_optimization_for_assembling", false);
        // Turning the manual setting off restores the computed default
        bopa.addSideEffect(activeProp -> {
            if (!activeProp.getBoolean()) {
                setPreference("cluster.processor.memoptassem", reqvalue);
            }
        });
        PreferenceInfo ppinf = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER);
        PreferenceInfo ppinf2 = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER);
        // When cs.memoptassem is set, the regular property and its toggle are hidden and
        // permanently disabled. Two read-only override preferences then show the system-property
        // value instead. The activeToggle link is installed only when there is no override. sp and
        // bopa are registered below in both cases.
        if (System.getProperty("cs.memoptassem") != null) {
            sp.annotate().disabledWhen((PropAnnotationInfo.DisabledPredicate) () -> true).hide();
            bopa.annotate().disabledWhen((PropAnnotationInfo.DisabledPredicate) () -> true).hide();
            String overrideValue = System.getProperty("cs.memoptassem");
            StringProperty overrideProp = new StringProperty("cluster.processor.memoptassemoverride", "Memory_scalability_optimization_for_assembling", overrideValue, choi);
            BooleanProp overrideActiveProp = new BooleanProp("cluster.processor.memoptassemoverrideactive", "Memory_scalability_optimization_for_assembling", true);
            PreferenceInfo overrideInfo = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).readOnly();
            PreferenceInfo overrideActiveInfo = this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.SERVER).readOnly();
            overrideProp.annotate().disabledWhen((PropAnnotationInfo.DisabledPredicate) () -> true);
            overrideActiveProp.annotate().disabledWhen((PropAnnotationInfo.DisabledPredicate) () -> true);
            this.registerPreference(overrideProp, overrideInfo, MigrationPolicy.MIGRATE);
            this.registerPreference(overrideActiveProp, overrideActiveInfo, MigrationPolicy.MIGRATE);
        } else {
            bopa.annotate().activeToggle(sp, bopa, null);
        }

        this.registerPreference(sp, ppinf, MigrationPolicy.MIGRATE);
        this.registerPreference(bopa, ppinf2, MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("updates.update.check", "Check_for_updates_at_launch", false), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        PropertyGroup zg = new PropertyGroup("updates.models.destinations", "Destinations[directories]", "current", new AllowedValuesCheck(new String[]{"current", "custom"}, new String[]{"Current_directories", "Specify_custom_directories"}));
        this.registerPreference(zg, this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // The library root defaults come from getLibraryRoot, so they follow the current roots
        // when this runs.
        FileProp filePropert11 = new FileProp("updates.models.applicationsroot", "ZENTARIA_Application_Libraries_root_directory", this.getLibraryRoot("applications"), "Specify_ZENTARIA_Application_Libraries_root_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        this.registerPreferenceForKey("custom", filePropert11, zg, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        filePropert11.enableBrowseButton();
        filePropert11.annotate().widgetSize(IAnnotation.WidgetSize.XLARGE);
        filePropert = new FileProp("updates.models.docroot", "Documentation_root_directory", "", "Specify_documentation_root_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        this.registerPreferenceForKey("custom", filePropert, zg, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        filePropert.enableBrowseButton();
        filePropert.annotate().widgetSize(IAnnotation.WidgetSize.XLARGE);
        filePropert2 = new FileProp("updates.models.partsroot", "ZENTARIA_Part_Libraries_root_directory", this.getLibraryRoot("parts"), "Specify_ZENTARIA_Part_Libraries_root_directory", PropAnnotationInfo.BrowseOperation.SAVE, new FlFileTypes.Type[]{FlFileTypes.Type.DIRECTORY});
        this.registerPreferenceForKey("custom", filePropert2, zg, this.defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT), MigrationPolicy.DO_NOT_MIGRATE);
        filePropert2.enableBrowseButton();
        filePropert2.annotate().widgetSize(IAnnotation.WidgetSize.XLARGE);
        // Each permission below is registered under the "on" value, so it belongs to enforced
        // security only.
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
        // External processes, libraries and MATLAB functions default to off and reset on
        // migration.
        this.registerPreference(new BooleanProp("security.zentaria.allowexternalprocess", "Allow_external_processes", false), this.defaultPreferenceInfo().systemProperty("cs.allowexternalprocess").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new StringProperty("security.zentaria.allowexternallibraries", "Allow_external_libraries", "off", new AllowedValuesCheck(new String[]{"off", "on", "ask"}, new String[]{"No", "Yes", "Ask"})), this.defaultPreferenceInfo().systemProperty("cs.allowexternallibraries").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.RESET_TO_DEFAULT);
        sprop1 = new StringProperty("security.zentaria.allowexternalmatlab", "Allow_external_MATLAB_functions", "off", new AllowedValuesCheck(new String[]{"off", "on", "ask"}, new String[]{"No", "Yes", "Ask"}));
        PreferenceInfo ppp = this.defaultPreferenceInfo().systemProperty("cs.allowexternalmatlab").clientServerType(PreferenceInfo.ClientServerType.SERVER);
        // The MATLAB permission is hidden and not exported when no LLMATLAB license is available.
        if (!LicenseChecker.isLicenseAvailable(LicenseType.LLMATLAB)) {
            ppp.hide().skipExport();
        }

        this.registerPreference(sprop1, ppp, MigrationPolicy.RESET_TO_DEFAULT);
        sprop1 = new StringProperty("email.smtp.host", "Host", "");
        sprop1.annotate().widgetSize(IAnnotation.WidgetSize.XLARGE);
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emailhost").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // The SMTP port must lie in 1 to 65535. The default is 25.
        rangeConstraint = new IntRangeConstraint(1, 65535);
        this.registerPreference(new IntProperty2("email.smtp.port", "Port", 25, rangeConstraint), this.defaultPreferenceInfo().systemProperty("cs.emailport").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        sprop1 = new StringProperty("email.smtp.security", "Connection_security", "none", new AllowedValuesCheck(new String[]{"none", "starttls", "tls"}, new String[]{"None", "#STARTTLS", "#TLS/SSL"}));
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emailsecurity").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        sprop1 = new StringProperty("email.smtp.user", "User", "");
        sprop1.annotate().widgetSize(IAnnotation.WidgetSize.XLARGE);
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emailuser").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        sprop1 = new StringProperty("email.smtp.password", "Password", "");
        sprop1.annotate().widgetSize(IAnnotation.WidgetSize.XLARGE);
        // The password is marked secret, bound to cs.emailpassword, and reset on migration.
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emailpassword").secret().clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.RESET_TO_DEFAULT);
        sprop1 = new StringProperty("email.settings.fromaddress", "From_address", "");
        sprop1.annotate().widgetSize(IAnnotation.WidgetSize.XLARGE);
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emailfromaddress").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        sprop1 = new StringProperty("email.settings.defaultto", "Default_to_address", "");
        sprop1.annotate().widgetSize(IAnnotation.WidgetSize.XLARGE);
        this.registerPreference(sprop1, this.defaultPreferenceInfo().systemProperty("cs.emaildefaultto").clientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // In runtime mode the security defaults are applied after every security preference above
        // has been registered.
        if (SystemUtil.isRuntimeMode()) {
            RuntimePreferenceSetup.applySecurityDefaults(this);
        }

    }
}
