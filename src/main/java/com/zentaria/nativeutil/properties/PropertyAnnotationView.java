/*
 * Declares the read side of a property's annotations, as PropertyDef.getAnnotations() returns it,
 * while the AnnotationBuilder from PropertyDef.annotate() is the write side. Most members are
 * plain getters or boolean flags, many returning the same PropAnnotationInfo types the builder
 * accepts. A smaller group answers for a position or a context, such as getCellText(row, col),
 * getRowAt(index), isIndexAllowed(index), getPairsFor(context) and isEnabledBetween, so a caller
 * passes the row, index or value sources it asks about.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.ModelObjectRef;
import com.zentaria.util.classes.Pair;
import com.zentaria.util.interfaces.ValueSource;
import com.zentaria.util.methods.ParamSpec;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Annotation field view.
 */
public interface PropertyAnnotationView extends IAnnotation {
  WidgetType getWidgetType();

  <T> T getAnnotationOf(Class<T> clz);

  /**
   * Returns the ModelObjectRef type that AnnotationBuilder.withPropertyContext takes and
   * AnnotationBuilder.getPropertyContext returns.
   */
  ModelObjectRef getPropertyContext2();

  WidgetSize getWidgetSize();

  PropAnnotationInfo.ValueInfo getFrameInfo();

  PropAnnotationInfo.GaugeScaleInfo getLabelInfo();

  PropAnnotationInfo.KnobInfo getKnobInfo();

  PropAnnotationInfo.WidgetSizeInfo getGroupInfo();

  PropAnnotationInfo.ItemInfo getItemInfo();

  PropAnnotationInfo.SizeInfo getHelpInfo();

  PropAnnotationInfo.AutoCompleteConfig getUnitInfo();

  boolean isOptional();

  PropAnnotationInfo.TableInfo getTableInfo();

  PropAnnotationInfo.ColorPalette getEntryInfo();

  PropAnnotationInfo.PhysicalQuantityInfo getPhysicalQuantityInfo();

  PropAnnotationInfo.VisibilityPredicate getLinkInfo();

  PropAnnotationInfo.ColumnInfo getCheckInfo();

  PropAnnotationInfo.SizePairInfo getAlignInfo();

  PropAnnotationInfo.SelectionInfo getPanelInfo();

  boolean isVisible();

  boolean isVisibleOther();

  boolean isCentered();

  PropAnnotationInfo.LabelledIcon getSpacerInfo();

  PropAnnotationInfo.ComboBoxItemsMapper getPaddingInfo();

  /**
   * False once the property is marked internal: a property set then does not save it.
   */
  boolean isExported();

  boolean isNoCompare();

  /**
   * The boxed Boolean lets an implementation answer null; unboxing that into a boolean throws
   * NullPointerException, which the primitive isNoVectorProps below cannot cause.
   */
  Boolean getAutoVectorProps();

  boolean isNoVectorProps();

  /**
   * Boxed like getAutoVectorProps, so a null answer must be checked before unboxing to int.
   */
  Integer getInterpolationOrder();

  PropAnnotationInfo.TableInfo getInterpolationTable();

  boolean isEnabled();

  boolean isEditable();

  boolean isReadOnly();

  /**
   * Returns a List, so the pairs keep an order and may repeat, for the given context string.
   */
  List<Pair<String, String>> getPairsFor(String context);

  boolean isRequired();

  boolean isMultiline();

  boolean isSelectable();

  boolean isExpandable();

  /**
   * Takes two ValueSource objects and a boolean, and answers for that pair of sources rather than
   * for the property alone.
   */
  boolean isEnabledBetween(ValueSource source1, ValueSource source2, boolean b);

  boolean isSorted();

  <T> Optional<T> findOptionalValue(String key, T defaultValue, ValueSource source, ValueSource source2);

  boolean isChecked();

  boolean isAutoSize();

  boolean isHidden();

  boolean isDefaultShown();

  String[][] getTableValues();

  String getLabelText();

  boolean isTitleShown();

  PropAnnotationInfo.EditFieldInfo getEditFieldInfo2();

  boolean isAnchored();

  /**
   * Returns the same FileBrowseInfo type as getBrowseInfo, whose comment ties that getter to
   * FileProp.
   */
  PropAnnotationInfo.FileBrowseInfo getBrowseInfo2();

  /**
   * The file browse info, as FileProp sets it; null when none is set.
   */
  PropAnnotationInfo.FileBrowseInfo getBrowseInfo();

  PropAnnotationInfo.SelectionModel getButtonInfo();

  PropAnnotationInfo.WidgetOptions getListInfo2();

  PropAnnotationInfo.HeaderInfo getDividerInfo();

  PropAnnotationInfo.FileBrowseInfo getColorInfo();

  PropAnnotationInfo.StretchInfo getStretchInfo();

  /**
   * getTextAt and getRowAt take one index and getCellText takes a row and a column, alongside the
   * whole String[][] from getTableValues.
   */
  String getTextAt(int index);

  String[] getRowAt(int index);

  String getSubtitle();

  boolean isGrouped();

  boolean isStacked();

  boolean isWrapped();

  boolean isSpanned();

  PropAnnotationInfo.KeyIndexMap getSeparatorInfo();

  boolean isIndented();

  boolean isFilled();

  boolean isPersistent();

  PropAnnotationInfo.DescribedOption getDialogInfo();

  PropAnnotationInfo.LocalizedStringOption getTabInfo();

  PropAnnotationInfo.DynamicLabelInfo getTreeInfo();

  PropAnnotationInfo.MessageTranslator getTooltipInfo();

  PropAnnotationInfo.SymbolProvider getIconInfo();

  /**
   * Takes a boolean argument, unlike the argument-free flags around it.
   */
  boolean isAllowed(boolean allowed);

  String getPrefix();

  String getSuffix();

  String getCaption();

  PropAnnotationInfo.AssociatedButtonInfo getAssociatedButtonInfo();

  PropAnnotationInfo.PropertyAccessPolicy getAlternateInfo();

  PropAnnotationInfo.PropertyHandler getSectionInfo();

  Collection<PropAnnotationInfo.LabelledValue> getItemInfos();

  int getMaxLength();

  String[] getOptionNames();

  Object getRawDefault();

  boolean isSelected();

  boolean isDisplayed();

  boolean isRequired2();

  /**
   * The subProp argument is a PropertyDef, so the answer depends on both a row and a sub-property
   * definition.
   */
  boolean isAllowedFor(int row, PropertyDef subProp);

  PropAnnotationInfo.IndexedDisabledPredicate getRangeLimits();

  DefaultType getDefaultType();

  boolean isOpen();

  PropAnnotationInfo.ValueSupplier getScaleInfo();

  boolean isLocked();

  String getHint();

  boolean isExpanded();

  String getCellText(int row, int col);

  boolean isWritable();

  boolean isRelative();

  String getFooter();

  boolean isSeparated();

  PropAnnotationInfo.TextSupplier getSelectionInfo();

  boolean isMarked();

  PropAnnotationInfo.CellTextFormatter getSizeInfo();

  PropAnnotationInfo.ThemedColorProvider getOrientationInfo();

  PropAnnotationInfo.ListBoxType getListBoxType();

  PropAnnotationInfo.ActivePredicate getLayoutMode();

  boolean isPlaceholder();

  boolean isClosable();

  boolean isMovable();

  boolean isResizable();

  boolean isScrollable();

  boolean isSearchable();

  boolean isSortable();

  boolean isCollapsible();

  PropAnnotationInfo.ShowTypeHandler getShowTypeHandler();

  String[] getHelpLines();

  boolean isLinked();

  String getDescriptionText();

  ParamSpec getMethodSpec();

  boolean isInteractive();

  String getDisplayName();

  boolean isBold();

  /**
   * Boxed like getAutoVectorProps, so null must be handled before unboxing.
   */
  Boolean getBooleanDefault();

  boolean isItalic();

  boolean isUnderlined();

  boolean isStrict();

  DependencyType getDependencyType();

  PropAnnotationInfo.ValueMatcher getConstraintInfo();

  boolean isBlocking();

  PropAnnotationInfo.ToleranceInfo getValidationInfo();

  Collection<ActionContextMenuInfo.ContextMenuAction> getContextMenuItems();

  boolean isModal();

  String getTitle();

  boolean isFixed();

  boolean isDocked();

  boolean isFloating();

  boolean isIndexAllowed(int index);

  /**
   * Returns the StretchType that AnnotationBuilder.withStretchType takes.
   */
  PropAnnotationInfo.StretchType getStretchType();
}
