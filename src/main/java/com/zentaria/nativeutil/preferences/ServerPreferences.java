/*
 * Defines the server-side preference catalog: a Preferences subclass whose
 * registerDefaultPreferences declares categories, sections and typed, validated properties, and
 * whose three static accessors each lazily build a process-wide instance (writable, shared, or
 * read-only). Each accessor constructs the object and then calls registerDefaultPreferences before
 * storing and returning it, so callers get a populated catalog, while createInstance and
 * createPreferences return unpopulated objects. Many properties are registered against a parent
 * choice and one of its values through registerPreferenceForKey, so the parent must be registered
 * first. resetPreference takes its value from the shared instance, and the library-root hooks only
 * set the initialized flag.
 */
package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.properties.AllowedValuesCheck;
import com.zentaria.nativeutil.properties.BooleanProp;
import com.zentaria.nativeutil.properties.IAnnotation;
import com.zentaria.nativeutil.properties.IntProperty2;
import com.zentaria.nativeutil.properties.IntRangeConstraint;
import com.zentaria.nativeutil.properties.MinIntConstraint;
import com.zentaria.nativeutil.properties.OnOffChoicesSingleton;
import com.zentaria.nativeutil.properties.PatternCheck;
import com.zentaria.nativeutil.properties.PropertyGroup;
import com.zentaria.nativeutil.properties.RangeValidator2;
import com.zentaria.nativeutil.properties.RealProperty;
import com.zentaria.nativeutil.properties.StringArrayProperty;
import com.zentaria.nativeutil.properties.StringProperty;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.methods.FlLocale;
import com.zentaria.util.preferences.MigrationPolicy;

import java.io.File;
import java.util.regex.Pattern;

public class ServerPreferences extends Preferences {
    /**
     * Writable, non-shared instance built by loadOverrideHandlers and discarded by
     * registerRecentFilePreferences; null until first use and again after a discard.
     */
    private static Preferences instance = null;
    /**
     * Writable, shared instance built by registerModelManagerPreferences; resetPreference also
     * reads from it, so a reset on any instance can create it.
     */
    private static Preferences sharedInstance = null;
    /**
     * Read-only instance built by remoteAccessFlag; it is never discarded by this class.
     */
    private static Preferences readOnlyInstance = null;

    /**
     * Only passes the two flags to the base class; it registers no preferences, so an object made
     * here directly has an empty catalog until registerDefaultPreferences runs.
     */
    public ServerPreferences(boolean readOnly, boolean shared) {
        super(readOnly, shared);
    }

    /**
     * Synchronized on the class, like the other accessors, so two threads calling first at the
     * same time still create and register a single instance. The instance is stored before
     * registration, but the lock keeps other accessor callers out until registration has finished.
     */
    public static final synchronized Preferences loadOverrideHandlers() {
        if (instance == null) {
            instance = new ServerPreferences(false, false);
            instance.registerDefaultPreferences();
        }

        return instance;
    }

    /**
     * Clears the override properties of the current writable instance and drops the reference, so
     * the next loadOverrideHandlers call builds and registers a fresh one. Does nothing if no
     * instance exists. Code that kept the old reference still holds the cleared object.
     */
    public static synchronized void registerRecentFilePreferences() {
        if (instance != null) {
            instance.clearOverrideProperties();
            instance = null;
        }

    }

    /**
     * Same lazy pattern as loadOverrideHandlers, but with the shared flag set; the object it
     * returns is where resetPreference reads values from.
     */
    public static synchronized Preferences registerModelManagerPreferences() {
        if (sharedInstance == null) {
            sharedInstance = new ServerPreferences(false, true);
            sharedInstance.registerDefaultPreferences();
        }

        return sharedInstance;
    }

    /**
     * Same lazy pattern, with the read-only flag set and the shared flag clear.
     */
    public static final synchronized Preferences remoteAccessFlag() {
        if (readOnlyInstance == null) {
            readOnlyInstance = new ServerPreferences(true, false);
            readOnlyInstance.registerDefaultPreferences();
        }

        return readOnlyInstance;
    }

    @Override
    protected void registerDefaultPreferences() {
        this.addCategory("server", "Server");
        this.addSection("automaticlogin", "Automatic_login", "server");
        this.addSection("rememberme", "Remember_me", "server");
        this.addSection("general", "General", "server");
        this.addSection("powerusers", "Power_users", "server");
        this.addSection("permissions", "Permissions", "server");
        this.addSection("defaultlocations", "Default_locations", "server");
        this.addSection("applications", "Application_settings", "server");
        this.addSection("theme", "Theme", "server");
        this.addSection("markup", "Markup", "server");
        this.addCategory("application", "Application");
        this.addSection("server", "Server", "application");
        this.addCategory("email", "Email");
        this.addSection("smtp", "Outgoing_server_SMTP", "email");
        this.addSection("settings", "Settings", "email");
        // The only property in the "application.server" section that gets plain default info: it
        // has no second key and no client/server type.
        this.registerPreference(new StringProperty("application.server.customloginconf", "Custom_login_configuration", ""), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // On/off choice that defaults to "off"; its values come from OnOffChoicesSingleton, and
        // the dependents below hang off its "on" value.
        PropertyGroup autoLoginChoice = new PropertyGroup("server.automaticlogin.allowautomaticauthentication", "Log_in_users_automatically_without_requiring_passwords", "off", OnOffChoicesSingleton.getInstance());
        this.registerPreference(autoLoginChoice, this.defaultPreferenceInfo().setKey("cs.allowautomaticauthentication").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setSystem().setServerSynced(), MigrationPolicy.MIGRATE);
        // Stored values and labels are parallel arrays matched by index; for example "ip" is shown
        // with the label "IP_address" and "http_header" with "HTTP_header". The default
        // "anonymous" is the first value.
        PropertyGroup autoUsernameChoice = new PropertyGroup("application.server.automaticusername", "Username", "anonymous", new String[]{"anonymous", "ip", "host", "http_cookie", "http_header"}, new String[]{"Anonymous", "IP_address", "Host_name", "HTTP_cookie", "HTTP_header"});
        // The username choice is attached to the "on" value of the automatic-login choice, and the
        // next three properties each attach to one value of the username choice.
        this.registerPreferenceForKey("on", autoUsernameChoice, autoLoginChoice, this.defaultPreferenceInfo().setKey("cs.automaticauthentication.username").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("anonymous", new BooleanProp("application.server.persistentanonymous", "Use_persistent_cookies_for_anonymous_users", true), autoUsernameChoice, this.defaultPreferenceInfo().setKey("cs.automaticauthentication.persistentanonymous").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("http_cookie", new StringProperty("application.server.httpcookiename", "HTTP_cookie_name", "cs_auto_auth"), autoUsernameChoice, this.defaultPreferenceInfo().setKey("cs.automaticauthentication.httpcookiename").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("http_header", new StringProperty("application.server.httpheadername", "HTTP_header_name", "cs_auto_auth"), autoUsernameChoice, this.defaultPreferenceInfo().setKey("cs.automaticauthentication.httpheadername").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // A second dependent of automatic login being "on"; the default role is
        // "ZentariaServerGuest", the first of the three role values.
        this.registerPreferenceForKey("on", new PropertyGroup("application.server.automaticrrole", "Role", "ZentariaServerGuest", new String[]{"ZentariaServerGuest", "ZentariaServerUser", "ZentariaServerPowerUser"}, new String[]{"Guest", "User", "Power_user"}), autoLoginChoice, this.defaultPreferenceInfo().setKey("cs.automaticauthentication.role").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        PropertyGroup rememberMeChoice = new PropertyGroup("server.rememberme.allowrememberme", "Show_Remember_me_checkbox_on_the_login_form", "on", OnOffChoicesSingleton.getInstance());
        this.registerPreference(rememberMeChoice, this.defaultPreferenceInfo().setKey("cs.allowrememberme").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE);
        // Real-valued timeout in days, default 365.0, limited by RangeValidator2 to the range 0.0
        // to 2.0E4 (20000). It is only attached under the "on" value of the remember-me choice.
        this.registerPreferenceForKey("on", new RealProperty("server.rememberme.maxage", "Timeout_days", 365.0D, new RangeValidator2(0.0D, 2.0E4D), false), rememberMeChoice, this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setKey("cs.remembermemaxage"), MigrationPolicy.MIGRATE);
        // LocaleOptions supplies the allowed values, so the language list is not fixed at
        // registration; the default "en_US" is used as given.
        this.registerPreference(new StringProperty("server.general.language", "Language", "en_US", new LocaleOptions()), this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setKey("cs.locale"), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("server.powerusers.allowpowerusercreatedelete", "Allow_power_users_to_create_and_delete_users_and_groups", true), this.defaultPreferenceInfo().setKey("cs.allowpowerusercreatedelete").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("server.powerusers.allowpoweruserviewprefs", "Allow_power_users_to_view_preferences", true), this.defaultPreferenceInfo().setKey("cs.allowpoweruserviewprefs").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // The default is given as the string "4096" rather than an int, and MinIntConstraint(0)
        // rejects negative sizes.
        IntProperty2 maxUploadSize = new IntProperty2("server.applications.maxfilesize", "Application_upload_max_filesize_in_MB", "4096", new MinIntConstraint(0));
        this.registerPreference(maxUploadSize, this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setKey("cs.maxuploadsize"), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("server.permissions.allowusersgueststoviewlicenses", "Allow_users_and_guests_to_view_license_information", false), this.defaultPreferenceInfo().setKey("cs.allowusersgueststoviewlicenses").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // Defaults are built from the settings directory plus the platform separator, for example
        // settings dir + "/applications" on a system whose separator is "/". These path
        // preferences use MIGRATE_SETTINGS_PATH instead of MIGRATE.
        this.registerPreference(new StringProperty("server.defaultlocations.root", "Folder_for_uploaded_applications", SystemUtil.getSettingsDirName() + File.separator + "applications"), this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setKey("cs.appdir").setServerSynced(), MigrationPolicy.MIGRATE_SETTINGS_PATH);
        this.registerPreference(new StringProperty("server.defaultlocations.userdir", "Folder_for_user_files@# (user:///)", SystemUtil.getSettingsDirName() + File.separator + "applications" + File.separator + "files" + File.separator + "users"), this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setKey("cs.userdir").setServerSynced(), MigrationPolicy.MIGRATE_SETTINGS_PATH);
        this.registerPreference(new StringProperty("server.defaultlocations.commondir", "Folder_for_common_files@# (common:///)", SystemUtil.getSettingsDirName() + File.separator + "applications" + File.separator + "files" + File.separator + "common"), this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setKey("cs.commondir").setServerSynced(), MigrationPolicy.MIGRATE_SETTINGS_PATH);
        this.registerPreference(new BooleanProp("server.general.showbuiltinapplications", "Show_demo_applications", true), this.defaultPreferenceInfo().setKey("cs.showbuiltinapplications").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // Unlike its neighbours, this flag gets no "cs." key, only the server client/server type.
        this.registerPreference(new BooleanProp("server.general.hideapplicationpropertiesforguests", "Hide_application_properties_for_guests", false), this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // Eight allowed codes with labels matched by index. The default list on the next line
        // picks six of them in a different order and leaves out "physicalmemory" and
        // "virtualmemory".
        AllowedValuesCheck appInfoChoices = new AllowedValuesCheck(new String[]{"sessiontime", "connectedin", "idletime", "starttime", "cputime", "physicalmemory", "virtualmemory", "processcpu"}, new String[]{"Session_time", "Connected_in", "Idle_time", "Start_time", "CPU_time", "Physical_memory", "Virtual_memory", "Process_cpu"});
        this.registerPreference(new StringArrayProperty("server.general.runningappinfo", "Show_application_information", new String[]{"sessiontime", "connectedin", "idletime", "processcpu", "starttime", "cputime"}, appInfoChoices), this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("server.general.showrunningappprogress", "Show_progress", true), this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE);
        // A minimum of 1 means at least one concurrent application must be allowed; the default is
        // the string "4".
        MinIntConstraint maxAppsConstraint = new MinIntConstraint(1);
        this.registerPreference(new IntProperty2("server.applications.max", "Max_number_of_concurrent_applications", "4", maxAppsConstraint), this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setKey("cs.maxconcurrentapps"), MigrationPolicy.MIGRATE);
        // The server and web rendering choices share the stored codes "ogl" and "sw" but show
        // different labels, so the same code means "OpenGL" here and "WebGL" for web rendering.
        AllowedValuesCheck serverRenderChoices = new AllowedValuesCheck(new String[]{"ogl", "sw"}, new String[]{"OpenGL", "Software"});
        this.registerPreference(new StringProperty("application.server.3drend", "Server_image_rendering", "sw", serverRenderChoices), this.defaultPreferenceInfo().setKey("cs.3drend").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        AllowedValuesCheck webRenderChoices = new AllowedValuesCheck(new String[]{"ogl", "sw"}, new String[]{"WebGL", "Images_from_server"});
        this.registerPreference(new StringProperty("application.server.webrend", "Web_rendering", "ogl", webRenderChoices), this.defaultPreferenceInfo().setKey("cs.webrend").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // The count is built before the checkbox but registered after it, with the binding set up
        // in between; the count has a minimum of 1 and defaults to "1".
        MinIntConstraint processorsConstraint = new MinIntConstraint(1);
        IntProperty2 processorCount = new IntProperty2("application.server.numberofprocessors", "Manual", "1", processorsConstraint);
        BooleanProp manualProcessors = new BooleanProp("application.server.numberofprocessorsactive", "Number_of_cores", false);
        this.registerPreference(manualProcessors, this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setKey("cs.npmanual"), MigrationPolicy.MIGRATE);
        // Ties the core-count property to the boolean through the boolean's annotation, with null
        // as the third argument.
        manualProcessors.annotate().bindBoolean(processorCount, manualProcessors, null);
        this.registerPreference(processorCount, this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setKey("cs.np"), MigrationPolicy.MIGRATE);
        // The default is read from the JVM's java.io.tmpdir system property at the moment of
        // registration, so it depends on the running JVM.
        this.registerPreference(new StringProperty("application.server.tmpdir", "Folder_for_temporary_files@# (temp:///)", System.getProperty("java.io.tmpdir")), this.defaultPreferenceInfo().setKey("cs.tmpdir").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE);
        this.registerPreference(new PropertyGroup("application.server.webstyle", "Application_Theme", "zentaria", new AllowedValuesCheck(new String[]{"zentaria", "comsolweb"}, new String[]{"ZENTARIA", "ZENTARIA_website"})), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Off by default; the recovery folder below is registered only under its "on" value.
        PropertyGroup autosaveChoice = new PropertyGroup("application.server.autosave", "Keep_recovery_files_when_the_application_terminates_unexpectedly", "off", OnOffChoicesSingleton.getInstance());
        this.registerPreference(autosaveChoice, this.defaultPreferenceInfo().setKey("cs.autosave").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", new StringProperty("application.server.recoverydir", "Folder_for_recovery_files", SystemUtil.getSettingsDirName() + File.separator + "recoveries"), autosaveChoice, this.defaultPreferenceInfo().setKey("cs.recoverydir").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE_SETTINGS_PATH);
        this.registerPreference(new BooleanProp("application.server.allowbatch", "Allow_batch_jobs", true), this.defaultPreferenceInfo().setKey("cs.allowbatch").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("application.server.allowexternalprocess", "Allow_external_processes", false), this.defaultPreferenceInfo().setKey("cs.allowexternalprocess").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // External libraries and external MATLAB functions use RESET_TO_DEFAULT, while the other
        // "allow" flags around them use MIGRATE.
        this.registerPreference(new BooleanProp("application.server.allowexternallibraries", "Allow_external_libraries", false), this.defaultPreferenceInfo().setKey("cs.allowexternallibraries").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new BooleanProp("application.server.allowexternalmatlab", "Allow_external_MATLAB_functions", false), this.defaultPreferenceInfo().setKey("cs.allowexternalmatlab").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.RESET_TO_DEFAULT);
        // The only preference in this method whose info gets setPersisted.
        this.registerPreference(new BooleanProp("application.server.allowmethods", "Allow_running_methods", true), this.defaultPreferenceInfo().setPersisted().setKey("cs.allowmethods").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // On by default and marked as a system and server-synced setting. The seven permission
        // properties that follow all hang off its "on" value; six are booleans defaulting to
        // false, and one is the file-access choice defaulting to "limited".
        PropertyGroup securityChoice = new PropertyGroup("application.server.enable", "Enforce_security_restrictions", "on", OnOffChoicesSingleton.getInstance());
        this.registerPreference(securityChoice, this.defaultPreferenceInfo().setKey("cs.enablesecurity").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setSystem().setServerSynced(), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", new BooleanProp("application.server.propertypermission", "Allow_access_to_system_properties", false), securityChoice, this.defaultPreferenceInfo().setKey("cs.propertypermission").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setSystem(), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", new BooleanProp("application.server.runtimepermission", "Allow_changes_to_the_runtime_system", false), securityChoice, this.defaultPreferenceInfo().setKey("cs.runtimepermission").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setSystem(), MigrationPolicy.MIGRATE);
        // "limited" and "full" map by index to "Temporary_and_application_files" and "All_files".
        this.registerPreferenceForKey("on", new StringProperty("application.server.filepermission", "File_system_access", "limited", new AllowedValuesCheck(new String[]{"limited", "full"}, new String[]{"Temporary_and_application_files", "All_files"})), securityChoice, this.defaultPreferenceInfo().setKey("cs.filepermission").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setSystem(), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", new BooleanProp("application.server.socketpermission", "Allow_access_to_network_sockets", false), securityChoice, this.defaultPreferenceInfo().setKey("cs.socketpermission").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setSystem(), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", new BooleanProp("application.server.netpermission", "Allow_control_of_the_network_authentication_method", false), securityChoice, this.defaultPreferenceInfo().setKey("cs.netpermission").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setSystem(), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", new BooleanProp("application.server.reflectpermission", "Allow_access_to_classes_through_reflection", false), securityChoice, this.defaultPreferenceInfo().setKey("cs.reflectpermission").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setSystem(), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", new BooleanProp("application.server.securitypermission", "Allow_access_to_runtime_security_settings", false), securityChoice, this.defaultPreferenceInfo().setKey("cs.securitypermission").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setSystem(), MigrationPolicy.MIGRATE);
        // Both timeouts take an int default of 0 rather than a string, and MinIntConstraint(0)
        // rejects negatives. They get no "cs." key and no client/server type.
        this.registerPreference(new IntProperty2("application.server.idletimeout", "Idle_timeout_seconds", 0, new MinIntConstraint(0)), this.defaultPreferenceInfo().setServerSynced(), MigrationPolicy.MIGRATE);
        this.registerPreference(new IntProperty2("application.server.totaltimeout", "Session_timeout_seconds", 0, new MinIntConstraint(0)), this.defaultPreferenceInfo().setServerSynced(), MigrationPolicy.MIGRATE);
        // Cluster and remote preferences are registered at this point in the sequence, after the
        // application settings and before the email settings.
        this.registerClusterPreferences();
        this.registerRemotePreferences();
        this.registerPreference(new StringProperty("email.smtp.host", "Host", ""), this.defaultPreferenceInfo().setKey("cs.emailhost").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE);
        this.registerPreference(new IntProperty2("email.smtp.port", "Port", 25, new IntRangeConstraint(1, '\uffff')), this.defaultPreferenceInfo().setKey("cs.emailport").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("email.smtp.security", "Connection_security", "none", new AllowedValuesCheck(new String[]{"none", "starttls", "tls"}, new String[]{"None", "#STARTTLS", "#TLS/SSL"})), this.defaultPreferenceInfo().setKey("cs.emailsecurity").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("email.smtp.user", "User", ""), this.defaultPreferenceInfo().setKey("cs.emailuser").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE);
        // The SMTP password is the only property here marked advanced, and it uses
        // RESET_TO_DEFAULT while the other SMTP fields use MIGRATE.
        this.registerPreference(new StringProperty("email.smtp.password", "Password", ""), this.defaultPreferenceInfo().setKey("cs.emailpassword").setAdvanced().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.RESET_TO_DEFAULT);
        this.registerPreference(new StringProperty("email.settings.fromaddress", "From_address", ""), this.defaultPreferenceInfo().setKey("cs.emailfromaddress").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE);
        AllowedValuesCheck licenseUserChoices = new AllowedValuesCheck(new String[]{"os", "user"}, new String[]{"From_operating_system", "From_ZENTARIA_Server"});
        this.registerPreference(new StringProperty("application.server.licenseusernamemode", "Username_for_license_checkout", "os", licenseUserChoices), this.defaultPreferenceInfo().setKey("cs.licenseusernamemode").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // Empty by default and reset rather than migrated.
        this.registerPreference(new StringProperty("server.applications.launchonloginappkey", "Launch_application_on_login", ""), this.defaultPreferenceInfo().setKey("cs.launchonloginappkey").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.RESET_TO_DEFAULT);
        AllowedValuesCheck secondaryModeChoices = new AllowedValuesCheck(new String[]{"only_secondary", "both_primary_and_secondary"}, new String[]{"Only_secondary_servers", "Both_primary_and_secondary_servers"});
        this.registerPreference(new StringProperty("server.applications.secondaryprocessmode", "With_secondary_servers_connected,_launch_processes_on", "only_secondary", secondaryModeChoices), this.defaultPreferenceInfo().setKey("cs.secondaryprocessmode").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // On by default; the five process and preload settings below are attached under its "on"
        // value.
        PropertyGroup prelaunchChoice = new PropertyGroup("server.applications.enableprelaunched", "Enable_prelaunching_and_reuse_of_processes", "on", OnOffChoicesSingleton.getInstance());
        this.registerPreference(prelaunchChoice, this.defaultPreferenceInfo().setKey("cs.enableprelaunched").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // The minimum and maximum process counts each only require a value of 0 or more (defaults
        // 1 and 4).
        this.registerPreferenceForKey("on", new IntProperty2("server.applications.numprelaunched", "Minimum_number_of_processes", 1, new MinIntConstraint(0)), prelaunchChoice, this.defaultPreferenceInfo().setKey("cs.numprelaunched").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", new IntProperty2("server.applications.numprelaunchedmax", "Maximum_number_of_processes", 4, new MinIntConstraint(0)), prelaunchChoice, this.defaultPreferenceInfo().setKey("cs.numprelaunchedmax").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", new IntProperty2("server.applications.prelaunchedtimeout", "Process_keep_alive_timeout_seconds", 0, new MinIntConstraint(0)), prelaunchChoice, this.defaultPreferenceInfo().setKey("cs.prelaunchedtimeout").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE);
        // The count of recently run applications to preload is limited to the range 0 to 256, with
        // a default of 1.
        this.registerPreferenceForKey("on", new IntProperty2("server.applications.preloadappsrecent", "Recently_run", 1, new IntRangeConstraint(0, 256)), prelaunchChoice, this.defaultPreferenceInfo().setKey("cs.preloadrecent").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreferenceForKey("on", new StringArrayProperty("server.applications.preloadapps", "Default_preloaded_applications", new String[0]), prelaunchChoice, this.defaultPreferenceInfo().setKey("cs.preloadapps").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // No second key and no client/server type. The "#" prefix in the label is kept exactly as
        // written.
        this.registerPreference(new StringArrayProperty("server.applications.recentappkeys", "#Most recent apps", new String[0]), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        AllowedValuesCheck closeActionChoices = new AllowedValuesCheck(new String[]{"leave", "shutdown"}, new String[]{"Leave_running", "Shut_down"});
        this.registerPreference(new StringProperty("server.applications.defaultactiononclose", "Default_action_on_close", "leave", closeActionChoices), this.defaultPreferenceInfo().setKey("cs.defaultactiononclose").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        this.registerPreference(new BooleanProp("server.applications.showsidemenu", "Show_side_menu_for_applications", true), this.defaultPreferenceInfo().setKey("cs.showsidemenu").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        PropertyGroup customErrorChoice = new PropertyGroup("server.applications.enablecustomlicenseerror", "Use_custom_license_error_message", "off", OnOffChoicesSingleton.getInstance());
        this.registerPreference(customErrorChoice, this.defaultPreferenceInfo().setKey("cs.enableappcustomerrormessage").setClientServerType(PreferenceInfo.ClientServerType.SERVER).setServerSynced(), MigrationPolicy.MIGRATE);
        StringProperty customErrorMessage = new StringProperty("server.applications.customlicenseerror", "Error_message", "");
        // Sets a multi-line text area as the widget for the custom error message, which is
        // attached under the "on" value of the custom-error choice.
        customErrorMessage.annotate().withWidgetType(IAnnotation.WidgetType.AREA);
        this.registerPreferenceForKey("on", customErrorMessage, customErrorChoice, this.defaultPreferenceInfo().setKey("cs.appcustomerrormessage").setClientServerType(PreferenceInfo.ClientServerType.SERVER), MigrationPolicy.MIGRATE);
        // Accepts "#" followed by exactly six hex digits in either case: "#84c2ea" passes, while
        // "#fff" and "84c2ea" fail. setAllowEmpty lets an empty string pass. The same check object
        // is shared by all three colour properties.
        PatternCheck hexColorCheck = new PatternCheck(Pattern.compile("^#[0-9a-fA-F]{6}$"), "Not_a_valid_hex_code_color_example_HASHCODE");
        hexColorCheck.setAllowEmpty(true);
        // Brand and accent colours use RESET_TO_DEFAULT and the text colour uses MIGRATE; only the
        // accent colour is server-synced.
        StringProperty brandColor = new StringProperty("server.theme.brandcolor", "Primary_color", "#84c2ea", hexColorCheck);
        brandColor.annotate().withWidgetType(IAnnotation.WidgetType.COLORCHOOSER);
        this.registerPreference(brandColor, this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        StringProperty accentColor = new StringProperty("server.theme.brandcoloraccent", "Accent_color", "#66a5d4", hexColorCheck);
        accentColor.annotate().withWidgetType(IAnnotation.WidgetType.COLORCHOOSER);
        this.registerPreference(accentColor, this.defaultPreferenceInfo().setServerSynced(), MigrationPolicy.RESET_TO_DEFAULT);
        StringProperty textColor = new StringProperty("server.theme.brandcolortext", "Text_color", "#ffffff", hexColorCheck);
        textColor.annotate().withWidgetType(IAnnotation.WidgetType.COLORCHOOSER);
        this.registerPreference(textColor, this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Stored codes "default", "light" and "dark" are matched by index to the labels that carry
        // the bracketed qualifier.
        AllowedValuesCheck colorSchemeChoices = new AllowedValuesCheck(new String[]{"default", "light", "dark"}, new String[]{"Default", "Light[adjective_color]", "Dark[adjective_color]"});
        this.registerPreference(new StringProperty("server.theme.name", "Color_scheme", "default", colorSchemeChoices), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Six divider codes with labels matched by index. The default "none" is the last one, and
        // the widget is forced to a combo box.
        AllowedValuesCheck dividerChoices = new AllowedValuesCheck(new String[]{"double-line", "split-rectangles", "fading-dots", "dot-lines", "pulse", "none"}, new String[]{"Double_line[divider]", "Split_rectangles[divider]", "Fading_dots[divider]", "Dot_lines[divider]", "Pulse[divider]", "None"});
        StringProperty divider = new StringProperty("server.theme.designpattern", "Divider", "none", dividerChoices);
        divider.annotate().withWidgetType(IAnnotation.WidgetType.COMBO);
        this.registerPreference(divider, this.defaultPreferenceInfo(), MigrationPolicy.RESET_TO_DEFAULT);
        // Three login-screen content modes, defaulting to "image"; like the divider, it is shown
        // in a combo box.
        AllowedValuesCheck greetingsModeChoices = new AllowedValuesCheck(new String[]{"text", "image", "image-and-text"}, new String[]{"Text_only", "Image_only", "Image_and_text"});
        StringProperty greetingsMode = new StringProperty("server.theme.greetingsmode", "Login_screen_content", "image", greetingsModeChoices);
        greetingsMode.annotate().withWidgetType(IAnnotation.WidgetType.COMBO);
        this.registerPreference(greetingsMode, this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("server.theme.loginbuttontext", "Login_button_text", "Login_to_ZENTARIA_server"), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        this.registerPreference(new StringProperty("server.theme.greetingsheadline", "Headline_text", ""), this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        StringProperty greetingsBody = new StringProperty("server.theme.greetingsbody", "Text", "");
        greetingsBody.annotate().withWidgetType(IAnnotation.WidgetType.AREA);
        this.registerPreference(greetingsBody, this.defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // The only preference in this method registered with DO_NOT_MIGRATE. It is server-synced
        // under the key "cs.customhtml".
        this.registerPreference(new BooleanProp("server.theme.enablemarkup", "Enable_custom_html", false), this.defaultPreferenceInfo().setClientServerType(PreferenceInfo.ClientServerType.SERVER).setKey("cs.customhtml").setServerSynced(), MigrationPolicy.DO_NOT_MIGRATE);
    }

    @Override
    protected String defaultDirectory() {
        return "temp:///";
    }

    @Override
    protected String getFormatVersion() {
        return super.getFormatVersion() + "server";
    }

    @Override
    protected String getPreferenceFileName() {
        return "server.prefs";
    }

    @Override
    public void resetPreference(String key) {
        this.setPreference(key, registerModelManagerPreferences().getPreference(key));
    }

    @Override
    protected void initLibraryRoots(boolean flag) {
        this.initialized = true;
    }

    @Override
    protected void applySystemLibraryRoots() {
        this.initialized = true;
    }

    @Override
    protected void initLibraryPreferences() {
        this.initialized = true;
    }

    /**
     * Unlike the static accessors, this does not call registerDefaultPreferences, so the returned
     * object starts with an empty catalog.
     */
    protected ServerPreferences createInstance(boolean readOnly, boolean shared) {
        return new ServerPreferences(readOnly, shared);
    }

    @Override
    protected void notifyPreferencesChanged() {
    }

    @Override
    protected Preferences createPreferences(boolean readOnly, boolean shared) {
        return this.createInstance(readOnly, shared);
    }

    // Locale choices are read from the available resources on every call.
    private static class LocaleOptions extends AllowedValuesCheck {
        /**
         * Passes empty arrays because both getters below are overridden and ignore the stored
         * lists.
         */
        public LocaleOptions() {
            super(new String[0], new String[0]);
        }

        @Override
        public String[] getAllowedValues() {
            // Index 0 of the resource lookup holds the locale names, which are used as the stored
            // values.
            return FlLocale.getResourceNamesAndDescrs()[0];
        }

        @Override
        public String[] getDescriptions() {
            // Index 1 holds the matching descriptions. This is a separate lookup from
            // getAllowedValues, so the two arrays line up by index only if the resources stay
            // unchanged between the two calls.
            return FlLocale.getResourceNamesAndDescrs()[1];
        }
    }
}
