/*
 * Collects the enumerations used to annotate properties with display and visibility options:
 * advanced categories, widget kinds and sizes, dependency and default handling, show flags and
 * hide reasons. Two of them carry a description string per constant. AdvancedType also lets each
 * constant decide whether it counts as public.
 */
package com.zentaria.nativeutil.properties;

public interface IAnnotation {

    /**
     * Constants with a body override isPublic: BETAFEATURE, DEVELOP and HIDDEN return false, and
     * the other four keep the default true.
     */
    enum AdvancedType {
        NONE("None"),
        PHYSICS("Advanced_physics_interface_options"),
        EQU_BASED("Equation_based_contributions"),
        STABILIZATION("Stabilization"),
        BETAFEATURE("Technology_preview") {
            @Override
            public boolean isPublic() {
                return false;
            }
        },
        DEVELOP("#Develop") {
            @Override
            public boolean isPublic() {
                return false;
            }
        },
        HIDDEN("Always_hidden") {
            @Override
            public boolean isPublic() {
                return false;
            }
        };

        /**
         * Fixed per constant by the constructor; getDescription returns it unchanged, for example
         * "Stabilization" for STABILIZATION.
         */
        private final String description;

        AdvancedType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        /**
         * By default values are public.
         *
         * @return true if the value is public
         */
        public boolean isPublic() {
            return true;
        }
    }

    enum WidgetSize {
        DEFAULT,
        XSMALL,
        SMALL,
        MEDIUM,
        LARGE,
        XLARGE,
        HUGE,
        CONTENT
    }

    enum ComboBoxImageStyle {
        DEFAULT, WIDE
    }

    /**
     * This and the other plain enums here carry no data; their meaning comes entirely from the
     * code that switches on them.
     */
    enum DependencyType {
        NONE,
        LIST,
        VALUE,
    }

    enum DefaultType {
        NONE,
        DEFAULT_VALUE,
        FIRST_VALID_VALUE,
        FIRST_VALID_AND_THROW
    }

    enum ShowType {
        SHOW_EQUATIONS,
        SHOW_EQUATION_VIEW,
        SHOW_EQUATION_BASED,
        SHOW_EXTRA_DIMENSIONS,
        SHOW_OVERRIDE_AND_CONTRIBUTION,
        SHOW_STABILIZATION,
        SHOW_ADVANCED_PHYSICS,
        SHOW_BATCH_AND_CLUSTER,
        SHOW_REDUCED_MODELING,
        SHOW_SENSITIVITY,
        SHOW_MULTIGRID_LEVEL,
        SHOW_SOLVER_AND_JOB,
        SHOW_ADVANCED_RESULTS,
        SHOW_VARIABLE_UTILITIES,
        SHOW_MATERIAL_LIBRARY_SETTINGS
    }

    /**
     * Like AdvancedType, each constant maps to a fixed description string, but nothing here
     * decides visibility.
     */
    enum HideReason {

        DEPRECATED("Deprecated"),
        REPLACED("Replaced"),
        HIDDEN("Hidden"),
        HIDDENINMODELWIZARD("Hidden_in_Model_Wizard"),
        UNKNOWN("Unknown");

        private final String description;

        HideReason(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Ordinals follow this declaration order, so any code relying on ordinal() sees later
     * constants shift if one is inserted mid-list.
     */
    enum WidgetType {
        NONE,
        AREA,
        CODE,
        CHECK,
        BROWSER,
        COLORCHOOSER,
        COLORCOMBO,
        COMBO,
        COMBO_EDITABLE,
        EDIT,
        GROUPCOMBO,
        GROUPONOFF,
        HIDDENCARD,
        HIDDENCARDARRAY,
        INVISIBLECARD,
        GAUGE,
        KNOB,
        LABELEDCOLORCHOOSER,
        LISTBOXDLG,
        LISTBOXMULTI,
        LISTBOXSINGLE,
        TABLE,
        SLIDER,
        LABEL,
        LOGAREA,
        TREE,
        PASSWORD,
        SHORTCUTINPUT,
        MATRIX,
        NOTHING,
        SECTION,
        CARDPANEL,
        SINGLECARD,
        VECTOR,
        TENSOR,
        IMAGE,
        PRE_IMAGE,
        ARRAY,
        RADIOARRAY,
        EQUATION,
        EQUATION_VIS_ERROR,
        EDIT_AND_BUTTON,
        LABEL_AND_BUTTON,
        LABEL_LABEL_AND_BUTTON,
        BUTTON,
        TOGGLE_BUTTON,
        SELECTIONTREES,
        COMBO_BUTTON,
        SELECTABLE_LABEL,
        SPANNING_LABEL,
        TWO_COLUMN_LABEL,
        ACTIVATION,
        MESSAGE,
        MATRIXTABLE,
        PHYSICALQUANTITY,
        REFERENCE,
    }
}
