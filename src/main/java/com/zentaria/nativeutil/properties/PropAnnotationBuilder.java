/*
 * Collects the display and editing settings of one property in mutable fields. Chained with, mark
 * and set calls each return the builder, and the PropertyAnnotationView getters read the settings
 * back. Several getters fall back to a shared default or a fixed answer when nothing was set. Some
 * slots are written by more than one setter, so the last call wins. Settings held by the parent
 * annotation throw a RuntimeException here on both read and write. The disabler and the button
 * disabler exclude each other, and bindBoolean writes into another property's builder to link it
 * to a boolean switch.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.FlFileTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Chainable builder that collects the annotation settings of a single property.
 * Settings that are kept by the parent annotation throw when accessed here.
 */
class PropAnnotationBuilder implements PropertyAnnotationView, AnnotationBuilder {
    /**
     * Package-private, unlike most fields, so classes in this package can read or set it directly
     * without markSpanned; isSpanned returns the same value.
     */
    boolean spanned = false;
    /**
     * Starts true; markNotVisible clears it, markVisible sets it back, and both isVisible and
     * isDisplayed read this one field.
     */
    private boolean visible = true;
    private IAnnotation.DefaultType defaultType = IAnnotation.DefaultType.NONE;
    private boolean expandable = false;
    private boolean multiline = false;
    private boolean sorted = false;
    /**
     * Shared by markEnabled, setEditable, isEnabled and isEditable, so enabled and editable are a
     * single state in this builder, and setEditable(false) undoes markEnabled.
     */
    private boolean enabled = false;
    /**
     * Set by markReadOnly and also by setSelectable whatever its argument; no method here sets it
     * back to false, and isWritable reports its inverse.
     */
    private boolean readOnly = false;
    private boolean selectable = false;
    /**
     * Empty until markChecked or withConstraintInfo runs. isChecked, isEnabledBetween,
     * findOptionalValue and getConstraintInfo all test the presence of this Optional rather than a
     * null value.
     */
    private Optional<PropAnnotationInfo.ValueMatcher> conditional = Optional.empty();
    private boolean autoSize = false;
    private boolean hidden = false;
    private boolean required = false;
    private boolean titleShown = false;
    private boolean fixed = false;
    private boolean resizable = false;
    private boolean scrollable = false;
    private boolean searchable = false;
    private boolean sortable = false;
    private boolean collapsed = false;
    /**
     * Row-major grid that getCellText reads as [row][col]. It stays null until withTableValues,
     * which stores the caller's array without copying it.
     */
    private String[][] tableValues;
    private String helpText = null;
    private boolean movable = false;
    private IAnnotation.WidgetSize widgetSize = IAnnotation.WidgetSize.DEFAULT;
    /**
     * Starts true, and only markNotFlagged changes it, so isFlagged is true unless that call was
     * made.
     */
    private boolean flagged = true;
    private PropAnnotationInfo.WidgetOptions listInfo;
    private PropAnnotationInfo.ValueInfo frameInfo;
    private PropAnnotationInfo.GaugeScaleInfo labelInfo;
    private PropAnnotationInfo.KnobInfo knobInfo;
    private PropAnnotationInfo.ItemInfo itemInfo;
    private PropAnnotationInfo.WidgetSizeInfo groupInfo;
    private PropAnnotationInfo.IndexInfo indexInfo;
    private PropAnnotationInfo.DescribedOption dialogInfo;
    /**
     * One slot serves both the table info and the physical quantity info, so whichever of
     * withTableInfo and withPhysicalQuantityInfo ran last decides what getTableInfo and
     * getPhysicalQuantityInfo return.
     */
    private PropAnnotationInfo.TableInfo gridInfo;
    private PropAnnotationInfo.ColorPalette entryInfo;
    private PropAnnotationInfo.VisibilityPredicate linkInfo;
    private PropAnnotationInfo.SizePairInfo alignInfo;
    private PropAnnotationInfo.ColumnInfo checkInfo;
    /**
     * Written by withColorInfo, withBrowseFilter and withBrowseDialog, and returned unchanged by
     * getBrowseInfo, getBrowseInfo2 and getColorInfo, so all of these read and write one browse
     * setting.
     */
    private PropAnnotationInfo.FileBrowseInfo fileBrowseInfo;
    private PropAnnotationInfo.TextSupplier selectionInfo;
    /**
     * Created by whichever of withPromptSelection or withFooter runs first, then updated in place;
     * getPanelInfo returns it and getFooter reads through it.
     */
    private PropAnnotationInfo.SelectionInfo promptInfo;
    private PropAnnotationInfo.StretchInfo stretchInfo;
    /**
     * Keyed by the exact Class passed in, so an entry stored under one class is not found when
     * looked up under a superclass or an interface. A second put with the same class replaces the
     * first.
     */
    private final Map<Class<?>, Object> typedAnnotations = new HashMap<>();
    private String[] valueList = null;
    private String[][] valueMatrix = null;
    private String unitText = null;
    /**
     * Both links wrap a plain name; null means unset, and getPrefix and getSuffix then return
     * null. The suffix slot is written by withSuffix and also, on another property's builder, by
     * bindBoolean.
     */
    private PropAnnotationInfo.NameHolder primaryLink;
    private PropAnnotationInfo.NameHolder secondaryLink;
    private String caption;
    /**
     * associatedButton, alternateInfo and associatedObject are package-private, so classes in this
     * package can read or replace them without going through their builder methods.
     */
    PropAnnotationInfo.AssociatedButtonInfo associatedButton;
    PropAnnotationInfo.PropertyAccessPolicy alternateInfo;
    private PropAnnotationInfo.PropertyHandler sectionInfo = null;
    /**
     * Null until the first withObjectKey or withObjectKeyFlag call. Entries keep insertion order,
     * and a repeated key adds a second entry instead of replacing the first.
     */
    private List<PropAnnotationInfo.LabelledValue> collectionInfo = null;
    private PropAnnotationInfo.KeyIndexMap separatorInfo = null;
    Object associatedObject;
    private boolean indented = false;
    private boolean filled = false;
    private PropAnnotationInfo.DefaultPropertyProvider defaultProvider = null;
    private boolean atFront = true;
    private boolean grouped;
    private boolean stacked;
    private boolean wrapped = false;
    private PropAnnotationInfo.AutoCompleteConfig unitInfo;
    private PropAnnotationInfo.HeaderInfo dividerInfo;
    private PropAnnotationInfo.SpacingInfo spacingInfo;
    private PropAnnotationInfo.LocalizedStringOption tabInfo;
    private PropAnnotationInfo.DynamicLabelInfo treeInfo;
    private PropAnnotationInfo.SymbolProvider iconInfo;
    /**
     * Zero until setMaxLength stores 1 or 2; after that only those two values can be stored, since
     * any other argument throws.
     */
    private int maxLength = 0;
    private String[] descriptions;
    /**
     * Each setter for these two disablers throws if the other slot already holds a value, so
     * through withDisabler and withButtonDisabler at most one is ever set.
     */
    private PropAnnotationInfo.DisabledPredicate disabledInfo = null;
    private PropAnnotationInfo.ButtonDisablerInfo disablerInfo = null;
    private PropAnnotationInfo.ValueSupplier scaleInfo;
    private String hint;
    /**
     * Starts at DEFAULT; withListBoxType and withListBoxLayout both overwrite it, but only
     * withListBoxLayout also sets layoutMode.
     */
    private PropAnnotationInfo.ListBoxType listBoxType = PropAnnotationInfo.ListBoxType.DEFAULT;
    private PropAnnotationInfo.ActivePredicate layoutMode;
    private boolean placeholder = false;
    private boolean closable = true;
    /**
     * When set, getHint returns this supplier's text instead of the hint. This is separate from
     * the title field, which withTitle(String) and setTitle write.
     */
    private PropAnnotationInfo.StringSupplier titleProvider;
    private PropAnnotationInfo.CellTextFormatter tooltipProvider;
    /**
     * Null makes isCollapsible answer true. markCollapsible installs a supplier that also returns
     * true, so it changes hasFlagInfo but not what isCollapsible reports.
     */
    private PropAnnotationInfo.FlagSupplier flagProvider;
    private PropAnnotationInfo.StringSupplier subtitleProvider;
    private PropAnnotationInfo.LabelledIcon spacerInfo = null;
    private PropAnnotationInfo.DisabledPredicate spanInfo = null;
    private PropAnnotationInfo.FlagSupplier splitInfo;
    private boolean interactive;
    private String[] helpLines = null;
    private PropAnnotationInfo.TextInfo textInfo;
    private String descriptionText = null;
    private com.zentaria.util.methods.ParamSpec methodSpec = null;
    /**
     * Independent of the interactive field above: this one starts true and only setInteractiveFlag
     * changes it, while interactive starts false and only markInteractive sets it.
     */
    private boolean interactiveFlag = true;
    private String title;
    private boolean modal = false;
    /**
     * Boxed so that null can mean never set, as distinct from an explicit false passed to
     * setFullscreen.
     */
    private Boolean fullscreen = null;
    private boolean strict = false;
    private boolean excluded = false;
    private IAnnotation.DependencyType dependencyType = IAnnotation.DependencyType.NONE;
    private PropAnnotationInfo.ToleranceInfo validationInfo;
    private boolean blocking;
    private boolean highlighted = false;
    private PropAnnotationInfo.CellTextFormatter sizeInfo;
    private boolean anchored = false;
    private String title2;
    private boolean docked;
    private boolean floating;
    /**
     * Indexed by column for isFlagSet, which treats a null array or a column past its end as
     * false.
     */
    private boolean[] flags;
    private PropAnnotationInfo.StretchType stretchType = PropAnnotationInfo.StretchType.NONE;
    /**
     * Null until a non-null item is added; getContextMenuItems returns this list itself, so
     * callers see and can change the live list.
     */
    private List<ActionContextMenuInfo.ContextMenuAction> contextMenuItems = null;
    private String labelText = null;
    /**
     * Holds whatever withValue stored, of any type; getRawDefault returns it as is, and
     * getBooleanDefault only when it is a Boolean.
     */
    private Object rawDefault = null;
    private PropAnnotationInfo.SelectionModel buttonInfo;
    private PropAnnotationInfo.ThemedColorProvider orientationInfo;
    private PropAnnotationInfo.ComboBoxItemsMapper paddingInfo;
    private PropAnnotationInfo.IndexedDisabledPredicate rangeLimits;
    private PropAnnotationInfo.ShowTypeHandler showTypeHandler;
    private PropAnnotationInfo.MessageTranslator tooltipInfo;
    private PropAnnotationInfo.SelectionInfo.SelectionHandler selectionHandler;
    private PropAnnotationInfo.StringSupplier disabledReason;
    private boolean centered = false;
    private boolean defaultShown = false;
    private boolean linked = false;
    /**
     * An internal property is not exported, and an auto-created one is not compared.
     */
    private boolean internal = false;
    private boolean autoCreated = false;

    @Override
    public IAnnotation.WidgetSize getWidgetSize() {
        return this.widgetSize;
    }

    public PropAnnotationBuilder withWidgetSize(IAnnotation.WidgetSize sz) {
        this.widgetSize = sz;
        return this;
    }

    /** Returns the optional frame metadata, or null. */
    @Override
    public PropAnnotationInfo.ValueInfo getFrameInfo() {
        return this.frameInfo;
    }

    /** Returns the optional label metadata, or null. */
    @Override
    public PropAnnotationInfo.GaugeScaleInfo getLabelInfo() {
        return this.labelInfo;
    }

    /** Returns the optional knob metadata, or null. */
    @Override
    public PropAnnotationInfo.KnobInfo getKnobInfo() {
        return this.knobInfo;
    }

    /** Returns the optional group size hints, or null. */
    @Override
    public PropAnnotationInfo.WidgetSizeInfo getGroupInfo() {
        return this.groupInfo;
    }

    public PropAnnotationBuilder withFrameInfo(PropAnnotationInfo.ValueInfo info) {
        this.frameInfo = info;
        return this;
    }

    @Override
    public AnnotationBuilder withLabelInfo(PropAnnotationInfo.GaugeScaleInfo info) {
        this.labelInfo = info;
        return this;
    }

    @Override
    public AnnotationBuilder withKnobInfo(PropAnnotationInfo.KnobInfo info) {
        this.knobInfo = info;
        return this;
    }

    @Override
    public <T> T getAnnotationOf(Class<T> annotationClass) {
        // Class.cast passes null through, so a class never given to withAnnotation yields null. It
        // throws ClassCastException only if the stored object is not an instance of the class,
        // which the generic signature of withAnnotation rules out unless a caller goes around
        // generics.
        return annotationClass.cast(this.typedAnnotations.get(annotationClass));
    }

    @Override
    public <T> AnnotationBuilder withAnnotation(Class<T> annotationClass, T annotation) {
        this.typedAnnotations.put(annotationClass, annotation);
        return this;
    }

    /** Adds a range of group sizes (lo to hi). */
    public PropAnnotationBuilder withSizeRange(IAnnotation.WidgetSize lo, IAnnotation.WidgetSize hi, boolean lowerAbs, boolean upperAbs) {
        // Replaces any group info set earlier, including one from withGroupInfo; the last of the
        // two calls wins.
        this.groupInfo = new PropAnnotationInfo.WidgetSizeInfo(lo, hi, lowerAbs, upperAbs);
        return this;
    }

    public PropAnnotationBuilder withGroupInfo(PropAnnotationInfo.WidgetSizeInfo sizes) {
        this.groupInfo = sizes;
        return this;
    }

    @Override
    public AnnotationBuilder withItemInfo(PropAnnotationInfo.ItemInfo info) {
        this.itemInfo = info;
        return this;
    }

    @Override
    public PropAnnotationInfo.ItemInfo getItemInfo() {
        return this.itemInfo;
    }

    public PropAnnotationBuilder withIndexInfo(int value) {
        // Wraps the int in a new IndexInfo on each call; getIndexInfo returns null until this has
        // run once.
        this.indexInfo = new PropAnnotationInfo.IndexInfo(value);
        return this;
    }

    public PropAnnotationInfo.IndexInfo getIndexInfo() {
        return this.indexInfo;
    }

    public PropAnnotationBuilder withUnitInfo(PropAnnotationInfo.AutoCompleteConfig info) {
        this.unitInfo = info;
        return this;
    }

    @Override
    public PropAnnotationInfo.AutoCompleteConfig getUnitInfo() {
        return this.unitInfo;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public AnnotationBuilder markHighlighted() {
        this.highlighted = true;
        return this;
    }

    public PropAnnotationBuilder withTableInfo(PropAnnotationInfo.TableInfo info) {
        this.gridInfo = info;
        return this;
    }

    @Override
    public AnnotationBuilder withEntryInfo(PropAnnotationInfo.ColorPalette info) {
        this.entryInfo = info;
        return this;
    }

    /** Stored in the same slot as the table info. */
    public PropAnnotationBuilder withPhysicalQuantityInfo(PropAnnotationInfo.PhysicalQuantityInfo info) {
        this.gridInfo = info;
        return this;
    }

    @Override
    public AnnotationBuilder withLinkInfo(PropAnnotationInfo.VisibilityPredicate info) {
        this.linkInfo = info;
        return this;
    }

    public PropAnnotationBuilder withCheckInfo(PropAnnotationInfo.ColumnInfo info) {
        this.checkInfo = info;
        return this;
    }

    @Override
    public AnnotationBuilder withAlignInfo(PropAnnotationInfo.SizePairInfo info) {
        this.alignInfo = info;
        return this;
    }

    @Override
    public PropAnnotationInfo.SizePairInfo getAlignInfo() {
        // When unset, this returns a new SizePairInfo on every call and never stores it. Changes made
        // to the returned object are lost.
        return this.alignInfo == null ? new PropAnnotationInfo.SizePairInfo() : this.alignInfo;
    }

    @Override
    public PropAnnotationInfo.TableInfo getTableInfo() {
        return this.gridInfo;
    }

    @Override
    public PropAnnotationInfo.ColorPalette getEntryInfo() {
        return this.entryInfo;
    }

    @Override
    public PropAnnotationInfo.PhysicalQuantityInfo getPhysicalQuantityInfo() {
        // instanceof is false for null, so this returns null both when no grid info was set and
        // when withTableInfo stored a plain table info. After withPhysicalQuantityInfo it returns
        // that object until a later withTableInfo replaces it.
        if (this.gridInfo instanceof PropAnnotationInfo.PhysicalQuantityInfo) {
            return (PropAnnotationInfo.PhysicalQuantityInfo)this.gridInfo;
        }
        return null;
    }

    @Override
    public PropAnnotationInfo.VisibilityPredicate getLinkInfo() {
        return this.linkInfo;
    }

    @Override
    public PropAnnotationInfo.ColumnInfo getCheckInfo() {
        return this.checkInfo;
    }

    public AnnotationBuilder withPromptSelection(PropAnnotationInfo.SelectionInfo.Selection selection) {
        // Either withPromptSelection or withFooter may create the SelectionInfo. A later call updates
        // the same instance, so the selection and the footer can be set in any order.
        if (this.promptInfo == null) {
            this.promptInfo = new PropAnnotationInfo.SelectionInfo(selection);
        } else {
            this.promptInfo.setSelection(selection);
        }
        return this;
    }

    @Override
    public AnnotationBuilder withFooter(String footer) {
        if (this.promptInfo == null) {
            this.promptInfo = new PropAnnotationInfo.SelectionInfo(footer);
        } else {
            this.promptInfo.setFooter(footer);
        }
        return this;
    }

    @Override
    public PropAnnotationInfo.SelectionInfo getPanelInfo() {
        return this.promptInfo;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public PropAnnotationBuilder markEnabled() {
        this.enabled = true;
        return this;
    }

    public PropAnnotationBuilder setEditable(boolean editable) {
        // Writes the same flag as markEnabled, so setEditable(false) after markEnabled leaves
        // isEnabled and isEditable false.
        this.enabled = editable;
        return this;
    }

    @Override
    public boolean isReadOnly() {
        return this.readOnly;
    }

    @Override
    public boolean isSelectable() {
        return this.selectable;
    }

    /** Marks the property as read-only and sets whether it stays selectable. */
    public PropAnnotationBuilder setSelectable(boolean selector) {
        // readOnly is set even when selector is false, so setSelectable(false) still makes the
        // property read-only, just not selectable.
        this.readOnly = true;
        this.selectable = selector;
        return this;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    public PropAnnotationBuilder markNotVisible() {
        this.visible = false;
        return this;
    }

    @Override
    public boolean isExpandable() {
        return this.expandable;
    }

    public PropAnnotationBuilder markExpandable() {
        this.expandable = true;
        return this;
    }

    @Override
    public AnnotationBuilder markMultiline() {
        this.multiline = true;
        return this;
    }

    @Override
    public boolean isMultiline() {
        return this.multiline;
    }

    @Override
    public AnnotationBuilder markSorted() {
        this.sorted = true;
        return this;
    }

    @Override
    public boolean isSorted() {
        return this.sorted;
    }

    public PropAnnotationBuilder markChecked() {
        // Shares the Optional with withConstraintInfo, so this replaces a matcher given there and
        // is itself replaced by a later withConstraintInfo; the last call wins.
        this.conditional = Optional.of(PropAnnotationInfo.ALWAYS_MATCH);
        return this;
    }

    @Override
    public AnnotationBuilder withConstraintInfo(PropAnnotationInfo.ValueMatcher info) {
        // Optional.of throws NullPointerException for null, so this call cannot clear a condition
        // once one is set.
        this.conditional = Optional.of(info);
        return this;
    }

    @Override
    public boolean isEnabledBetween(com.zentaria.util.interfaces.ValueSource value, com.zentaria.util.interfaces.ValueSource property, boolean enableIfAtOrAbove) {
        // With no condition the Optional is empty and the answer is false. Otherwise filter keeps
        // the matcher only if its matches returns true for these three arguments, passed in the
        // same order.
        return this.conditional.filter(o -> o.matches(value, property, enableIfAtOrAbove)).isPresent();
    }

    /** Returns true when a condition is present. */
    @Override
    public boolean isChecked() {
        return this.conditional.isPresent();
    }

    @Override
    public <T> Optional<T> findOptionalValue(String key, T defaultValue, com.zentaria.util.interfaces.ValueSource propertyOwner, com.zentaria.util.interfaces.ValueSource dependencyOwner) {
        // Returns an empty Optional when no condition is set, even though a default value was
        // passed. It is also empty when resolve returns null, because Optional.map turns null
        // into empty.
        return this.conditional.map(c -> c.resolve(key, defaultValue, propertyOwner, dependencyOwner));
    }

    @Override
    public AnnotationBuilder markAutoSize() {
        this.autoSize = true;
        return this;
    }

    @Override
    public boolean isAutoSize() {
        return this.autoSize;
    }

    @Override
    public AnnotationBuilder markHidden() {
        this.hidden = true;
        return this;
    }

    @Override
    public boolean isHidden() {
        return this.hidden;
    }

    public PropAnnotationBuilder markRequired() {
        this.required = true;
        return this;
    }

    @Override
    public boolean isRequired() {
        return this.required;
    }

    public PropAnnotationBuilder markTitleShown() {
        this.titleShown = true;
        return this;
    }

    @Override
    public boolean isTitleShown() {
        return this.titleShown;
    }

    public PropAnnotationBuilder setFixed(boolean flag) {
        this.fixed = flag;
        return this;
    }

    @Override
    public boolean isFixed() {
        return this.fixed;
    }

    @Override
    public AnnotationBuilder withTableValues(String[][] values) {
        this.tableValues = values;
        return this;
    }

    /** Returns a copy of the value grid. */
    @Override
    public String[][] getTableValues() {
        // clone copies only the outer array, so the returned rows are the builder's own row
        // arrays, and writing a cell through them changes what getCellText returns.
        return this.tableValues.clone();
    }

    public PropAnnotationBuilder setHelpText(String helpText) {
        this.helpText = helpText;
        return this;
    }

    public String getHelpText() {
        return this.helpText;
    }

    public PropAnnotationBuilder markNotFlagged() {
        this.flagged = false;
        return this;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    @Override
    public PropAnnotationInfo.EditFieldInfo getEditFieldInfo2() {
        // Reads throw as well as writes, so even a caller that only wants to check whether a value
        // exists must ask the parent annotation for these settings.
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public AnnotationBuilder withEditFieldInfo(PropAnnotationInfo.EditFieldInfo info) {
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public PropAnnotationInfo.EditFieldInfo getEditFieldInfo() {
        throw new RuntimeException("Annotation stored in parent");
    }

    /** Returns the file browse info, or null. */
    @Override
    public PropAnnotationInfo.FileBrowseInfo getBrowseInfo() {
        // Reads the slot that withColorInfo and the browse setters write, and creates nothing.
        return this.fileBrowseInfo;
    }

    @Override
    public PropAnnotationInfo.FileBrowseInfo getBrowseInfo2() {
        return this.fileBrowseInfo;
    }

    /** Returns the list info, or null. */
    @Override
    public PropAnnotationInfo.WidgetOptions getListInfo() {
        return this.listInfo;
    }

    @Override
    public PropAnnotationInfo.WidgetOptions getListInfo2() {
        return this.listInfo;
    }

    @Override
    public PropAnnotationInfo.DescribedOption getDialogInfo() {
        return this.dialogInfo;
    }

    public PropAnnotationBuilder markDialog() {
        // markDialog, withDialogInfoText and withDialogDivider each build a new DialogInfo and
        // replace whatever withDialogInfo or withDialogInfoAlt stored, and the reverse holds too;
        // the last call wins.
        this.dialogInfo = new PropAnnotationInfo.DialogInfo();
        return this;
    }

    public PropAnnotationBuilder withDialogInfoText(String widgetsInfoText) {
        this.dialogInfo = new PropAnnotationInfo.DialogInfo(widgetsInfoText);
        return this;
    }

    public PropAnnotationBuilder withDialogDivider(PropAnnotationInfo.HeaderInfo panelInfo) {
        this.dialogInfo = new PropAnnotationInfo.DialogInfo(panelInfo);
        return this;
    }

    @Override
    public AnnotationBuilder withDialogInfo(PropAnnotationInfo.DescribedOption info) {
        this.dialogInfo = info;
        return this;
    }

    public PropAnnotationBuilder withColorInfo(PropAnnotationInfo.FileBrowseInfo browseInfo) {
        // Replaces the whole browse info, discarding the title, mode and filter set earlier by
        // withBrowseFilter or withBrowseDialog.
        this.fileBrowseInfo = browseInfo;
        return this;
    }

    /**
     * Sets up the file browse info, or updates the existing one.
     *
     * @param title  Title of the browsing UI
     * @param mode   Broad purpose of the browsing UI
     * @param filter Accepted file types.
     */
    public PropAnnotationBuilder withBrowseFilter(String title, PropAnnotationInfo.BrowseOperation mode, FlFileTypes.Type[] filter) {
        // The choice between this method and withBrowseDialog matters only when no browse info
        // exists yet. withBrowseDialog then passes an extra true to the constructor. The update
        // branches of both methods set only operation, title and types, so the constructor flag
        // stays as it was first built.
        if (this.fileBrowseInfo == null) {
            this.fileBrowseInfo = new PropAnnotationInfo.FileBrowseInfo(title, mode, filter);
        } else {
            this.fileBrowseInfo.setOperation(mode);
            this.fileBrowseInfo.setTitle(title);
            this.fileBrowseInfo.setTypes(filter);
        }
        return this;
    }

    public PropAnnotationBuilder withBrowseDialog(String title, PropAnnotationInfo.BrowseOperation mode, FlFileTypes.Type[] filter) {
        if (this.fileBrowseInfo == null) {
            // The extra true takes effect only on creation. If withBrowseFilter or withColorInfo
            // ran first, the existing instance is updated and keeps the flag it was built with.
            this.fileBrowseInfo = new PropAnnotationInfo.FileBrowseInfo(title, mode, filter, true);
        } else {
            this.fileBrowseInfo.setOperation(mode);
            this.fileBrowseInfo.setTitle(title);
            this.fileBrowseInfo.setTypes(filter);
        }
        return this;
    }

    @Override
    public PropAnnotationInfo.FileBrowseInfo getColorInfo() {
        return this.fileBrowseInfo;
    }

    /** Single-value shorthand for {@link #withOptions(String...)}; null clears. @return this */
    public PropAnnotationBuilder withOption(String value) {
        // Example: withOption("x") makes getTextAt(0) return "x" and getTextAt(1) return null;
        // withOption(null) makes every index return null.
        if (value == null) {
            this.valueList = null;
        } else {
            this.valueList = new String[]{value};
        }
        return this;
    }

    @Override
    public AnnotationBuilder withOptions(String ... values) {
        // Stores the array itself. If the caller passed an explicit array and changes it later,
        // getTextAt and getOptionNames see the change.
        this.valueList = values;
        return this;
    }

    @Override
    public String getTextAt(int index) {
        // Only the upper bound is checked, and with no options every index gives null. Example:
        // with options {"a","b"}, index 1 gives "b" and index 2 gives null.
        if (this.valueList != null && index < this.valueList.length) {
            return this.valueList[index];
        }
        return null;
    }

    @Override
    public AnnotationBuilder withOptionMatrix(String[] ... values) {
        // Both branches store the argument, so the net effect is a plain assignment: null clears
        // the matrix and any other array is kept without copying.
        if (values != null) {
            this.valueMatrix = values;
        } else {
            this.valueMatrix = null;
        }
        return this;
    }

    @Override
    public String[] getRowAt(int i) {
        // Same bound rule as getTextAt. Example: with rows {{"a"},{"b","c"}}, getRowAt(1) returns
        // the array {"b","c"} itself and getRowAt(2) returns null.
        if (this.valueMatrix != null && i < this.valueMatrix.length) {
            return this.valueMatrix[i];
        }
        return null;
    }

    /** Returns the unit string (null if not set). */
    public String getUnitText() {
        return this.unitText;
    }

    public AnnotationBuilder withUnitText(String unitText) {
        this.unitText = unitText;
        return this;
    }

    public PropAnnotationBuilder markGrouped() {
        this.grouped = true;
        return this;
    }

    @Override
    public boolean isGrouped() {
        return this.grouped;
    }

    public PropAnnotationBuilder markStacked() {
        this.stacked = true;
        return this;
    }

    @Override
    public boolean isStacked() {
        return this.stacked;
    }

    public PropAnnotationBuilder markWrapped() {
        this.wrapped = true;
        return this;
    }

    @Override
    public boolean isWrapped() {
        return this.wrapped;
    }

    public PropAnnotationBuilder markSpanned() {
        this.spanned = true;
        return this;
    }

    @Override
    public boolean isSpanned() {
        return this.spanned;
    }

    /** Stores the given decoration in the slot that matches its kind. */
    public AnnotationBuilder withDecoration(PropAnnotationInfo.Decoration context) {
        // The three checks are independent rather than else-if, so an object that is several of
        // these kinds fills each matching slot. A decoration of none of these kinds is ignored and
        // the builder is returned unchanged.
        if (context instanceof PropAnnotationInfo.HeaderInfo) {
            this.withDividerInfo((PropAnnotationInfo.HeaderInfo)context);
        }
        if (context instanceof PropAnnotationInfo.LocalizedStringOption) {
            this.withTabInfo((PropAnnotationInfo.LocalizedStringOption)context);
        }
        if (context instanceof PropAnnotationInfo.SpacingInfo) {
            this.withSpacingInfo((PropAnnotationInfo.SpacingInfo)context);
        }
        return this;
    }

    public boolean hasDividerInfo() {
        if (this.dividerInfo != null) {
            return true;
        }
        return false;
    }

    /** Returns the optional divider marker, or null. */
    @Override
    public PropAnnotationInfo.HeaderInfo getDividerInfo() {
        return this.dividerInfo;
    }

    @Override
    public AnnotationBuilder withDividerInfo(PropAnnotationInfo.HeaderInfo info) {
        this.dividerInfo = info;
        return this;
    }

    /** Returns the tree info, or the shared default when none is set. */
    @Override
    public PropAnnotationInfo.DynamicLabelInfo getTreeInfo() {
        // The shared default is returned itself rather than a copy, so every call without tree
        // info hands out the same instance.
        return this.treeInfo != null ? this.treeInfo : PropAnnotationInfo.DEFAULT_TREE_INFO;
    }

    @Override
    public AnnotationBuilder withTreeInfo(PropAnnotationInfo.DynamicLabelInfo info) {
        this.treeInfo = info;
        return this;
    }

    public boolean hasTabInfo() {
        if (this.tabInfo != null) {
            return true;
        }
        return false;
    }

    @Override
    public PropAnnotationInfo.LocalizedStringOption getTabInfo() {
        return this.tabInfo;
    }

    @Override
    public PropAnnotationInfo.SymbolProvider getIconInfo() {
        return this.iconInfo;
    }

    @Override
    public AnnotationBuilder withTabInfo(PropAnnotationInfo.LocalizedStringOption info) {
        this.tabInfo = info;
        return this;
    }

    public boolean hasSpacingInfo() {
        if (this.spacingInfo != null) {
            return true;
        }
        return false;
    }

    public PropAnnotationInfo.SpacingInfo getSpacingInfo() {
        return this.spacingInfo;
    }

    @Override
    public AnnotationBuilder withSpacingInfo(PropAnnotationInfo.SpacingInfo info) {
        this.spacingInfo = info;
        return this;
    }

    public PropAnnotationBuilder withTabInfoAlt(PropAnnotationInfo.LocalizedStringOption info) {
        this.tabInfo = info;
        return this;
    }

    @Override
    public AnnotationBuilder withIconInfo(PropAnnotationInfo.SymbolProvider info) {
        this.iconInfo = info;
        return this;
    }

    public PropAnnotationBuilder withPrefix(String primaryLink) {
        this.primaryLink = new PropAnnotationInfo.NameHolder(primaryLink);
        return this;
    }

    @Override
    public String getPrefix() {
        // Unwraps the name stored by withPrefix; withPrefix(null) stores a holder whose name is
        // null, so this also returns null then.
        return this.primaryLink != null ? this.primaryLink.name : null;
    }

    /**
     * Links the property to a boolean property that switches it on and off,
     * optionally registering a side effect initialized with the boolean's "on" value.
     */
    public PropAnnotationBuilder bindBoolean(Property prop, BooleanProp booleanProp, PropertyBinding enableWithDefault) {
        ((PropAnnotationBuilder)((PropAnnotationDelegate)prop.annotate()).writableDelegate()).secondaryLink = new PropAnnotationInfo.NameHolder(booleanProp.getName());
        // The line above sets the suffix on prop's own builder, reached by casting its annotation
        // delegate, not on this builder, which the method returns unchanged. The boolean property
        // is then marked through its own annotation.
        booleanProp.annotate().markEnabledOther();
        booleanProp.annotate().markExpandable();
        if (enableWithDefault != null) {
            // Only when a binding is given: init receives the boolean property's name and the name
            // of its on constant, and the binding is then added as a side effect of prop, not of
            // the boolean property.
            enableWithDefault.init(booleanProp.getName(), BooleanProp.OnOff.on.name());
            prop.addSideEffect(enableWithDefault);
        }
        return this;
    }

    @Override
    public String getSuffix() {
        return this.secondaryLink != null ? this.secondaryLink.name : null;
    }

    @Override
    public String getCaption() {
        return this.caption;
    }

    @Override
    public AnnotationBuilder withCaption(String text) {
        this.caption = text;
        return this;
    }

    @Override
    public AnnotationBuilder withAssociatedButtonInfo(PropAnnotationInfo.AssociatedButtonInfo info) {
        this.associatedButton = info;
        return this;
    }

    @Override
    public PropAnnotationInfo.AssociatedButtonInfo getAssociatedButtonInfo() {
        return this.associatedButton;
    }

    @Override
    public AnnotationBuilder withAlternateInfo(PropAnnotationInfo.PropertyAccessPolicy info) {
        this.alternateInfo = info;
        return this;
    }

    @Override
    public PropAnnotationInfo.PropertyAccessPolicy getAlternateInfo() {
        return this.alternateInfo;
    }

    @Override
    public AnnotationBuilder withSectionInfo(PropAnnotationInfo.PropertyHandler handler) {
        this.sectionInfo = handler;
        return this;
    }

    @Override
    public PropAnnotationInfo.PropertyHandler getSectionInfo() {
        return this.sectionInfo;
    }

    @Override
    public AnnotationBuilder withObjectKey(Object key, String value) {
        // Delegates with enable set to true, so entries added this way are always enabled.
        return this.withObjectKeyFlag(key, value, true);
    }

    @Override
    public AnnotationBuilder withObjectKeyFlag(Object key, String strEquiv, boolean enable) {
        if (this.collectionInfo == null) {
            // Created on first use, so getItemInfos can tell "never added" from an empty list only
            // through this null.
            this.collectionInfo = new ArrayList<>();
        }
        this.collectionInfo.add(new PropAnnotationInfo.LabelledValue(key, strEquiv, enable));
        return this;
    }

    @Override
    public Collection<PropAnnotationInfo.LabelledValue> getItemInfos() {
        if (this.collectionInfo == null) {
            // With nothing added, a fresh empty list is wrapped each time. Otherwise the view is
            // live, so entries added later through withObjectKey show up in a collection returned
            // earlier, though callers cannot change it.
            return Collections.unmodifiableCollection(new ArrayList<>());
        }
        return Collections.unmodifiableCollection(this.collectionInfo);
    }

    @Override
    public int getMaxLength() {
        return this.maxLength;
    }

    /** Accepts only 1 or 2. */
    @Override
    public void setMaxLength(int type) {
        // Example: setMaxLength(2) stores 2, while setMaxLength(0) throws IllegalArgumentException
        // and keeps the previous value, because the check runs before the store.
        if (type != 1 && type != 2) {
            throw new IllegalArgumentException();
        }
        this.maxLength = type;
    }

    public String[] getDescriptions() {
        return this.descriptions;
    }

    public PropAnnotationBuilder withDescription(String ... descriptions) {
        this.descriptions = descriptions;
        return this;
    }

    public Object getAssociatedObject() {
        return this.associatedObject;
    }

    public PropAnnotationBuilder withAssociatedObject(Object associatedObject) {
        this.associatedObject = associatedObject;
        return this;
    }

    /** Attaches a disabler; cannot be combined with a button disabler. */
    public PropAnnotationBuilder withDisabler(PropAnnotationInfo.DisabledPredicate disabler) {
        // Checked before storing, so a refused call changes nothing. Passing null is allowed and
        // leaves no disabler, which lets a later withButtonDisabler succeed.
        if (this.hasButtonDisabler()) {
            throw new RuntimeException("Cannot mix disablers and button disablers");
        }
        this.disabledInfo = disabler;
        return this;
    }

    public boolean hasDisabler() {
        if (this.disabledInfo != null) {
            return true;
        }
        return false;
    }

    /** Returns whether the property is disabled. */
    public boolean isDisabled() {
        // Without a disabler the property counts as not disabled. The predicate is asked on every
        // call and its answer is not cached.
        if (this.disabledInfo != null && this.disabledInfo.isDisabled()) {
            return true;
        }
        return false;
    }

    /** Attaches a button disabler which tells whether a button is disabled at an index. */
    public PropAnnotationBuilder withButtonDisabler(PropAnnotationInfo.ButtonDisablerInfo disabler) {
        // Mirror of the check in withDisabler; passing null here is allowed too and leaves no
        // button disabler.
        if (this.hasDisabler()) {
            throw new RuntimeException("Cannot mix disablers and button disablers");
        }
        this.disablerInfo = disabler;
        return this;
    }

    public PropAnnotationInfo.ButtonDisablerInfo getButtonDisabler() {
        return this.disablerInfo;
    }

    public boolean hasButtonDisabler() {
        if (this.disablerInfo != null) {
            return true;
        }
        return false;
    }

    /** Returns whether the given button index is disabled in the given category. */
    public boolean isButtonDisabled(int index, PropAnnotationInfo.ButtonDisablerInfo.ButtonCategory category) {
        // Without a button disabler every index in every category counts as enabled; the disabler
        // is asked on each call.
        if (this.disablerInfo != null && this.disablerInfo.isDisabled(index, category)) {
            return true;
        }
        return false;
    }

    public boolean hasScaleInfo() {
        if (this.scaleInfo != null) {
            return true;
        }
        return false;
    }

    public PropAnnotationBuilder withScaleInfo(PropAnnotationInfo.ValueSupplier info) {
        this.scaleInfo = info;
        return this;
    }

    /** Returns the scaling metadata, or null if none was assigned. */
    @Override
    public PropAnnotationInfo.ValueSupplier getScaleInfo() {
        return this.scaleInfo;
    }

    @Override
    public AnnotationBuilder setIndented(boolean indented) {
        this.indented = indented;
        return this;
    }

    @Override
    public boolean isIndented() {
        return this.indented;
    }

    @Override
    public AnnotationBuilder withHint(String hint) {
        this.hint = hint;
        return this;
    }

    public AnnotationBuilder withTitle(PropAnnotationInfo.StringSupplier info) {
        this.titleProvider = info;
        return this;
    }

    public AnnotationBuilder withTooltip(PropAnnotationInfo.CellTextFormatter info) {
        this.tooltipProvider = info;
        return this;
    }

    /** Returns the title provider's text if set, else the plain hint. */
    @Override
    public String getHint() {
        // A title provider set with withTitle(StringSupplier) hides any hint from withHint, even
        // one set later. withTitle(String) does not, since it writes the separate title field.
        if (this.titleProvider != null) {
            return this.titleProvider.get();
        }
        return this.hint;
    }

    public boolean hasTitle() {
        if (this.titleProvider != null) {
            return true;
        }
        return false;
    }

    public String getTooltipInfo(int col, int row) {
        if (this.tooltipProvider != null) {
            // The parameters arrive as (col, row) but the formatter is called as format(row, col).
            // A tooltip from withTooltip(String) ignores both and returns the same text for every
            // cell.
            return this.tooltipProvider.format(row, col);
        }
        return null;
    }

    @Override
    public AnnotationBuilder withSpacerInfo(PropAnnotationInfo.LabelledIcon info) {
        this.spacerInfo = info;
        return this;
    }

    public boolean hasSpacerInfo() {
        if (this.spacerInfo != null) {
            return true;
        }
        return false;
    }

    @Override
    public PropAnnotationInfo.LabelledIcon getSpacerInfo() {
        return this.spacerInfo;
    }

    @Override
    public AnnotationBuilder withSpanInfo(PropAnnotationInfo.DisabledPredicate info) {
        this.spanInfo = info;
        return this;
    }

    public boolean hasSpanInfo() {
        if (this.spanInfo != null) {
            return true;
        }
        return false;
    }

    /** Returns the horizontal spanning info (or null for none). */
    public PropAnnotationInfo.DisabledPredicate getSpanInfo() {
        return this.spanInfo;
    }

    public AnnotationBuilder withFlagInfo(PropAnnotationInfo.FlagSupplier info) {
        this.flagProvider = info;
        return this;
    }

    /** Returns the provider's value, true when no provider is set. */
    @Override
    public boolean isCollapsible() {
        if (this.flagProvider != null) {
            // The supplier is asked on every call, so the answer can change over time without any
            // further builder call.
            return this.flagProvider.get();
        }
        return true;
    }

    public boolean hasFlagInfo() {
        if (this.flagProvider != null) {
            return true;
        }
        return false;
    }

    public AnnotationBuilder withSubtitle(PropAnnotationInfo.StringSupplier info) {
        this.subtitleProvider = info;
        return this;
    }

    /** Returns the subtitle (or null if not set). */
    @Override
    public String getSubtitle() {
        if (this.subtitleProvider != null) {
            return this.subtitleProvider.get();
        }
        return null;
    }

    @Override
    public AnnotationBuilder withSplitInfo(PropAnnotationInfo.FlagSupplier info) {
        this.splitInfo = info;
        return this;
    }

    public PropAnnotationInfo.FlagSupplier getSplitInfo() {
        return this.splitInfo;
    }

    @Override
    public AnnotationBuilder withListBoxType(PropAnnotationInfo.ListBoxType boxType) {
        this.listBoxType = boxType;
        return this;
    }

    @Override
    public AnnotationBuilder withListBoxLayout(PropAnnotationInfo.ListBoxType boxType, PropAnnotationInfo.ActivePredicate info) {
        this.listBoxType = boxType;
        // Unlike withListBoxType, this also replaces the layout mode; passing null for it brings
        // back the always-true fallback in getLayoutMode.
        this.layoutMode = info;
        return this;
    }

    /** Returns the list box type. */
    @Override
    public PropAnnotationInfo.ListBoxType getListBoxType() {
        return this.listBoxType;
    }

    /** Returns the layout mode, or one that always answers true. */
    @Override
    public PropAnnotationInfo.ActivePredicate getLayoutMode() {
        // The fallback lambda is created on each call, so two calls without a layout mode return
        // distinct objects that both answer true.
        return this.layoutMode != null ? this.layoutMode : () -> true;
    }

    @Override
    public AnnotationBuilder markPlaceholder() {
        this.placeholder = true;
        return this;
    }

    @Override
    public boolean isPlaceholder() {
        return this.placeholder;
    }

    @Override
    public com.zentaria.util.classes.ModelObjectRef getPropertyContext() {
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public AnnotationBuilder withPropertyContext(com.zentaria.util.classes.ModelObjectRef gfxInfo) {
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public com.zentaria.util.classes.ModelObjectRef getPropertyContext2() {
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public AnnotationBuilder markBold() {
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public AnnotationBuilder markItalic() {
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public AnnotationBuilder markEnabledOther() {
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public AnnotationBuilder withWidgetType(IAnnotation.WidgetType type) {
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public IAnnotation.WidgetType getWidgetType() {
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public boolean isAllowed(boolean wasEnabled) {
        // isAllowed and isVisibleOther are queries, yet they throw like the setters above, so they
        // cannot serve as checks on this builder.
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public boolean isVisibleOther() {
        throw new RuntimeException("Annotation stored in parent");
    }

    @Override
    public AnnotationBuilder markResizable() {
        this.resizable = true;
        return this;
    }

    @Override
    public boolean isResizable() {
        return this.resizable;
    }

    @Override
    public AnnotationBuilder markScrollable() {
        this.scrollable = true;
        return this;
    }

    @Override
    public boolean isScrollable() {
        return this.scrollable;
    }

    @Override
    public AnnotationBuilder markSearchable() {
        this.searchable = true;
        return this;
    }

    @Override
    public boolean isSearchable() {
        return this.searchable;
    }

    public AnnotationBuilder markSortable() {
        this.sortable = true;
        return this;
    }

    @Override
    public boolean isSortable() {
        return this.sortable;
    }

    public AnnotationBuilder markCollapsed() {
        this.collapsed = true;
        return this;
    }

    public boolean isCollapsed() {
        return this.collapsed;
    }

    @Override
    public IAnnotation.DefaultType getDefaultType() {
        return this.defaultType;
    }

    @Override
    public AnnotationBuilder withDefaultType(IAnnotation.DefaultType type) {
        this.defaultType = type;
        return this;
    }

    @Override
    public AnnotationBuilder setClosable(boolean isClosable) {
        this.closable = isClosable;
        return this;
    }

    @Override
    public boolean isClosable() {
        return this.closable;
    }

    @Override
    public AnnotationBuilder setMovable(boolean isMovable) {
        this.movable = isMovable;
        return this;
    }

    @Override
    public boolean isMovable() {
        return this.movable;
    }

    @Override
    public PropAnnotationInfo.StretchInfo getStretchInfo() {
        return this.stretchInfo;
    }

    @Override
    public AnnotationBuilder withStretchInfo(PropAnnotationInfo.StretchInfo info) {
        this.stretchInfo = info;
        return this;
    }

    @Override
    public AnnotationBuilder markInteractive() {
        this.interactive = true;
        return this;
    }

    @Override
    public boolean isInteractive() {
        return this.interactive;
    }

    public AnnotationBuilder withHelpLines(String[] helpLines) {
        // Stores the caller's array without copying, and getHelpLines returns that same array.
        this.helpLines = helpLines;
        return this;
    }

    @Override
    public String[] getHelpLines() {
        return this.helpLines;
    }

    public PropAnnotationInfo.TextInfo getTextInfo() {
        return this.textInfo;
    }

    @Override
    public AnnotationBuilder withTextInfo(PropAnnotationInfo.TextInfo info) {
        this.textInfo = info;
        return this;
    }

    @Override
    public AnnotationBuilder withSeparatorInfo(PropAnnotationInfo.KeyIndexMap info) {
        this.separatorInfo = info;
        return this;
    }

    @Override
    public PropAnnotationInfo.KeyIndexMap getSeparatorInfo() {
        return this.separatorInfo;
    }

    public AnnotationBuilder withDescriptionText(String suffix) {
        this.descriptionText = suffix;
        return this;
    }

    @Override
    public String getDescriptionText() {
        return this.descriptionText;
    }

    @Override
    public AnnotationBuilder withMethodSpec(com.zentaria.util.methods.ParamSpec spec) {
        this.methodSpec = spec;
        return this;
    }

    @Override
    public com.zentaria.util.methods.ParamSpec getMethodSpec() {
        return this.methodSpec;
    }

    public AnnotationBuilder setInteractiveFlag(boolean isInteractive) {
        this.interactiveFlag = isInteractive;
        return this;
    }

    public boolean isInteractiveFlag() {
        return this.interactiveFlag;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setTitle(String title) {
        // Not chainable, unlike most setters; it writes the same field as withTitle(String), so
        // the later of the two calls wins.
        this.title = title;
    }

    @Override
    public AnnotationBuilder markModal() {
        this.modal = true;
        return this;
    }

    @Override
    public boolean isModal() {
        return this.modal;
    }

    public AnnotationBuilder setFullscreen(boolean fullscreen) {
        // The argument is boxed on store, so once this has been called getFullscreen never returns
        // null again through this class.
        this.fullscreen = fullscreen;
        return this;
    }

    /** Returns null when never set. */
    public Boolean getFullscreen() {
        return this.fullscreen;
    }

    @Override
    public AnnotationBuilder markFilled() {
        this.filled = true;
        return this;
    }

    @Override
    public boolean isFilled() {
        return this.filled;
    }

    @Override
    public AnnotationBuilder markStrict() {
        this.strict = true;
        return this;
    }

    @Override
    public boolean isStrict() {
        return this.strict;
    }

    public AnnotationBuilder markExcluded() {
        this.excluded = true;
        return this;
    }

    public boolean isExcluded() {
        return this.excluded;
    }

    @Override
    public AnnotationBuilder withDependencyType(IAnnotation.DependencyType type) {
        this.dependencyType = type;
        return this;
    }

    @Override
    public IAnnotation.DependencyType getDependencyType() {
        return this.dependencyType;
    }

    @Override
    public PropAnnotationInfo.ToleranceInfo getValidationInfo() {
        return this.validationInfo;
    }

    @Override
    public AnnotationBuilder withValidationInfo(PropAnnotationInfo.ToleranceInfo info) {
        this.validationInfo = info;
        return this;
    }

    @Override
    public boolean isBlocking() {
        return this.blocking;
    }

    public AnnotationBuilder setBlocking(boolean enabled) {
        this.blocking = enabled;
        return this;
    }

    @Override
    public PropAnnotationInfo.CellTextFormatter getSizeInfo() {
        return this.sizeInfo;
    }

    @Override
    public AnnotationBuilder withSizeInfo(PropAnnotationInfo.CellTextFormatter info) {
        this.sizeInfo = info;
        return this;
    }

    @Override
    public boolean isAnchored() {
        return this.anchored;
    }

    @Override
    public AnnotationBuilder markAnchored() {
        this.anchored = true;
        return this;
    }

    @Override
    public PropAnnotationInfo.TextSupplier getSelectionInfo() {
        return this.selectionInfo;
    }

    @Override
    public AnnotationBuilder withSelectionInfo(PropAnnotationInfo.TextSupplier info) {
        this.selectionInfo = info;
        return this;
    }

    @Override
    public List<com.zentaria.util.classes.Pair<String, String>> getPairsFor(String name) {
        if (this.defaultProvider == null) {
            // With no provider an immutable empty list comes back, never null; otherwise the
            // provider's list is returned as it is.
            return Collections.emptyList();
        }
        return this.defaultProvider.getDefaultPropValuePairs(name);
    }

    @Override
    public void withInfo(PropAnnotationInfo.DefaultPropertyProvider provider) {
        // Returns nothing, so it cannot be chained; a second call replaces the provider.
        this.defaultProvider = provider;
    }

    @Override
    public AnnotationBuilder withContextMenuItem(ActionContextMenuInfo.ContextMenuAction additionalContextMenuItem) {
        // A null item is ignored. The list is created on the first non-null item, and items are
        // appended, so the same action added twice appears twice.
        if (additionalContextMenuItem != null) {
            if (this.contextMenuItems == null) {
                this.contextMenuItems = new ArrayList<>();
            }
            this.contextMenuItems.add(additionalContextMenuItem);
        }
        return this;
    }

    /** Replaces the context-menu additions; null leaves them unchanged. */
    @Override
    public AnnotationBuilder withContextMenuItems(Collection<ActionContextMenuInfo.ContextMenuAction> additionalContextMenuItems) {
        if (additionalContextMenuItems != null) {
            // Copies the collection into a fresh list, dropping items added earlier by
            // withContextMenuItem. Later changes to the passed collection do not reach the
            // builder.
            this.contextMenuItems = new ArrayList<>();
            this.contextMenuItems.addAll(additionalContextMenuItems);
        }
        return this;
    }

    public List<ActionContextMenuInfo.ContextMenuAction> getContextMenuItems() {
        // Returns the live list, or null when no item was ever added.
        return this.contextMenuItems;
    }

    public AnnotationBuilder setAtFront(boolean atFront) {
        this.atFront = atFront;
        return this;
    }

    public boolean isAtFront() {
        return this.atFront;
    }

    public AnnotationBuilder setTitle2(String string) {
        this.title2 = string;
        return this;
    }

    public String getTitle2() {
        return this.title2;
    }

    @Override
    public AnnotationBuilder markDocked() {
        this.docked = true;
        return this;
    }

    @Override
    public boolean isDocked() {
        return this.docked;
    }

    @Override
    public AnnotationBuilder markFloating() {
        this.floating = true;
        return this;
    }

    @Override
    public boolean isFloating() {
        return this.floating;
    }

    /** Sets per-column flags; also marks the property as floating. */
    @Override
    public AnnotationBuilder withFlags(boolean[] marks) {
        // Setting flags always turns floating on, and a later setFloating(false) turns it off
        // again while keeping the flags. The array is stored, not copied.
        this.flags = marks;
        this.floating = true;
        return this;
    }

    public boolean isFlagSet(int col) {
        // Example: with flags {true, false}, column 0 gives true, column 1 false and column 5
        // false; with no flags every column gives false.
        if (this.flags == null || this.flags.length <= col) {
            return false;
        }
        return this.flags[col];
    }

    @Override
    public PropAnnotationInfo.StretchType getStretchType() {
        return this.stretchType;
    }

    @Override
    public AnnotationBuilder withStretchType(PropAnnotationInfo.StretchType type) {
        this.stretchType = type;
        return this;
    }

    @Override
    public AnnotationBuilder withLabelText(String text) {
        this.labelText = text;
        return this;
    }

    /** Sets an empty label, so none is shown. */
    @Override
    public AnnotationBuilder clearLabel() {
        // An empty string here is distinct from null, which getLabelText returns when neither this
        // nor withLabelText was called.
        this.labelText = "";
        return this;
    }

    @Override
    public String getLabelText() {
        return this.labelText;
    }

    @Override
    public AnnotationBuilder withValue(Object value) {
        this.rawDefault = value;
        return this;
    }

    @Override
    public Object getRawDefault() {
        return this.rawDefault;
    }

    /** Returns the value set by withValue when it is a Boolean, else null. */
    @Override
    public Boolean getBooleanDefault() {
        // Example: withValue(Boolean.TRUE) makes this return TRUE, while withValue("true") makes
        // it return null, since a String is not a Boolean.
        return this.rawDefault instanceof Boolean ? (Boolean) this.rawDefault : null;
    }

    @Override
    public AnnotationBuilder withButtonInfo(PropAnnotationInfo.SelectionModel info) {
        this.buttonInfo = info;
        return this;
    }

    @Override
    public PropAnnotationInfo.SelectionModel getButtonInfo() {
        return this.buttonInfo;
    }

    /** Returns the cell of the table values, or null outside them. */
    @Override
    public String getCellText(int row, int col) {
        // Rows may differ in length or be null. Example: with values {{"a","b"},{"c"}},
        // getCellText(1,0) returns "c", while getCellText(1,1) and getCellText(-1,0) return null.
        if (this.tableValues == null || row < 0 || row >= this.tableValues.length
            || this.tableValues[row] == null || col < 0 || col >= this.tableValues[row].length) {
            return null;
        }
        return this.tableValues[row][col];
    }

    @Override
    public PropAnnotationInfo.ValueMatcher getConstraintInfo() {
        // Null when no condition is set; otherwise the matcher from markChecked or
        // withConstraintInfo.
        return this.conditional.orElse(null);
    }

    @Override
    public String getFooter() {
        // Null when neither withFooter nor withPromptSelection has created the selection info;
        // otherwise whatever footer that object holds.
        return this.promptInfo != null ? this.promptInfo.getFooter() : null;
    }

    @Override
    public String[] getOptionNames() {
        return this.valueList;
    }

    /** Writes the same options as withOptions. */
    @Override
    public AnnotationBuilder withAlternateOptions(String ... values) {
        return this.withOptions(values);
    }

    @Override
    public AnnotationBuilder withOrientationInfo(PropAnnotationInfo.ThemedColorProvider info) {
        this.orientationInfo = info;
        return this;
    }

    @Override
    public PropAnnotationInfo.ThemedColorProvider getOrientationInfo() {
        return this.orientationInfo;
    }

    @Override
    public AnnotationBuilder withPaddingInfo(PropAnnotationInfo.ComboBoxItemsMapper info) {
        this.paddingInfo = info;
        return this;
    }

    @Override
    public PropAnnotationInfo.ComboBoxItemsMapper getPaddingInfo() {
        return this.paddingInfo;
    }

    @Override
    public AnnotationBuilder withRangeInfo(PropAnnotationInfo.IndexedDisabledPredicate info) {
        this.rangeLimits = info;
        return this;
    }

    @Override
    public PropAnnotationInfo.IndexedDisabledPredicate getRangeLimits() {
        return this.rangeLimits;
    }

    @Override
    public AnnotationBuilder withShowTypeHandler(PropAnnotationInfo.ShowTypeHandler handler) {
        this.showTypeHandler = handler;
        return this;
    }

    @Override
    public PropAnnotationInfo.ShowTypeHandler getShowTypeHandler() {
        return this.showTypeHandler;
    }

    @Override
    public AnnotationBuilder withTooltipInfo(PropAnnotationInfo.MessageTranslator info) {
        this.tooltipInfo = info;
        return this;
    }

    /** Never null: without tooltip info no text is replaced and no error is kept. */
    @Override
    public PropAnnotationInfo.MessageTranslator getTooltipInfo() {
        return this.tooltipInfo != null ? this.tooltipInfo : PropAnnotationInfo.NO_TRANSLATION;
    }

    @Override
    public AnnotationBuilder withSelectionHandler(PropAnnotationInfo.SelectionInfo.SelectionHandler handler) {
        this.selectionHandler = handler;
        return this;
    }

    @Override
    public AnnotationBuilder withDisabledReason(PropAnnotationInfo.StringSupplier reason) {
        this.disabledReason = reason;
        return this;
    }

    @Override
    public AnnotationBuilder withDialogInfoAlt(PropAnnotationInfo.DescribedOption info) {
        this.dialogInfo = info;
        return this;
    }

    @Override
    public AnnotationBuilder withAnnotationInfo(PropAnnotationInfo.BaseOption info) {
        // Stored under BaseOption.class, so getAnnotationOf(BaseOption.class) returns it, and a
        // second call replaces the first.
        return this.withAnnotation(PropAnnotationInfo.BaseOption.class, info);
    }

    @Override
    public AnnotationBuilder withSuffix(String suffix) {
        // The same slot that bindBoolean writes on a target builder, so a later withSuffix on that
        // builder replaces the boolean link's name.
        this.secondaryLink = new PropAnnotationInfo.NameHolder(suffix);
        return this;
    }

    /** Writes the same suffix as withSuffix. */
    @Override
    public AnnotationBuilder withSuffixAlt(String suffix) {
        return this.withSuffix(suffix);
    }

    @Override
    public AnnotationBuilder withSubtitle(String subtitle) {
        // The string is captured once; getSubtitle returns it unchanged, and this replaces any
        // supplier from withSubtitle(StringSupplier).
        this.subtitleProvider = () -> subtitle;
        return this;
    }

    @Override
    public AnnotationBuilder withTitle(String title) {
        // Writes the title field, not titleProvider, so getHint still returns the plain hint after
        // this call.
        this.title = title;
        return this;
    }

    @Override
    public AnnotationBuilder withTooltip(String tooltip) {
        // The lambda ignores row and column, so getTooltipInfo returns the same text for every
        // cell, and this replaces any formatter from withTooltip(CellTextFormatter).
        this.tooltipProvider = (row, col) -> tooltip;
        return this;
    }

    @Override
    public AnnotationBuilder markCentered() {
        this.centered = true;
        return this;
    }

    @Override
    public boolean isCentered() {
        return this.centered;
    }

    @Override
    public AnnotationBuilder markDefaultShown() {
        this.defaultShown = true;
        return this;
    }

    @Override
    public boolean isDefaultShown() {
        return this.defaultShown;
    }

    @Override
    public AnnotationBuilder markLinked() {
        this.linked = true;
        return this;
    }

    @Override
    public boolean isLinked() {
        return this.linked;
    }

    @Override
    public AnnotationBuilder markInternal() {
        this.internal = true;
        return this;
    }

    @Override
    public boolean isExported() {
        return !this.internal;
    }

    @Override
    public AnnotationBuilder markAutoCreated() {
        this.autoCreated = true;
        return this;
    }

    @Override
    public boolean isNoCompare() {
        return this.autoCreated;
    }

    @Override
    public AnnotationBuilder markIndented() {
        // Writes the same field as setIndented, so setIndented(false) afterwards undoes it.
        this.indented = true;
        return this;
    }

    @Override
    public AnnotationBuilder markReadOnly() {
        this.readOnly = true;
        return this;
    }

    @Override
    public AnnotationBuilder markVisible() {
        // Undoes markNotVisible; since visible starts true, this matters only after that call.
        this.visible = true;
        return this;
    }

    @Override
    public boolean isDisplayed() {
        return this.visible;
    }

    @Override
    public AnnotationBuilder markCollapsible() {
        // Installs a supplier rather than a flag, so hasFlagInfo becomes true and any supplier
        // from withFlagInfo is replaced.
        this.flagProvider = () -> true;
        return this;
    }

    @Override
    public AnnotationBuilder setDocked(boolean docked) {
        this.docked = docked;
        return this;
    }

    @Override
    public AnnotationBuilder setFloating(boolean floating) {
        this.floating = floating;
        return this;
    }

    @Override
    public AnnotationBuilder setModal(boolean modal) {
        this.modal = modal;
        return this;
    }

    @Override
    public AnnotationBuilder setFixedFlag(boolean fixed) {
        this.fixed = fixed;
        return this;
    }

    /** Editing writes the same flag as markEnabled. */
    @Override
    public boolean isEditable() {
        return this.enabled;
    }

    @Override
    public boolean isWritable() {
        // After setSelectable or markReadOnly this is false, and no method here makes it true
        // again.
        return !this.readOnly;
    }

    @Override
    public boolean isOptional() {
        // isOptional is the inverse of required, and isRequired2 returns the same value as
        // isRequired.
        return !this.required;
    }

    @Override
    public boolean isRequired2() {
        return this.required;
    }

    @Override
    public boolean isIndexAllowed(int index) {
        // Answers true for every index, as isAllowedFor does for every row and sub-property; the
        // arguments are not examined.
        return true;
    }

    @Override
    public boolean isAllowedFor(int row, PropertyDef subProp) {
        return true;
    }

    // No builder call sets the states below; they keep their defaults.

    @Override
    public PropAnnotationInfo.SizeInfo getHelpInfo() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public boolean isBold() {
        return false;
    }

    @Override
    public boolean isItalic() {
        return false;
    }

    @Override
    public boolean isUnderlined() {
        return false;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isMarked() {
        return false;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public boolean isRelative() {
        return false;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public boolean isSeparated() {
        return false;
    }

    @Override
    public Boolean getAutoVectorProps() {
        return null;
    }

    @Override
    public boolean isNoVectorProps() {
        return false;
    }

    @Override
    public Integer getInterpolationOrder() {
        return null;
    }

    @Override
    public PropAnnotationInfo.TableInfo getInterpolationTable() {
        return null;
    }
}
