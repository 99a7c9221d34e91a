/*
 * Declares the write side of a property's annotations: PropertyDef.annotate() hands out an
 * AnnotationBuilder. Nearly every method records one setting and returns an AnnotationBuilder, so
 * calls chain, as in def.annotate().markRequired().withHint(h).withTooltip(t). The read side is
 * PropertyAnnotationView, which PropertyDef.getAnnotations() returns and which declares getters of
 * the same types for many of these settings. A few getters here let a caller inspect a setting
 * while still building. setMaxLength, setTitle and withInfo return void, so a chain has to end at
 * any of them.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.FlFileTypes;
import com.zentaria.util.classes.ModelObjectRef;
import com.zentaria.util.methods.ParamSpec;

import java.util.Collection;

/**
 * Annotation builder with fluent interface that returns an AnnotationBuilder.
 */
public interface AnnotationBuilder extends IAnnotation {
  /**
   * PropertyAnnotationView.getWidgetType returns the same WidgetType, and getWidgetSize pairs with
   * withWidgetSize below in the same way.
   */
  AnnotationBuilder withWidgetType(WidgetType widgetType);

  AnnotationBuilder withWidgetSize(WidgetSize widgetSize);

  /**
   * Takes a PropAnnotationInfo.ValueInfo, the type that PropertyAnnotationView.getFrameInfo
   * returns.
   */
  AnnotationBuilder withFrameInfo(PropAnnotationInfo.ValueInfo frameInfo);

  /**
   * Takes a PropAnnotationInfo.GaugeScaleInfo, the type that PropertyAnnotationView.getLabelInfo
   * returns.
   */
  AnnotationBuilder withLabelInfo(PropAnnotationInfo.GaugeScaleInfo labelInfo);

  <T> AnnotationBuilder withAnnotation(Class<T> clz, T annotationInfo);

  AnnotationBuilder withKnobInfo(PropAnnotationInfo.KnobInfo knobInfo);

  /**
   * Sets both size bounds in one call; includeMin belongs to minSize and includeMax to maxSize, so
   * each end of the range carries its own flag.
   */
  AnnotationBuilder withSizeRange(WidgetSize minSize, WidgetSize maxSize, boolean includeMin, boolean includeMax);

  AnnotationBuilder withItemInfo(PropAnnotationInfo.ItemInfo itemInfo);

  AnnotationBuilder withGroupInfo(PropAnnotationInfo.WidgetSizeInfo groupInfo);

  AnnotationBuilder withUnitInfo(PropAnnotationInfo.AutoCompleteConfig unitInfo);

  AnnotationBuilder clearLabel();

  AnnotationBuilder withTableInfo(PropAnnotationInfo.TableInfo tableInfo);

  /**
   * Lets a caller read the TableInfo while still building; PropertyAnnotationView.getTableInfo and
   * getInterpolationTable return the same type.
   */
  PropAnnotationInfo.TableInfo getTableInfo();

  AnnotationBuilder withEntryInfo(PropAnnotationInfo.ColorPalette entryInfo);

  PropAnnotationInfo.ColorPalette getEntryInfo();

  AnnotationBuilder withPhysicalQuantityInfo(PropAnnotationInfo.PhysicalQuantityInfo physQuantInfo);

  PropAnnotationInfo.PhysicalQuantityInfo getPhysicalQuantityInfo();

  AnnotationBuilder withLinkInfo(PropAnnotationInfo.VisibilityPredicate linkInfo);

  PropAnnotationInfo.VisibilityPredicate getLinkInfo();

  AnnotationBuilder withCheckInfo(PropAnnotationInfo.ColumnInfo checkInfo);

  AnnotationBuilder withAlignInfo(PropAnnotationInfo.SizePairInfo alignInfo);

  AnnotationBuilder markEnabled();

  AnnotationBuilder markEnabledOther();

  AnnotationBuilder setHelpText(String helpText);

  /**
   * Marks a property that a property set keeps to itself: it is not exported.
   */
  AnnotationBuilder markInternal();

  /**
   * Marks a property that a property set created itself: it is not compared.
   */
  AnnotationBuilder markAutoCreated();

  /**
   * Takes a PropAnnotationInfo.StringSupplier, a nested type and not the package's own
   * StringSupplier interface; PropertyAnnotationView declares no getter of this type.
   */
  AnnotationBuilder withDisabledReason(PropAnnotationInfo.StringSupplier reason);

  AnnotationBuilder markVisible();

  AnnotationBuilder setEditable(boolean editable);

  AnnotationBuilder setSelectable(boolean selectable);

  AnnotationBuilder markReadOnly();

  AnnotationBuilder markRequired();

  AnnotationBuilder markMultiline();

  AnnotationBuilder markExpandable();

  AnnotationBuilder markSorted();

  AnnotationBuilder markChecked();

  AnnotationBuilder withTextInfo(PropAnnotationInfo.TextInfo textInfo);

  AnnotationBuilder markAutoSize();

  AnnotationBuilder markHidden();

  AnnotationBuilder markGrouped();

  AnnotationBuilder markDefaultShown();

  /**
   * Takes the whole table as rows of strings; PropertyAnnotationView.getTableValues returns a
   * String[][] of the same shape type.
   */
  AnnotationBuilder withTableValues(String[][] table);

  AnnotationBuilder withLabelText(String text);

  AnnotationBuilder markTitleShown();

  PropAnnotationInfo.EditFieldInfo getEditFieldInfo();

  PropAnnotationInfo.WidgetOptions getListInfo();

  /**
   * Returns a FileBrowseInfo, the same type that getColorInfo returns, withColorInfo takes and
   * ActionWithInfo.getActionInfo returns.
   */
  PropAnnotationInfo.FileBrowseInfo getBrowseInfo();

  AnnotationBuilder withEditFieldInfo(PropAnnotationInfo.EditFieldInfo editFieldInfo);

  AnnotationBuilder withButtonInfo(PropAnnotationInfo.SelectionModel buttonInfo);

  PropAnnotationInfo.SelectionModel getButtonInfo();

  AnnotationBuilder markAnchored();

  AnnotationBuilder withSubtitle(String subtitle);

  AnnotationBuilder withDialogInfo(PropAnnotationInfo.DescribedOption dialogInfo);

  AnnotationBuilder withDividerInfo(PropAnnotationInfo.HeaderInfo dividerInfo);

  ModelObjectRef getPropertyContext();

  /**
   * Takes the ModelObjectRef that getPropertyContext above returns; on the view side the getter is
   * named getPropertyContext2.
   */
  AnnotationBuilder withPropertyContext(ModelObjectRef propertyContext);

  AnnotationBuilder withColorInfo(PropAnnotationInfo.FileBrowseInfo colorInfo);

  /**
   * Takes the same three arguments as withBrowseDialog below: a name string, a BrowseOperation and
   * an array of FlFileTypes.Type.
   */
  AnnotationBuilder withBrowseFilter(String fileFilter, PropAnnotationInfo.BrowseOperation mode, FlFileTypes.Type[] fileTypes);

  AnnotationBuilder withBrowseDialog(String filterName, PropAnnotationInfo.BrowseOperation browseOperation, FlFileTypes.Type[] fileTypes);

  AnnotationBuilder withPrefix(String prefix);

  /**
   * Accepts varargs, so withOptions("a", "b") passes a two-element String[];
   * PropertyAnnotationView.getOptionNames returns a String[].
   */
  AnnotationBuilder withOptions(String... options);

  /**
   * Each varargs argument is one String[] row, so withOptionMatrix(new String[] {"a", "1"}, new
   * String[] {"b", "2"}) passes a 2 by 2 array.
   */
  AnnotationBuilder withOptionMatrix(String[]... options);

  AnnotationBuilder withSuffix(String suffix);

  AnnotationBuilder markWrapped();

  AnnotationBuilder markStacked();

  AnnotationBuilder markSpanned();

  AnnotationBuilder markCentered();

  AnnotationBuilder markFilled();

  /**
   * PropertyAnnotationView.getDefaultType returns the same DefaultType.
   */
  AnnotationBuilder withDefaultType(DefaultType defaultType);

  AnnotationBuilder withAnnotationInfo(PropAnnotationInfo.BaseOption annotationInfo);

  AnnotationBuilder withDialogInfoAlt(PropAnnotationInfo.DescribedOption dialogInfoAlt);

  AnnotationBuilder withTabInfo(PropAnnotationInfo.LocalizedStringOption tabInfo);

  AnnotationBuilder withTreeInfo(PropAnnotationInfo.DynamicLabelInfo treeInfo);

  AnnotationBuilder withTabInfoAlt(PropAnnotationInfo.LocalizedStringOption tabInfoAlt);

  AnnotationBuilder withIconInfo(PropAnnotationInfo.SymbolProvider iconInfo);

  AnnotationBuilder withTooltipInfo(PropAnnotationInfo.MessageTranslator tooltipInfo);

  /**
   * Takes no argument, while setIndented below takes a boolean.
   */
  AnnotationBuilder markIndented();

  AnnotationBuilder markBold();

  AnnotationBuilder markItalic();

  AnnotationBuilder withSuffixAlt(String suffix);

  AnnotationBuilder withSeparatorInfo(PropAnnotationInfo.KeyIndexMap separatorInfo);

  /**
   * The bindingInfo argument is itself a PropertyActivator; its init takes a property set name and
   * a property name, and its getDestProp names the bound property.
   */
  AnnotationBuilder bindBoolean(Property prop, BooleanProp binding, PropertyBinding bindingInfo);

  AnnotationBuilder withCaption(String caption);

  AnnotationBuilder withAssociatedButtonInfo(PropAnnotationInfo.AssociatedButtonInfo associatedButtonInfo);

  PropAnnotationInfo.AssociatedButtonInfo getAssociatedButtonInfo();

  AnnotationBuilder withAlternateInfo(PropAnnotationInfo.PropertyAccessPolicy alternateInfo);

  PropAnnotationInfo.PropertyAccessPolicy getAlternateInfo();

  AnnotationBuilder withSectionInfo(PropAnnotationInfo.PropertyHandler sectionInfo);

  PropAnnotationInfo.PropertyHandler getSectionInfo();

  AnnotationBuilder withObjectKey(Object objectKey, String source);

  /**
   * Takes the same key and source as withObjectKey plus a boolean add.
   */
  AnnotationBuilder withObjectKeyFlag(Object key, String source, boolean add);

  /**
   * PropertyAnnotationView declares the same method with the same Collection of LabelledValue
   * type.
   */
  Collection<PropAnnotationInfo.LabelledValue> getItemInfos();

  /**
   * Returns void, so it cannot sit inside a call chain; PropertyAnnotationView.getMaxLength
   * returns an int.
   */
  void setMaxLength(int maxLength);

  AnnotationBuilder withAlternateOptions(String... options);

  AnnotationBuilder withValue(Object value);

  AnnotationBuilder withSpanInfo(PropAnnotationInfo.DisabledPredicate p);

  /**
   * Takes the IndexedDisabledPredicate that getRangeLimits returns, both here and in
   * PropertyAnnotationView.
   */
  AnnotationBuilder withRangeInfo(PropAnnotationInfo.IndexedDisabledPredicate p);

  PropAnnotationInfo.IndexedDisabledPredicate getRangeLimits();

  AnnotationBuilder withScaleInfo(PropAnnotationInfo.ValueSupplier type);

  AnnotationBuilder setIndented(boolean indent);

  AnnotationBuilder withHint(String hint);

  AnnotationBuilder withSpacingInfo(PropAnnotationInfo.SpacingInfo spacingInfo);

  AnnotationBuilder withSplitInfo(PropAnnotationInfo.FlagSupplier splitInfo);

  AnnotationBuilder withSelectionInfo(PropAnnotationInfo.TextSupplier selectionInfo);

  AnnotationBuilder withSizeInfo(PropAnnotationInfo.CellTextFormatter sizeInfo);

  AnnotationBuilder withSpacerInfo(PropAnnotationInfo.LabelledIcon spacerInfo);

  AnnotationBuilder withPaddingInfo(PropAnnotationInfo.ComboBoxItemsMapper paddingInfo);

  AnnotationBuilder withOrientationInfo(PropAnnotationInfo.ThemedColorProvider orientationInfo);

  /**
   * The handler type is nested inside PropAnnotationInfo.SelectionInfo, the type that
   * PropertyAnnotationView.getPanelInfo returns.
   */
  AnnotationBuilder withSelectionHandler(PropAnnotationInfo.SelectionInfo.SelectionHandler selectionHandler);

  AnnotationBuilder withFooter(String footer);

  AnnotationBuilder withListBoxType(PropAnnotationInfo.ListBoxType listBoxType);

  /**
   * Sets the list box type together with an ActivePredicate; PropertyAnnotationView returns the
   * two separately through getListBoxType and getLayoutMode.
   */
  AnnotationBuilder withListBoxLayout(PropAnnotationInfo.ListBoxType listBoxType, PropAnnotationInfo.ActivePredicate layoutMode);

  AnnotationBuilder markPlaceholder();

  AnnotationBuilder setClosable(boolean closable);

  AnnotationBuilder setMovable(boolean movable);

  AnnotationBuilder markResizable();

  AnnotationBuilder markScrollable();

  AnnotationBuilder markSearchable();

  AnnotationBuilder markCollapsible();

  PropAnnotationInfo.FileBrowseInfo getColorInfo();

  AnnotationBuilder markLinked();

  AnnotationBuilder withDescription(String[] description);

  AnnotationBuilder withShowTypeHandler(PropAnnotationInfo.ShowTypeHandler showTypeHandler);

  AnnotationBuilder withTooltip(String tooltip);

  AnnotationBuilder withMethodSpec(ParamSpec methodSpec);

  /**
   * setFixedFlag below has the same boolean parameter and return type.
   */
  AnnotationBuilder setFixed(boolean fixed);

  /**
   * Returns void, unlike withTitle below, which takes the same String and returns the builder for
   * chaining.
   */
  void setTitle(String title);

  AnnotationBuilder markModal();

  /**
   * markDocked below takes no argument; setFloating and markFloating form the same pair.
   */
  AnnotationBuilder setDocked(boolean docked);

  AnnotationBuilder markInteractive();

  AnnotationBuilder markStrict();

  AnnotationBuilder withDependencyType(DependencyType dependencyType);

  DependencyType getDependencyType();

  AnnotationBuilder withConstraintInfo(PropAnnotationInfo.ValueMatcher constraintInfo);

  AnnotationBuilder setFloating(boolean floatable);

  AnnotationBuilder withValidationInfo(PropAnnotationInfo.ToleranceInfo validationInfo);

  AnnotationBuilder withStretchInfo(PropAnnotationInfo.StretchInfo stretchInfo);

  /**
   * Starts with "with" like the chaining methods but returns void, so a chain must end here.
   */
  void withInfo(PropAnnotationInfo.DefaultPropertyProvider openInfo);

  /**
   * Adds one ContextMenuAction, while withContextMenuItems takes a Collection of them;
   * getContextMenuItems returns a Collection either way.
   */
  AnnotationBuilder withContextMenuItem(ActionContextMenuInfo.ContextMenuAction action);

  AnnotationBuilder withContextMenuItems(Collection<ActionContextMenuInfo.ContextMenuAction> menuActions);

  Collection<ActionContextMenuInfo.ContextMenuAction> getContextMenuItems();

  /**
   * The boolean parameter is named nonModal; markModal takes no argument.
   */
  AnnotationBuilder setModal(boolean nonModal);

  AnnotationBuilder withTitle(String title);

  AnnotationBuilder setFixedFlag(boolean fixed);

  AnnotationBuilder markDocked();

  AnnotationBuilder markFloating();

  AnnotationBuilder withFlags(boolean[] flags);

  PropAnnotationInfo.StretchType getStretchType();

  /**
   * Takes the StretchType that getStretchType above returns and
   * PropertyAnnotationView.getStretchType declares.
   */
  AnnotationBuilder withStretchType(PropAnnotationInfo.StretchType stretchType);
}
