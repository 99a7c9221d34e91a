/*
 * Holds the tag names, attribute names and placeholder tokens of the xml_compare format, together
 * with the migration rules that upgrade older compare trees one major version at a time. RULES
 * stays empty until the first getRule call, which fills it through initRules with TreeMigration
 * objects keyed 1, 2 and 3, each moving a tree from that version to the next. Terminology names
 * the compare texts: resolve hands a term to a TermResolver and can pass the result through
 * FlLocale. fillTerminology writes branch wording ("Source"/"Target") into an EnumMap keyed by
 * those terms, and DEFAULT_TERM_RESOLVER just returns a term's description.
 */
package com.zentaria.nativeutil.compare;

import com.zentaria.util.classes.CsURI;
import com.zentaria.util.classes.FileManagerUtil;
import com.zentaria.util.interfaces.AttributeNode;
import com.zentaria.util.methods.FlLocale;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** COMPARE related constants */
public class CompareConstants {

    /** newline pattern */
    public static final Pattern NEWLINE_PATTERN = Pattern.compile("[\n\r]");

    /**
     * Matched against the whole string: one or more ASCII letters, a colon, a slash, then
     * anything. "file:/C:/m.mph" matches and "C:\m.mph" does not. Since '.' does not match line
     * breaks by default, a value with a newline after the scheme also fails to match.
     */
    public static final Pattern URI_SCHEME_PATTERN = Pattern.compile("[a-zA-Z]+:/.*");

    /** function to convert a file uri to a path, leave everything else untouched */
    public static final Function<String, String> FILE_URI_TO_PATH = uri -> Optional.of(uri)
        .filter(u -> uri.startsWith("file:/"))
        .map(u -> FileManagerUtil.uriToPath(u))
        .filter(p -> !p.isEmpty())
        .orElse(uri);

    /** format version of the xml_compare file */
    public static final int FORMAT_MAJOR = 4;
    /**
     * With FORMAT_MAJOR at 4, initRules builds steps only up to 3 to 4, so getRule(4) returns
     * null: no step leads beyond the current major version.
     */
    public static final int FORMAT_MINOR = 1;

    /**
     * Keyed by the major version a rule upgrades from. It stays empty until getRule first runs and
     * then holds keys 1, 2 and 3.
     */
    private static final Map<Integer, TreeMigration> RULES = new HashMap<>();

    /** root element name */
    public static final String ROOT_ELEMENT_NAME = "xml_compare";
    /** representing a difference */
    public static final String DIFFERENCE_TAG = "cmp:Difference";
    /** representing a conflict node */
    public static final String CONFLICT_TAG = "cmp:Conflict";
    /** remote attributes of an item */
    public static final String REMOTE_ATTRIBUTES_TAG = "cmp:RemoteAttributes";
    /** representation of an unsupported property - kept for migration from older xml version */
    public static final String UNSUPPORTED_PROPERTY_TAG = "cmp:UnsupportedProperty";
    /** a property of an item */
    public static final String PROPERTY_TAG = "cmp:Property";
    /** an item */
    public static final String ITEM_TAG = "cmp:Item";
    /** a model variable */
    public static final String VARIABLE_TAG = "cmp:Variable";
    /** extra element that represents a selection of a feature */
    public static final String SELECTION_TAG = "cmp:Selection";
    /** copied objects */
    public static final String COPIED_OBJECTS_TAG = "cmp:CopiedObjects";
    /** outgoing difference semantic */
    public static final String OUTGOING_TAG = "cmp:Outgoing";
    /** incoming difference semantic */
    public static final String INCOMING_TAG = "cmp:Incoming";
    /** conflicting difference semantic */
    public static final String CONFLICTING_TAG = "cmp:Conflicting";

    /**
     * Fourteen names: the root name, the twelve cmp: tags declared above and the literal
     * "txtelement", which has no constant of its own.
     */
    public static final String[] ALL_TAG_NAMES = new String[] {
        ROOT_ELEMENT_NAME,
        DIFFERENCE_TAG,
        CONFLICT_TAG,
        REMOTE_ATTRIBUTES_TAG,
        UNSUPPORTED_PROPERTY_TAG,
        PROPERTY_TAG,
        ITEM_TAG,
        VARIABLE_TAG,
        SELECTION_TAG,
        "txtelement",
        COPIED_OBJECTS_TAG,
        OUTGOING_TAG,
        INCOMING_TAG,
        CONFLICTING_TAG
    };

    /** uri of local file in xml_compare */
    public static final String LOCAL_URI_ATTR = "cmp:localURI";
    /** uri of remote file in xml_compare */
    public static final String REMOTE_URI_ATTR = "cmp:remoteURI";
    /** uri of the base file in xml_compare */
    public static final String BASE_URI_ATTR = "cmp:baseURI";
    /** path of local file in xml_compare */
    public static final String LOCAL_PATH_ATTR = "cmp:localPath";
    /** path of remote file in xml_compare */
    public static final String REMOTE_PATH_ATTR = "cmp:remotePath";
    /** index of the file being checked */
    public static final String FILE_INDEX_ATTR = "cmp:fileIndex";
    /** map of ModelNodes and their names */
    public static final String NAME_TO_DESCRIPTION_ATTR = "cmp:nameToDescription";
    /** differ flag of a model */
    public static final String DIFFER_ATTR = "cmp:differ";
    /** string representation */
    public static final String DISPLAY_STRING_ATTR = "cmp:displayString";
    /** local time stamp of file in compare */
    public static final String TIME_STAMP_ATTR = "cmp:timeStamp";
    /** forceLoad the given comparison */
    public static final String FORCE_LOAD_ATTR = "cmp:forceLoad";

    /** attribute to store the xml format version in the global node */
    public static final String VERSION_ATTR = "cmp:version";

    /**
     * Namespace declaration attribute for the cmp prefix that every cmp: tag and attribute name in
     * this class carries.
     */
    public static final String XMLNS_CMP_ATTR = "xmlns:cmp";
    public static final String NAMESPACE_URL = "https://www.w3schools.com/xml/xml_namespaces.asp";

    /** repository ID */
    public static final String REPOSITORY_ID_ATTR = "cmp:repositoryID";
    /** description */
    public static final String DESCRIPTION_ATTR = "cmp:description";
    /** compared in version */
    public static final String COMPARED_IN_VERSION_ATTR = "cmp:comparedInVersion";
    /** icon */
    public static final String ICON_ATTR = "cmp:icon";
    /** name */
    public static final String NAME_ATTR = "cmp:name";
    /** type */
    public static final String TYPE_ATTR = "cmp:type";
    /** value */
    public static final String VALUE_ATTR = "cmp:value";
    /** position */
    public static final String POS_ATTR = "cmp:pos";
    /** xml serialization or key */
    public static final String XML_SERIALIZATION_ATTR = "cmp:xmlSerialization";
    /** reference object for comparisons */
    public static final String REF_OBJ_ATTR = "cmp:refObj";
    /** active state */
    public static final String ACTIVE_ATTR = "cmp:active";
    /** diff type of a difference, local or remote */
    public static final String DIFF_TYPE_ATTR = "cmp:diffType";
    /** type of a copied model file */
    public static final String MODEL_TYPE_ATTR = "cmp:modelType";
    /** target attribute */
    public static final String TARGET_ATTR = "cmp:target";
    /** the merge type of a Difference */
    public static final String MERGE_TYPE_ATTR = "cmp:mergeType";

    /**
     * A char constant. Code that splits on it with a regex must quote it, because '|' on its own
     * is the regex alternation operator.
     */
    public static final char PATH_SEPARATOR = '|';

    /**
     * The same three tag names that initRules loops over, in a different order. initRules uses its
     * own literal arrays, not this constant, so changing one does not change the other.
     */
    public static final String[] MODEL_TAGS = new String[] { "SimpleDesign", "Model", "Design" };

    /**
     * Twelve names, eleven of them cmp: constants plus the plain "timeModified". Java accepts the
     * trailing comma after the last element.
     */
    public static final String[] COMPARE_IGNORED_ATTRS = new String[] {
                CompareConstants.DISPLAY_STRING_ATTR,
                CompareConstants.ICON_ATTR,
                CompareConstants.LOCAL_URI_ATTR,
                CompareConstants.LOCAL_PATH_ATTR,
                CompareConstants.REMOTE_URI_ATTR,
                CompareConstants.REMOTE_PATH_ATTR,
                CompareConstants.DIFFER_ATTR,
                CompareConstants.XML_SERIALIZATION_ATTR,
                CompareConstants.NAME_TO_DESCRIPTION_ATTR,
                CompareConstants.TIME_STAMP_ATTR,
                "timeModified",
                CompareConstants.REF_OBJ_ATTR,
            };

    /** important attributes to be displayed by tag */
    public static final Map<String, String[]> ATTRIBUTES_BY_TAG = new HashMap<>();
    static {
            // "cmp:active" is written as a literal here and in the Difference and Conflict
            // entries. It equals ACTIVE_ATTR, but renaming that constant would not update these
            // three arrays.
            ATTRIBUTES_BY_TAG.put(PROPERTY_TAG,  new String[] {NAME_ATTR,
                                    DESCRIPTION_ATTR,
                                    "cmp:active",
                                    CompareConstants.TARGET_ATTR,
                                    CompareConstants.REF_OBJ_ATTR});
            // Selection and Variable get the same four names: name, description, target and
            // reference object, with no active flag.
            ATTRIBUTES_BY_TAG.put(SELECTION_TAG,  new String[] {NAME_ATTR,
                                    DESCRIPTION_ATTR,
                                    CompareConstants.TARGET_ATTR,
                                    CompareConstants.REF_OBJ_ATTR});
            ATTRIBUTES_BY_TAG.put(VARIABLE_TAG,   new String[] {NAME_ATTR,
                                    DESCRIPTION_ATTR,
                                    CompareConstants.TARGET_ATTR,
                                    CompareConstants.REF_OBJ_ATTR});
            // Difference and Conflict carry identical eight-name arrays, including icon, type and
            // diff type.
            ATTRIBUTES_BY_TAG.put(DIFFERENCE_TAG, new String[] {NAME_ATTR,
                                    DESCRIPTION_ATTR,
                                    ICON_ATTR,
                                    TYPE_ATTR,
                                    "cmp:active",
                                    CompareConstants.DIFF_TYPE_ATTR,
                                    CompareConstants.TARGET_ATTR,
                                    CompareConstants.REF_OBJ_ATTR});
            // Kept equal to the Difference entry. Editing only one of the two makes them list
            // different attributes.
            ATTRIBUTES_BY_TAG.put(CONFLICT_TAG,   new String[] {NAME_ATTR,
                                    DESCRIPTION_ATTR,
                                    ICON_ATTR,
                                    TYPE_ATTR,
                                    "cmp:active",
                                    CompareConstants.DIFF_TYPE_ATTR,
                                    CompareConstants.TARGET_ATTR,
                                    CompareConstants.REF_OBJ_ATTR});
            // The root element lists only the force-load flag and the format version.
            ATTRIBUTES_BY_TAG.put(ROOT_ELEMENT_NAME, new String[] {CompareConstants.FORCE_LOAD_ATTR,
                                    CompareConstants.VERSION_ATTR});
            // Copied objects list only their model type and target.
            ATTRIBUTES_BY_TAG.put(COPIED_OBJECTS_TAG, new String[] {CompareConstants.MODEL_TYPE_ATTR,
                                    CompareConstants.TARGET_ATTR});
    }

    /** prefix for internal description URIs */
    public static final String DESKTOP_MAIN_URI = "desktop:///main"; //$NON-NLS-1$

    /** prefix for Studio selection */
    public static final String SELECTED_URI = "selected:///"; //$NON-NLS-1$

    /** prefix for Studio clipboard nodes */
    public static final String CLIPBOARD_URI = "clipboard:///"; //$NON-NLS-1$

    /** icon resource differences */
    public static final String ICON_DIFFER = "$icon_differ$"; //$NON-NLS-1$
    /** icon resource for outgoing differences */
    public static final String ICON_OUTGOING = "$icon_outgoing$"; //$NON-NLS-1$
    /** icon resource for incoming differences */
    public static final String ICON_INCOMING = "$icon_incoming$"; //$NON-NLS-1$
    /** icon resource for conflicts */
    public static final String ICON_CONFLICT = "$icon_conflict$"; //$NON-NLS-1$
    /** icon resource for equal attributes */
    public static final String ICON_EQUAL = "$icon_equal$"; //$NON-NLS-1$
    /** description for items only in local file */
    public static final String DESCR_ONLY_IN_LOCAL = "$descr_only_in_local$"; //$NON-NLS-1$
    /** description for items only in remote file */
    public static final String DESCR_ONLY_IN_REMOTE = "$descr_only_in_remote$"; //$NON-NLS-1$
    /** description for items that exist in both files but are not the same */
    public static final String DESCR_EXIST_IN_BOTH = "$descr_exist_in_both$"; //$NON-NLS-1$
    /** description for models only in local file */
    public static final String DESCR_MODEL_ONLY_IN_LOCAL = "$descr_model_only_in_local$"; //$NON-NLS-1$
    /** description for models only in remote file */
    public static final String DESCR_MODEL_ONLY_IN_REMOTE = "$descr_model_only_in_remote$"; //$NON-NLS-1$
    /** description for models that exist in both files */
    public static final String DESCR_MODEL_EXIST_IN_BOTH = "$descr_model_exist_in_both$"; //$NON-NLS-1$
    /** description for physics only in local file */
    public static final String DESCR_PHYSICS_ONLY_IN_LOCAL = "$descr_physics_only_in_local$"; //$NON-NLS-1$
    /** description for physics only in remote file */
    public static final String DESCR_PHYSICS_ONLY_IN_REMOTE = "$descr_physics_only_in_remote$"; //$NON-NLS-1$
    /** description for physics that exist in both files */
    public static final String DESCR_PHYSICS_EXIST_IN_BOTH = "$descr_physics_exist_in_both$"; //$NON-NLS-1$

    /**
     * Placeholder token in the same $...$ form as the icon and description tokens above.
     */
    public static final String TARGET_UNDEFINED = "$target_undefined$"; //$NON-NLS-1$

    /**
     * Looked up once, when the class is first initialized. The text therefore stays in the locale
     * active at that moment, even if the locale changes later.
     */
    public static final String NOT_APPLICABLE = FlLocale.getString("Not_applicable");

    /**
     * Returns the single step that upgrades from formatMajor to formatMajor + 1, or null when none
     * exists (for example 0 or 4). Going from version 1 to 4 takes rules 1, 2 and 3, applied in
     * that order.
     */
    static TreeMigration getRule(int formatMajor) {
        // An empty map marks rules that are not built yet. initRules always adds three entries, so
        // later calls skip it.
        if(RULES.isEmpty()) {
            initRules();
        }
        return RULES.get(formatMajor);
    }

    /** initialize the migration rules from earlier versions up to today */
    private static void initRules() {
        // i is both the map key and the source version. Each RULES.put(i++, rule) stores under the
        // current i and then advances it, so the rule built with "1" and "2" lands under key 1 and
        // i becomes 2.
        int i = 1;


        // version 1 to version 2
        TreeMigration rule = new TreeMigration(ROOT_ELEMENT_NAME, "version", String.valueOf(i), String.valueOf(i + 1));
        // The map stores the rule object itself, so the renames and hooks added after this put
        // still reach the stored rule.
        RULES.put(i++, rule);
        // The first rule reads the version from the plain "version" attribute. This rename moves
        // it to cmp:version, which is the attribute rules 2 and 3 are built to read.
        rule.renameParam(ROOT_ELEMENT_NAME, "version", VERSION_ATTR);
        // The tag argument is a regex matching any name, so "type" becomes "cmp:type" on every
        // element, not only on the root.
        rule.renameParam("^.*$", "type", "cmp:type");

        // convert old local/remote URIs
        final BiConsumer<AttributeNode, AttributeNode> IF_OLD_URI = (temp, node) -> {
            // Reads the old names from temp and writes them to node under the same old names. Rule
            // 3 later renames localURI and remoteURI to their cmp: forms.
            for (String att : new String[] {"localURI", "remoteURI"}) {
                String uri = temp.get(att);
                // A missing attribute is skipped and nothing is written for it.
                if (uri != null) {
                    // Values that already start with a scheme are written back as they are.
                    // "file:/C:/m.mph" matches URI_SCHEME_PATTERN, while "C:\m.mph" does not
                    // because its colon is followed by a backslash, so only the latter is
                    // rewritten.
                    if (!URI_SCHEME_PATTERN.matcher(uri).matches()) {
                        // A value without a scheme, such as a plain Windows path, is parsed with
                        // CsURI.create so that it can be stored in URI form.
                        final CsURI current = CsURI.create(uri);
                        // Only a valid parse replaces the value with its string form.
                        if (!current.isInvalid()) {
                            node.set(att, current.toString());
                        } else {
                            // An unparsable value is written back unchanged, so the attribute is
                            // kept rather than lost.
                            node.set(att, uri);
                        }
                    } else {
                        // Values that already carry a scheme are copied over verbatim.
                        node.set(att, uri);
                    }
                }
            }
        };
        // Second hook for this rule does nothing. Compare ELSE_XML below, which turns the diff
        // type back into isLocal, the reverse of IF_XML.
        final BiConsumer<AttributeNode, AttributeNode> ELSE_NOOP = (temp, node) -> {};
        // Each of the three model tags gets two renames and the URI hook.
        for (String tag : new String[] {"Model", "Design", "SimpleDesign"}) {
            // The path attribute takes the old localURI value as it was, while IF_OLD_URI sets
            // localURI again with the normalized URI.
            rule.renameParam(tag, "localURI", CompareConstants.LOCAL_PATH_ATTR);
            rule.renameParam(tag, "remoteURI", CompareConstants.REMOTE_PATH_ATTR);
            rule.addHook(tag, IF_OLD_URI, ELSE_NOOP);
        }

        // version 2 to version 3
        rule = new TreeMigration(ROOT_ELEMENT_NAME, VERSION_ATTR, String.valueOf(i), String.valueOf(i + 1));
        // Key 2 upgrades "2" to "3". The version is read from VERSION_ATTR because rule 1 renamed
        // it there.
        RULES.put(i++, rule);

        // Tags are named without a prefix because tag names only get the cmp: prefix in rule 3.
        for (String tag : new String[] {"Difference", "Conflict", "Property"}) {
            rule.renameParam(tag, "active", CompareConstants.ACTIVE_ATTR);
        }

        // version 3 to version 4
        rule = new TreeMigration(ROOT_ELEMENT_NAME, VERSION_ATTR, String.valueOf(i), String.valueOf(i + 1));
        // Key 3 is the last step and ends at FORMAT_MAJOR.
        RULES.put(i++, rule);

        // Nine tags gain the cmp: prefix. Outgoing, Incoming and Conflicting are not in this list,
        // so this rule does not rename them.
        for (String tag : new String[] {"Difference", "Conflict", "RemoteAttributes", "UnsupportedProperty", "Property", "Variable", "Selection", "CopiedObjects", "Item"}) {
            // For example, "Item" becomes "cmp:Item", which equals ITEM_TAG.
            rule.renameType(tag, "cmp:" + tag);
        }

        // The root force-load flag moves to the prefixed name read through FORCE_LOAD_ATTR.
        rule.renameParam(ROOT_ELEMENT_NAME, "forceLoad", FORCE_LOAD_ATTR);
        for (String tag : new String[] {"Model", "Design", "SimpleDesign"}) {
            // Seven attributes are prefixed on each model tag. localURI and remoteURI here are the
            // values the rule 1 hook rewrote.
            for (String attr : new String[] {"localURI", "remoteURI", "comparedInVersion", "nameToDescription", "displayString", "xmlSerialization", "icon"}) {
                rule.renameParam(tag, attr , "cmp:" + attr);
            }
            // The old differ flag keeps its value under DIFFER_ATTR.
            rule.renameParam(tag, "mphdevDiffer", CompareConstants.DIFFER_ATTR);
        }

        // Copied objects get only their model type and target prefixed here.
        rule.renameParam("CopiedObjects", "modelType", CompareConstants.MODEL_TYPE_ATTR);
        rule.renameParam("CopiedObjects", "target", CompareConstants.TARGET_ATTR);
        // Renames these four on every element by the match-all tag regex. For model tags this
        // overlaps the renames just above.
        for (String attr : new String[] {"nameToDescription", "displayString", "xmlSerialization", "icon"}) {
            rule.renameParam("^.*$", attr, "cmp:" + attr);
        }

        // RemoteAttributes has only its capitalised "Description" renamed.
        rule.renameParam("RemoteAttributes", "Description", CompareConstants.DESCRIPTION_ATTR);
        for (String tag : new String[] {"Difference", "Conflict", "Item"}) {
             // toLowerCase(Locale.ENGLISH) turns "Description" into "cmp:description" and leaves
             // "pos" as "cmp:pos". A fixed locale keeps the result the same on systems whose
             // default locale lowercases 'I' differently.
             for (String attr : new String[] {"name", "value", "icon", "pos", "Description", "target"}) {
                 rule.renameParam(tag, attr, "cmp:" + attr.toLowerCase(Locale.ENGLISH));
           }
        }
        // These three tags get name, value, description and target, but no icon or pos.
        for (String tag : new String[] {"Property", "Selection", "Variable"}) {
            for (String attr : new String[] {"name", "value", "Description", "target"}) {
                rule.renameParam(tag, attr, "cmp:" + attr.toLowerCase(Locale.ENGLISH));
            }
        }

        // Acts only when temp has the unprefixed "pos". A missing cmp:diffType is derived from
        // isLocal: "true" gives ".local", and any other value, including none, gives ".remote".
        final BiConsumer<AttributeNode, AttributeNode> IF_XML = (temp, node) -> {
            if (temp.get("pos") != null) {
                if (temp.get("cmp:diffType") == null) {
                    node.set("cmp:diffType", "true" .equals(temp.get("isLocal")) ? ".local" : ".remote");
               }
               // isLocal is removed even when cmp:diffType was already present, so a converted
               // Difference never keeps both.
               node.remove("isLocal"); // remove isLocal in any case but assure it is converted to diffType
            }
        };
        // Runs the other way: it needs a diff type on temp and "pos" on node. ".local" sets
        // isLocal to "true", ".remote" sets it to "false", and any other value leaves isLocal
        // unset.
        final BiConsumer<AttributeNode, AttributeNode> ELSE_XML = (temp, node) -> {
            if (temp.get(CompareConstants.DIFF_TYPE_ATTR) != null
                && node.get("pos") != null) {
                switch(temp.get(CompareConstants.DIFF_TYPE_ATTR)) {
                    case ".local":
                        node.set("isLocal", "true");
                        break;
                    case ".remote":
                        node.set("isLocal", "false");
                        break;
                    default:
                        break;
                }
            }
        };
        // Both hooks are attached to the Difference tag only.
        rule.addHook("Difference", IF_XML, ELSE_XML);
    }

    /** a translateable terminology used in Compare */
    public static enum Terminology implements Term {
        /**
         * Every description here equals the constant's own name, so getDescription returns the
         * same text as name().
         */
        Override_difference_in_local_file("Override_difference_in_local_file"),
        Override_difference_in_remote_file("Override_difference_in_remote_file"),
        Go_to_node_in_local_file("Go_to_node_in_local_file"),
        Go_to_node_in_remote_file("Go_to_node_in_remote_file"),
        Merge_changes_to_local_file("Merge_changes_to_local_file"),
        Local_file("Local_file"),
        Remote_file("Remote_file"),
        Local_value("Local_value"),
        Remote_value("Remote_value"),
        Variables_that_only_exist_in_local_file("Variables_that_only_exist_in_local_file"),
        Variables_that_only_exist_in_remote_file("Variables_that_only_exist_in_remote_file"),
        Remote_attributes("Remote_attributes"),
        Selections_that_only_exist_in_local_file("Selections_that_only_exist_in_local_file"),
        Selections_that_only_exist_in_remote_file("Selections_that_only_exist_in_remote_file"),
        Properties_that_only_exist_in_local_file("Properties_that_only_exist_in_local_file"),
        Properties_that_only_exist_in_remote_file("Properties_that_only_exist_in_remote_file"),
        Properties_that_exist_in_both_but_are_incompatible("Properties_that_exist_in_both_but_are_incompatible"),
        Items_removed_from_remote_but_have_changes_in_local("Items_removed_from_remote_but_have_changes_in_local"),
        Items_removed_from_local_but_have_changes_in_remote("Items_removed_from_local_but_have_changes_in_remote"),
        Items_that_exist_in_both_files_but_are_not_the_same("Items_that_exist_in_both_files_but_are_not_the_same"),
        Conflicting_attribute_changes("Conflicting_attribute_changes"),
        Items_to_be_added_to_local_file("Items_to_be_added_to_local_file"),
        Items_to_be_added_to_remote_file("Items_to_be_added_to_remote_file"),
        Items_to_be_deleted_from_local_file("Items_to_be_deleted_from_local_file"),
        Items_to_be_deleted_from_remote_file("Items_to_be_deleted_from_remote_file"),
        Items_that_only_exist_in_local_file("Items_that_only_exist_in_local_file"),
        Items_that_only_exist_in_remote_file("Items_that_only_exist_in_remote_file"),
        Models_to_be_added_to_local("Models_to_be_added_to_local"),
        Models_to_be_added_to_remote("Models_to_be_added_to_remote"),
        Models_to_be_deleted_from_local("Models_to_be_deleted_from_local"),
        Models_to_be_deleted_from_remote("Models_to_be_deleted_from_remote"),
        Models_that_only_exist_in_local("Models_that_only_exist_in_local"),
        Models_that_only_exist_in_remote("Models_that_only_exist_in_remote"),
        Models_that_exist_in_both_but_are_not_the_same("Models_that_exist_in_both_but_are_not_the_same"),
        Physics_to_be_added_to_local("Physics_to_be_added_to_local"),
        Physics_to_be_added_to_remote("Physics_to_be_added_to_remote"),
        Physics_to_be_deleted_from_local("Physics_to_be_deleted_from_local"),
        Physics_to_be_deleted_from_remote("Physics_to_be_deleted_from_remote"),
        Physics_that_only_exist_in_local("Physics_that_only_exist_in_local"),
        Physics_that_only_exist_in_remote("Physics_that_only_exist_in_remote"),
        Physics_that_exist_in_both_but_are_not_the_same("Physics_that_exist_in_both_but_are_not_the_same"),
        Save_backup_of_local_copy("Save_backup_of_local_copy"),
        Files_to_merge("Files_to_merge"),
        Update_to_incoming_version_after_merge("Update_to_incoming_version_after_merge"),
        Comparing_files("Comparing_files"),
        Synchronizing_files("Synchronizing_files"),
        Do_you_want_to_open_the_local_file_and_overwrite_the_selected_difference("Do_you_want_to_open_the_local_file_and_overwrite_the_selected_difference"),
        Do_you_want_to_open_the_remote_file_and_overwrite_the_selected_difference("Do_you_want_to_open_the_remote_file_and_overwrite_the_selected_difference");

        /**
         * Key handed to resolvers and to the TERMS_BY_DESCRIPTION lookup.
         */
        private final String description;

        private Terminology(String description) {
            this.description = description;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public String resolve(TermResolver resolver, boolean translate) {
            String resolved = resolver.applyTerm(this);
            return translate ? FlLocale.getString(resolved) : resolved;
        }

        /**
         * Filled once in the enum's static block. The descriptions are distinct, so each key maps
         * to exactly one constant; a duplicate would let the later constant overwrite the earlier
         * one.
         */
        private static Map<String, Terminology> TERMS_BY_DESCRIPTION = new HashMap<>();
        static {
            // Enum constants are created before this block runs, so values() already holds all 48
            // of them.
            Stream.of(values()).forEach((t) -> TERMS_BY_DESCRIPTION.put(t.getDescription(), t));
        }

        /**
         * An unknown description, or null, gives Optional.empty(). "Local_file" gives
         * Optional.of(Local_file).
         */
        public static Optional<Terminology> fromDescription(String description) {
            return Optional.ofNullable(TERMS_BY_DESCRIPTION.get(description));
        }
    }

    /** a translatable term */
    public static interface Term {
        /** returns the default name of the term */
        String getDescription();

        /** resolves the term with the TermResolver and, if requested, translates it with FlLocale */
        String resolve(TermResolver resolver, boolean translate);
    }

    /** a Term resolver */
    public static interface TermResolver {

        /** resolves a CompareConstants.Term to a String */
        String applyTerm(Term term);
    }

    /**
     * @param local <code>true</code> if the local file is the source branch
     */
    public static void fillTerminology(EnumMap<Terminology, String> map, boolean local) {
        // true maps local to "Source" and remote to "Target"; false swaps them. Each branch sets
        // 34 keys, and three shared puts below bring the total to 37 of 48. The map is not
        // cleared, so entries already there for other terms stay, and the terms not set here stay
        // unset.
        if (local) {
            map.put(Terminology.Local_file, "Source");
            map.put(Terminology.Remote_file, "Target");
            map.put(Terminology.Local_value, "Value_on_source");
            map.put(Terminology.Remote_value, "Value_on_target");
            map.put(Terminology.Items_removed_from_local_but_have_changes_in_remote, "Items_removed_from_source_but_have_changes_in_target");
            map.put(Terminology.Items_removed_from_remote_but_have_changes_in_local, "Items_removed_from_target_but_have_changes_in_source");
            map.put(Terminology.Items_that_only_exist_in_local_file, "Items_that_only_exist_on_source_branch");
            map.put(Terminology.Items_that_only_exist_in_remote_file, "Items_that_only_exist_on_target_branch");
            map.put(Terminology.Items_to_be_added_to_local_file, "Items_to_be_added_to_source_branch");
            map.put(Terminology.Items_to_be_added_to_remote_file, "Items_to_be_added_to_target_branch");
            map.put(Terminology.Items_to_be_deleted_from_local_file, "Items_to_be_deleted_from_source_branch");
            map.put(Terminology.Items_to_be_deleted_from_remote_file, "Items_to_be_deleted_from_target_branch");
            map.put(Terminology.Merge_changes_to_local_file, "Merge_changes_to_source_branch");
            map.put(Terminology.Go_to_node_in_local_file, "Go_to_node_on_source");
            map.put(Terminology.Go_to_node_in_remote_file, "Go_to_node_on_target");
            map.put(Terminology.Override_difference_in_local_file, "Override_difference_on_source_branch");
            map.put(Terminology.Override_difference_in_remote_file, "Override_difference_on_target_branch");
            map.put(Terminology.Properties_that_only_exist_in_local_file, "Properties_that_only_exist_on_source_branch");
            map.put(Terminology.Properties_that_only_exist_in_remote_file, "Properties_that_only_exist_on_target_branch");
            map.put(Terminology.Remote_attributes, "Attributes_on_target");
            map.put(Terminology.Selections_that_only_exist_in_local_file, "Selections_that_only_exist_on_source_branch");
            map.put(Terminology.Selections_that_only_exist_in_remote_file, "Selections_that_only_exist_on_target_branch");
            map.put(Terminology.Variables_that_only_exist_in_local_file, "Variables_that_only_exist_on_source_branch");
            map.put(Terminology.Variables_that_only_exist_in_remote_file, "Variables_that_only_exist_on_target_branch");
            map.put(Terminology.Models_to_be_added_to_local, "Models_to_be_added_to_source_branch");
            map.put(Terminology.Models_to_be_added_to_remote, "Models_to_be_added_to_target_branch");
            map.put(Terminology.Models_to_be_deleted_from_local, "Models_to_be_deleted_from_source_branch");
            map.put(Terminology.Models_to_be_deleted_from_remote, "Models_to_be_deleted_from_target_branch");
            map.put(Terminology.Physics_to_be_added_to_local, "Physics_to_be_added_to_source_branch");
            map.put(Terminology.Physics_to_be_added_to_remote, "Physics_to_be_added_to_target_branch");
            map.put(Terminology.Physics_to_be_deleted_from_local, "Physics_to_be_deleted_from_source_branch");
            map.put(Terminology.Physics_to_be_deleted_from_remote, "Physics_to_be_deleted_from_target_branch");
            map.put(Terminology.Save_backup_of_local_copy, "Save_backup_of_items_on_the_source_branch");
            map.put(Terminology.Update_to_incoming_version_after_merge, "Merge_with_target_branch_after_merging_items");
        } else {
            // Mirror of the branch above, with every source and target swapped. For example,
            // Local_value becomes "Value_on_target".
            map.put(Terminology.Local_file, "Target");
            map.put(Terminology.Remote_file, "Source");
            map.put(Terminology.Local_value, "Value_on_target");
            map.put(Terminology.Remote_value, "Value_on_source");
            map.put(Terminology.Items_removed_from_local_but_have_changes_in_remote, "Items_removed_from_target_but_have_changes_in_source");
            map.put(Terminology.Items_removed_from_remote_but_have_changes_in_local, "Items_removed_from_source_but_have_changes_in_target");
            map.put(Terminology.Items_that_only_exist_in_local_file, "Items_that_only_exist_on_target_branch");
            map.put(Terminology.Items_that_only_exist_in_remote_file, "Items_that_only_exist_on_source_branch");
            map.put(Terminology.Items_to_be_added_to_local_file, "Items_to_be_added_to_target_branch");
            map.put(Terminology.Items_to_be_added_to_remote_file, "Items_to_be_added_to_source_branch");
            map.put(Terminology.Items_to_be_deleted_from_local_file, "Items_to_be_deleted_from_target_branch");
            map.put(Terminology.Items_to_be_deleted_from_remote_file, "Items_to_be_deleted_from_source_branch");
            map.put(Terminology.Merge_changes_to_local_file, "Merge_changes_to_target_branch");
            map.put(Terminology.Go_to_node_in_local_file, "Go_to_node_on_target");
            map.put(Terminology.Go_to_node_in_remote_file, "Go_to_node_on_source");
            map.put(Terminology.Override_difference_in_local_file, "Override_difference_on_target_branch");
            map.put(Terminology.Override_difference_in_remote_file, "Override_difference_on_source_branch");
            map.put(Terminology.Properties_that_only_exist_in_local_file, "Properties_that_only_exist_on_target_branch");
            map.put(Terminology.Properties_that_only_exist_in_remote_file, "Properties_that_only_exist_on_source_branch");
            map.put(Terminology.Remote_attributes, "Attributes_on_source");
            map.put(Terminology.Selections_that_only_exist_in_local_file, "Selections_that_only_exist_on_target_branch");
            map.put(Terminology.Selections_that_only_exist_in_remote_file, "Selections_that_only_exist_on_source_branch");
            map.put(Terminology.Variables_that_only_exist_in_local_file, "Variables_that_only_exist_on_target_branch");
            map.put(Terminology.Variables_that_only_exist_in_remote_file, "Variables_that_only_exist_on_source_branch");
            map.put(Terminology.Models_to_be_added_to_local, "Models_to_be_added_to_target_branch");
            map.put(Terminology.Models_to_be_added_to_remote, "Models_to_be_added_to_source_branch");
            map.put(Terminology.Models_to_be_deleted_from_local, "Models_to_be_deleted_from_target_branch");
            map.put(Terminology.Models_to_be_deleted_from_remote, "Models_to_be_deleted_from_source_branch");
            map.put(Terminology.Physics_to_be_added_to_local, "Physics_to_be_added_to_target_branch");
            map.put(Terminology.Physics_to_be_added_to_remote, "Physics_to_be_added_to_source_branch");
            map.put(Terminology.Physics_to_be_deleted_from_local, "Physics_to_be_deleted_from_target_branch");
            map.put(Terminology.Physics_to_be_deleted_from_remote, "Physics_to_be_deleted_from_source_branch");
            map.put(Terminology.Save_backup_of_local_copy, "Save_backup_of_items_on_the_target_branch");
            map.put(Terminology.Update_to_incoming_version_after_merge, "Merge_with_source_branch_after_merging_items");
        }

        // These three texts do not depend on the direction, so they are set after either branch.
        map.put(Terminology.Items_that_exist_in_both_files_but_are_not_the_same, "Items_that_exist_in_both_branches_but_are_not_the_same");
        map.put(Terminology.Files_to_merge, "Items_to_merge");
        map.put(Terminology.Comparing_files, "Comparing_branches");
    }

    /**
     * Two old names share one label each: dateCreated and creationDate both map to "Created", and
     * dateModified and modificationDate both map to "Last_modified". Only TYPE_ATTR is a cmp:
     * name; "active" is the plain name.
     */
    public static final Map<String, String> ATTRIBUTE_LABELS = new HashMap<>();
    static {
        ATTRIBUTE_LABELS.put("tag", "Tag");
        ATTRIBUTE_LABELS.put("label", "Label");
        ATTRIBUTE_LABELS.put("dateCreated", "Created");
        ATTRIBUTE_LABELS.put("creationDate", "Created");
        ATTRIBUTE_LABELS.put("author", "Author");
        ATTRIBUTE_LABELS.put("dateModified", "Last_modified");
        ATTRIBUTE_LABELS.put("modificationDate", "Last_modified");
        ATTRIBUTE_LABELS.put("modifiedBy", "Modified_by");
        ATTRIBUTE_LABELS.put("active", "Enabled");
        ATTRIBUTE_LABELS.put(TYPE_ATTR, "Type");
        ATTRIBUTE_LABELS.put("identifier", "Name");
    }

    /**
     * Returns the description unchanged. For Terminology that equals the constant's name, so
     * resolve(DEFAULT_TERM_RESOLVER, true) looks that name up in FlLocale.
     */
    public static final TermResolver DEFAULT_TERM_RESOLVER = t -> t.getDescription();

}
