package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.properties.AllowedValuesCheck;
import com.zentaria.nativeutil.properties.ArrayValidator;
import com.zentaria.nativeutil.properties.BooleanProp;
import com.zentaria.nativeutil.properties.FileProp;
import com.zentaria.nativeutil.properties.IAnnotation;
import com.zentaria.nativeutil.properties.IntProperty;
import com.zentaria.nativeutil.properties.MinIntConstraint;
import com.zentaria.nativeutil.properties.PropAnnotationInfo;
import com.zentaria.nativeutil.properties.Property;
import com.zentaria.nativeutil.properties.PropertyActivator;
import com.zentaria.nativeutil.properties.PropertyGroup;
import com.zentaria.nativeutil.properties.RealArrayProperty;
import com.zentaria.nativeutil.properties.StringArrayProperty;
import com.zentaria.nativeutil.properties.StringProperty;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.classes.FlFileTypes;
import com.zentaria.util.preferences.MigrationPolicy;
import com.zentaria.util.preferences.PreferenceLocks;
import java.util.HashSet;
import java.util.Set;

public class Preferences {
    /**
     * These sets are static, so names added by any instance are shared by all instances. Adding
     * the same name twice keeps one entry.
     */
    private static Set<String> hiddenPreferences = new HashSet<>();
    private static Set<String> hiddenNames = new HashSet<>();
    
    /**
     * Any activated source re-applies the whole theme, because one changed manual color or a theme
     * switch rewrites every color and style key.
     */
    private final PropertyActivator propertyListener = new PropertyActivator() {
        @Override
        public void activate(Property source) {
            applySyntaxTheme();
        }
    };
    private final SyntaxColorThemes changeLog = new SyntaxColorThemes();
    private final PreferenceBackend backend;
    private final boolean isDefaultSet;
    /**
     * With isDefault set, both flag helpers report "off" whatever the JVM system properties hold.
     */
    private final boolean isDefault;
    private boolean defaultsApplied = false;

    /**
     * A property counts as "on" whenever it is set at all, even to an empty string.
     */
    private String systemPropertyFlag(String key) {
        if (isDefault)
            return "off";

        return System.getProperty(key) != null ? "on" : "off";
    }

    private String remoteAccessFlag() {
        if (isDefault)
            return "off";

        // && binds tighter than ||, so the result is "off" when both commands are "none" or unset,
        // or when remote hosts is empty or unset. For example, a remote command with no remote
        // hosts still gives "off".
        return "none".equals(System.getProperty("cs.remotecmd", "none")) && "none".equals(
                System.getProperty("cs.filetransfercmd", "none"))
                || "".equals(System.getProperty("cs.remotehosts", "")) ? "off" : "on";
    }

    /**
     * On Windows My Documents is preferred, and the user home is used when it is null. Other
     * platforms always use the user home.
     */
    protected String defaultDirectory() {
        return SystemUtil.isWindows
                ? (SystemUtil.getMyDocuments() != null ? SystemUtil.getMyDocuments() : SystemUtil.getUserHome())
                : SystemUtil.getUserHome();
    }

    private FileProp registerPathPreference(String name, String systemProperty, String description,
            String serverDescription, String defaultValue, boolean hidden, MigrationPolicy policy) {
        FileProp fileProp = new FileProp(name, description, defaultValue, description,
                PropAnnotationInfo.BrowseOperation.NONE, FlFileTypes.Type.ALL);
        fileProp.annotate().setWidgetSize(IAnnotation.WidgetSize.HUGE);
        // Path preferences are always SERVER type and need a restart. SERVER type reaches the
        // default branch of registerPropertyWithKeys, so no client/server split happens.
        PreferenceInfo info = defaultPreferenceInfo().requiresRestart().systemProperty(systemProperty)
                .clientServerType(PreferenceInfo.ClientServerType.SERVER).serverDescription(serverDescription);
        if (hidden) {
            info.hidden();
        }
        registerPreference(fileProp, info, policy);
        return fileProp;
    }

    private void registerDefaultPreferences2() {
        /* Physics builder */
        registerPreference(new BooleanProp("physicsbuilder.settings.usebuilder",
                "Enable_Physics_Builder", false), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.SERVER)
                .global(), MigrationPolicy.MIGRATE);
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
        registerPreference(new BooleanProp("general.comparison.usebackupfolderformerge",
                "#", false), defaultPreferenceInfo().hidden().global(), MigrationPolicy.MIGRATE);

        /* App builder */
        BooleanProp useFloatingAppBuilder = new BooleanProp("applicationbuilder.desktop.windows",
                "Use_separate_desktop_window_for_Application_Builder", false);
        PreferenceInfo floatingAppBuilderInfo = defaultPreferenceInfo().global().requiresRestart();
        // On non-desktop clients the preference is still registered but hidden, so its key exists
        // on every client type.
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
        // Margins may be 0, but the sketch grid column width and row height below must be at least
        // 1.
        registerPreference(new IntProperty("formeditor.margin.horizontal", "Horizontal",
                20, new MinIntConstraint(0)), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new IntProperty("formeditor.margin.vertical", "Vertical",
                20, new MinIntConstraint(0)), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new IntProperty("formeditor.margingrid.horizontal", "Horizontal",
                0, new MinIntConstraint(0)), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new IntProperty("formeditor.margingrid.vertical", "Vertical",
                0, new MinIntConstraint(0)), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("formeditor.sketchgrid.on", "Show_grid_lines",
                false), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new IntProperty("formeditor.sketchgrid.column_width",
                "Column_width", 100, new MinIntConstraint(1)),
                defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new IntProperty("formeditor.sketchgrid.row_height",
                "Row_height", 20, new MinIntConstraint(1)),
                defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("formeditor.wizard.show_templates",
                "Show_ZENTARIA_layout_templates", true), defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);

        /* Application builder, editors */
        IntProperty maxEditors = new IntProperty("applicationbuilder.editors.max_editors",
                "Maximum_number_of_editors_before_closing", 15, new MinIntConstraint(1));
        BooleanProp isMaxEditorsActive = new BooleanProp("applicationbuilder.editors.max_editorsactive",
                "Maximum_number_of_editors_before_closing", true);
        // The count is enabled only while isMaxEditorsActive is true. Both properties share the
        // same description text.
        isMaxEditorsActive.annotate().addEnableToggle(maxEditors, isMaxEditorsActive, null);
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
        registerPreference(new BooleanProp("methodeditor.settings.autocompletebrackets",
                "Close_brackets_automatically", true), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.SERVER),
                MigrationPolicy.MIGRATE);
        registerPreference(new BooleanProp("methodeditor.settings.enablebreakpoints",
                "#Enable_breakpoints", true), defaultPreferenceInfo()
                .clientServerType(PreferenceInfo.ClientServerType.SERVER).hidden(),
                MigrationPolicy.MIGRATE);
        registerPreference(new IntProperty("methodeditor.settings.tabwidth", "Tab_width", 2),
                defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT).hidden(),
                MigrationPolicy.MIGRATE);
        // NO_MIGRATION, like the syntax theme, means this value is not carried over by migration.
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
            // Names and descriptions come from the same list in the same order, so index i of each
            // refers to the same theme.
            String[] themeNames = changeLog.getThemes().stream()
                    .map(SyntaxColorThemes.ColorThemeSet::getName).toArray(String[]::new);
            String[] themeDesc = changeLog.getThemes().stream()
                    .map(SyntaxColorThemes.ColorThemeSet::getDescription).toArray(String[]::new);

            PropertyGroup syntaxThemeProp = new PropertyGroup("methodeditor.highlighting.syntaxtheme",
                    "Theme", SyntaxColorThemes.inheritTheme.getName(), themeNames, themeDesc);
            registerPreference(syntaxThemeProp,
                    defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT),
                    MigrationPolicy.NO_MIGRATION);
            // Update syntax highlighting colors if theme changes.
            if (!isDefaultSet) syntaxThemeProp.addSideEffect(propertyListener);

            // Every token type gets a hidden color key and a hidden ".style" key. Only non-fixed
            // types also get an RGB "manual" array that the user can edit.
            for (SyntaxColorThemes.TokenType t : changeLog.getTokenTypes()) {
                registerPreference(new StringProperty("methodeditor.highlighting.syntaxhl" + t.getKey(),
                        t.getDescription(), ""),
                        defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT)
                            .hidden(), MigrationPolicy.MIGRATE);
                if (!t.isFixed()) {
                    Property prop = new RealArrayProperty("methodeditor.highlighting.syntaxhl" + t.getKey() + "manual",
                            t.getDescription(), new double[] {0, 0, 0}, new ArrayValidator(3, new String[] {"R", "G", "B"}));
                    prop.annotate().setWidgetType(IAnnotation.WidgetType.LABELEDCOLORCHOOSER);
                    // The manual color is registered under the user-defined theme's key of the
                    // theme group, so it belongs to that theme choice.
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
            registerPreference(new BooleanProp("methodeditor.highlighting.syntaxhlupdate",
                    "Update the syntax highlighting on the client", false),
                    defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT)
                    .hidden(), MigrationPolicy.MIGRATE);
            // This must run after the theme, color, style, manual and update keys are registered,
            // because it reads and writes all of them. Unlike the side effects, it also runs for
            // the default set.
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
        registerPreference(new IntProperty("physicsbuilder.editor.tabwidth", "Tab_width", 2),
                defaultPreferenceInfo().clientServerType(PreferenceInfo.ClientServerType.DOT_NET_CLIENT)
                .global(), MigrationPolicy.MIGRATE);

        /* Documentation */
        registerPreference(new StringProperty("physicsbuilder.documentation.comments",
                "Show_comments", "all", new AllowedValuesCheck(
                new String[] {"all", "changed", "none"}, new String[] {"All", "Changed", "None"})),
                defaultPreferenceInfo().global(), MigrationPolicy.MIGRATE);
        registerPreference(new StringProperty("physicsbuilder.documentation.enumlevel",
                "Enumerate_sections_to_level", "level1", new AllowedValuesCheck(new String[] {
                "none", "level1", "level2", "level3", "level4", "level5", "level6", "all"},
                new String[] {"None", "Level_N#1", "Level_N#2", "Level_N#3",
                        "Level_N#4", "Level_N#5", "Level_N#6", "All"})),
                defaultPreferenceInfo(), MigrationPolicy.MIGRATE);
        // Levels are stored as strings, with "2" as the default. In stublevel, "0" is the stored
        // value shown as None.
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
        IntProperty maximumCachedPhysicsFiles = new IntProperty("physicsbuilder.search.filesmax",
                "Maximum_number_of_archive_files_to_load_into_memory", 30);
        maximumCachedPhysicsFiles.annotate().setWidgetSize(IAnnotation.WidgetSize.SMALL);
        // The value is also bound to the cs.maxcachedphysicsfiles system property.
        registerPreference(maximumCachedPhysicsFiles, defaultPreferenceInfo()
                .global().systemProperty("cs.maxcachedphysicsfiles"), MigrationPolicy.MIGRATE);
    }

    private void applySyntaxTheme() {
        final String selectedTheme = getPreference("methodeditor.highlighting.syntaxtheme");
        final SyntaxColorThemes.ColorThemeSet ct = changeLog.getTheme(selectedTheme);
        String color = "methodeditor.highlighting.syntaxhl";
        String style = ".style";
        // For an editable theme the color and style keys are recomputed from the per-token
        // "manual" RGB arrays. For any other theme they are copied from the theme's fixed styles.
        if (ct.isEditable()) {
            // Editable theme, retrieve colors from preferences and
            // convert them to hexadecimal with alpha value FF added to front
            for (SyntaxColorThemes.TokenStyle curTS : ct.getStyles()) {
                final String key = curTS.getToken().getName();
                // The example components {1.0, 0.5, 0.0} become FF, 7F (floor of 127.5) and 00,
                // giving "FFFF7F00". Each component must lie in 0..1 to yield exactly two hex
                // digits.
                StringBuilder result = new StringBuilder("FF");
                for (final String component
                        : getStringArrayPreference(color + key + "manual")) {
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
        // This builds "methodeditor.highlighting.syntaxhlupdate", the hidden flag registered in
        // registerDefaultPreferences2. Only the flip of its value matters, not the value itself.
        final String syntaxHLUpdate = color + "update";
        // A locked flag is left alone, so clients are then not signalled through this key.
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
        // Null keys and a null group make the property register under its own name with no group.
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
        // The single key is wrapped in an array because registerPropertyWithKeys takes a keys
        // array.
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
        if (elements.length < 3)
            throw new IllegalArgumentException("Property name does not have category and section parts.");

        String categoryName = elements[0];
        String sectionName = elements[1];
        PreferenceCategory category = getCategory(categoryName);
        PreferenceSection section = category.getSection(sectionName);

        String description = property.getDescription();
        // Only CLIENT, DOT_NET_CLIENT and SERVER_ONLY split a property into extra hidden parts.
        // SERVER and any other type fall through to the default branch and register the property
        // as is, with the same trailing true flag as a plain client property.
        switch (info.getClientServerType()) {
        case CLIENT:
            // A client property is split only when it has a browse operation other than NONE.
            // Without one it is registered plainly in the else branch.
            if (property.getAnnotations().getBrowseInfo() != null
                    && property.getAnnotations().getBrowseInfo().getBrowseOperation()
                    != PropAnnotationInfo.BrowseOperation.NONE) {

                Property serverProp;

                // For the default set the server copy is a plain StringProperty holding the
                // property's current string. Otherwise it is a ClientServerProperty linked to the
                // original property and its info.
                if (isDefaultSet) {
                    serverProp = new StringProperty(property.getName() + "#server",
                                    description, property.getString());
                } else {
                    serverProp = new ClientServerProperty(property.getName() + "#server", property, info);
                }

                // Register property as hidden
                hiddenNames.add(serverProp.getName());

                String[] clientServer = {"client", "server"};
                // The selector defaults to "client" and uses the same strings as stored values and
                // labels. Its name gets the "#clientserver" suffix, which must not clash with any
                // real preference name.
                final PropertyGroup clientServerGroup = new PropertyGroup(property.getName() + "#clientserver",
                        "Client/server", "client", clientServer, clientServer);

                // Annotate client server selector group as hidden property
                clientServerGroup.annotate().setWidgetType(IAnnotation.WidgetType.HIDDENCARD);
                // Register client server selector as hidden property
                hiddenNames.add(clientServerGroup.getName());

                // Client side uses the original property
                registerPreference2(property, description, info, new String[] {"client"},
                        clientServerGroup, section, false, policy);
                // Server side copy of the preference
                registerPreference2(serverProp, description, info.cloneInfo().global().serverSide(),
                        new String[] {"server"}, clientServerGroup, section, false, policy);
                // Register client server selector in place of the original property

                registerPreference2(clientServerGroup, clientServerGroup.getDescription(),
                        defaultPreferenceInfo().visibilityRule(info.getVisibilityRule()).global().selector(), keys,
                        group, section, false, policy);
            } else {
                // Plain client property.
                registerPreference2(property, description, info, keys, group, section, true, policy);
            }
            break;
        case DOT_NET_CLIENT: {
            Property serverProperty;

            // In the default set only FLOAT_GENERAL and STRING_SIMPLE properties can be
            // DOT_NET_CLIENT. Any other type throws here, so registering one in the default set
            // fails at startup.
            if (isDefaultSet) {
                String helpUrl = info.getHelpUrl() != null ? info.getHelpUrl() : description;
                switch (property.getType()) {
                    case FLOAT_GENERAL:
                    case STRING_SIMPLE:
                        serverProperty = new StringProperty(property.getName() + "#server",
                                helpUrl, property.getDefault(), property.getCheck());
                        break;
                    default:
                        throw new IllegalStateException("Implement support for other property types when needed.");
                }

            } else {
                serverProperty = new ClientServerProperty(property.getName() + "#server", property, info);
            }

            // Annotate client only property
            property.annotate().setDescribedOption(new PropAnnotationInfo.DescribedOption() {
                @Override
                public String getDescription() {
                    // This reads the info description, not a help URL. When that is null it falls
                    // back to the property's own description.
                    String helpUrl = info.getDescription();
                    return helpUrl != null ? helpUrl : description;
                }
            });
            // Unlike the CLIENT case, the client property is registered directly under the
            // caller's keys and group, not inside the selector group.
            registerPreference2(property, description, info, keys, group, section, false, policy);
            // Register server side property as hidden
            hiddenNames.add(serverProperty.getName());
            // When the info is locked, no selector is created. The hidden server property is
            // registered next to the client property under the same keys and group.
            if (info.isLocked()) {
                // Locked: the server side property takes the place of the original, hidden
                registerPreference2(serverProperty, description, info.cloneInfo().hidden(), keys, group, section,
                        false, policy);
            } else {
                String[] clientServer = {"client", "server"};
                final PropertyGroup clientServerGroup = new PropertyGroup(property.getName() + "#clientserver",
                        "Client/server", "client", clientServer, clientServer);
                // Annotate client server selector group as hidden property
                clientServerGroup.annotate().setWidgetType(IAnnotation.WidgetType.HIDDENCARD);
                // Register client server selector as hidden property
                hiddenNames.add(clientServerGroup.getName());

                // When the info is not locked, the server property sits under key "server" of a
                // hidden selector group. The selector is then registered with the caller's keys
                // and group as well.
                registerPreference2(serverProperty, description, info.cloneInfo().serverSide(), new String[] {"server"},
                        clientServerGroup, section, false, policy);
                // Register client server selector in place of the original property

                registerPreference2(clientServerGroup, clientServerGroup.getDescription(),
                        defaultPreferenceInfo().global().selector(), keys, group, section, false, policy);
            }
            break;
        }
        // SERVER_ONLY supports only FLOAT_GENERAL and STRING_SIMPLE, in the default set and
        // outside it. Its server copy uses the "#newserver" suffix rather than "#server".
        case SERVER_ONLY: {
            final String helpUrl = info.getHelpUrl() != null ? info.getHelpUrl() : description;
            Property serverProperty;
            final String name = property.getName() + "#newserver";
            switch (property.getType()) {
                case FLOAT_GENERAL:
                case STRING_SIMPLE:
                    if (isDefaultSet) {
                        serverProperty = new StringProperty(name, helpUrl, property.getString(),
                                property.getCheck());
                    } else {
                        serverProperty = new PreferenceBackedProperty(name, helpUrl, property, info);
                    }
                    // Client property shows the description from the preference information.

                    property.annotate().setDescribedOption(new PropAnnotationInfo.DescribedOption() {
                        @Override
                        public String getDescription() {
                            return info.getDescription();
                        }
                    });

                    registerPreference2(property, description, info, keys, group, section, false, policy);

                    hiddenNames.add(serverProperty.getName());
                    // The server copy's description is the help URL, or the property description
                    // when the info has no help URL.
                    registerPreference2(serverProperty, helpUrl, info.cloneInfo().serverSide(),
                            keys, group, section,
                            false, policy);
                    break;

                default:
                    throw new IllegalStateException("Implement support for other property types when needed.");
            }
            break;
        }
        default:
            registerPreference2(property, description, info, keys, group, section, true, policy);
            break;
        }
    }
}
