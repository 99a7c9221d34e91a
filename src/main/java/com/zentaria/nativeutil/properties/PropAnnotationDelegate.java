/*
 * Gives one property a single object that both reads and writes its UI annotation, splitting the
 * work between local fields and a PropAnnotationBuilder. Each setter that touches builder state
 * goes through writableDelegate, which allocates the builder on its first call, and each matching
 * getter goes through activeDelegate, which never allocates and falls back to a static builder
 * shared across all instances. Setters return this rather than the builder, so a chain of calls
 * keeps passing through the local state. Several typed info setters also overwrite the locally
 * held widget type before they write, and two local style flags answer isAllowed without the
 * builder.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.FlFileTypes;
import com.zentaria.util.classes.ModelObjectRef;
import com.zentaria.util.classes.Pair;
import com.zentaria.util.interfaces.ValueSource;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Combined annotation view and builder. Most state lives in a PropAnnotationBuilder owned by this
 * instance, and that builder is created only on the first write. Until then every read is answered
 * by the shared static default, so a property that is never annotated never gets a builder. The
 * widget type, the two style flags, the enabled-other flag, the edit field info and the model
 * object reference are held here and never reach the builder.
 */
class PropAnnotationDelegate implements PropertyAnnotationView, AnnotationBuilder {
   /**
    * Edit field info, kept outside the builder. It is null until getOrCreateEditFieldInfo creates
    * one or withEditFieldInfo stores one, and getEditFieldInfo and getEditFieldInfo2 both return
    * it as it stands, so either getter may see null.
    */
   private PropAnnotationInfo.EditFieldInfo field;
   /**
    * Model object reference, also kept locally. getOrCreateModelObjectRef fills it on demand,
    * withPropertyContext may overwrite it with any value including null, and both context getters
    * return exactly what is stored.
    */
   private ModelObjectRef source;
   /**
    * Widget type for this property. The constructor starts it at NONE. Besides withWidgetType, the
    * typed setters overwrite it: withFrameInfo sets SLIDER, withLabelInfo GAUGE, withKnobInfo
    * KNOB, withTableInfo TABLE, withPhysicalQuantityInfo PHYSICALQUANTITY, withLinkInfo
    * INVISIBLECARD, withCheckInfo TREE and withTabInfoAlt LABEL. Whichever of these runs last
    * decides the value.
    */
   private IAnnotation.WidgetType widgetType;
   /**
    * Backs isVisibleOther and has no link to isEnabled or isVisible, which read the builder.
    */
   private boolean isActive;
   /**
    * Returned by isAllowed(true). Both markItalic and markBold set it, and no method in this class
    * clears it.
    */
   private boolean hasPrimaryFlag;
   /**
    * Returned by isAllowed(false). Only markBold sets it, so after markItalic alone
    * isAllowed(false) stays false.
    */
   private boolean hasSecondaryFlag;
   // Read-only fallback used while no annotation data has been written yet.
   private static PropAnnotationBuilder defaultDelegate = new PropAnnotationBuilder();
   /**
    * This instance's own builder. It stays null until writableDelegate runs, so null means none of
    * the builder-backed setters has been called on this property yet.
    */
   private PropAnnotationBuilder delegate;

   /**
    * The widget type is set to NONE so that getWidgetType answers NONE, not null, before any
    * widget type is chosen. The boolean assignments restate Java's false defaults.
    */
   PropAnnotationDelegate() {
      this.widgetType = IAnnotation.WidgetType.NONE;
      this.hasPrimaryFlag = this.hasSecondaryFlag = false;
      this.isActive = false;
   }

   /**
    * Chooses the source for every builder-backed read. Both candidates are PropAnnotationBuilder
    * instances, cast to the view interface. Nothing is allocated here, which is why any getter can
    * be called on an unannotated property without creating a builder for it.
    */
   private PropertyAnnotationView activeDelegate() {
      return (PropertyAnnotationView)(this.delegate != null ? this.delegate : defaultDelegate);
   }

   /**
    * The only place the builder is allocated; every builder-backed setter calls it before
    * forwarding. It returns the inner builder, not this delegate, so a caller that chains on the
    * result bypasses the local state. For example, calling withFrameInfo on the returned builder
    * stores the frame info but leaves this object's widget type unchanged. It never returns the
    * shared default, so writes made through this class never reach that instance.
    */
   public AnnotationBuilder writableDelegate() {
      // Once created, the builder is kept for the life of this object; no method here sets
      // delegate back to null.
      if (this.delegate == null) {
         this.delegate = new PropAnnotationBuilder();
      }

      return this.delegate;
   }

   @Override
   public IAnnotation.WidgetType getWidgetType() {
      // Answered from the local field only; any widget type the builder itself may hold is never
      // consulted by this method.
      return this.widgetType;
   }

   @Override
   public AnnotationBuilder withWidgetType(IAnnotation.WidgetType type) {
      // Any value, null included, is stored without checks and returned by getWidgetType as is.
      // The typed setters below call this method rather than writing the field directly.
      this.widgetType = type;
      return this;
   }

   @Override
   public IAnnotation.WidgetSize getWidgetSize() {
      return this.activeDelegate().getWidgetSize();
   }

   @Override
   public AnnotationBuilder withWidgetSize(IAnnotation.WidgetSize size) {
      // Unlike the typed info setters further down, this one leaves the widget type untouched.
      this.writableDelegate().withWidgetSize(size);
      return this;
   }

   @Override
   public PropAnnotationInfo.ValueInfo getFrameInfo() {
      // Before any write this answers from the shared default builder, so every unannotated
      // property reports the same frame info.
      return this.activeDelegate().getFrameInfo();
   }

   @Override
   public PropAnnotationInfo.GaugeScaleInfo getLabelInfo() {
      return this.activeDelegate().getLabelInfo();
   }

   @Override
   public PropAnnotationInfo.KnobInfo getKnobInfo() {
      return this.activeDelegate().getKnobInfo();
   }

   @Override
   public PropAnnotationInfo.WidgetSizeInfo getGroupInfo() {
      return this.activeDelegate().getGroupInfo();
   }

   @Override
   public PropAnnotationInfo.SizeInfo getHelpInfo() {
      return this.activeDelegate().getHelpInfo();
   }

   @Override
   public AnnotationBuilder withFrameInfo(PropAnnotationInfo.ValueInfo frameInfo) {
      // The widget type is set before the builder write, and each typed setter overwrites it.
      // Example: withKnobInfo(k) followed by withFrameInfo(f) leaves getWidgetType returning
      // SLIDER, not KNOB.
      this.withWidgetType(IAnnotation.WidgetType.SLIDER);
      this.writableDelegate().withFrameInfo(frameInfo);
      return this;
   }

   @Override
   public AnnotationBuilder withLabelInfo(PropAnnotationInfo.GaugeScaleInfo labelInfo) {
      // Same pattern as withFrameInfo with GAUGE. getLabelInfo still reads the builder,
      // independent of the widget type.
      this.withWidgetType(IAnnotation.WidgetType.GAUGE);
      this.writableDelegate().withLabelInfo(labelInfo);
      return this;
   }

   @Override
   public AnnotationBuilder withKnobInfo(PropAnnotationInfo.KnobInfo info) {
      // Sets KNOB locally, then stores the info in the builder.
      this.withWidgetType(IAnnotation.WidgetType.KNOB);
      this.writableDelegate().withKnobInfo(info);
      return this;
   }

   @Override
   public <T> T getAnnotationOf(Class<T> type) {
      // The class token is passed unchanged; before any write the shared default builder supplies
      // the answer.
      return this.activeDelegate().getAnnotationOf(type);
   }

   @Override
   public <T> AnnotationBuilder withAnnotation(Class<T> type, T info) {
      // Type token and value go to the builder together; the generic signature ties info to the
      // type T at compile time, and no further check is made here.
      this.writableDelegate().withAnnotation(type, info);
      return this;
   }

   @Override
   public AnnotationBuilder withSizeRange(IAnnotation.WidgetSize min, IAnnotation.WidgetSize max, boolean isInclusive, boolean isExclusive) {
      // All four arguments pass through unchanged; this class adds no check that min and max are
      // ordered or that the two flags agree.
      AnnotationBuilder builder = this.writableDelegate();
      builder.withSizeRange(min, max, isInclusive, isExclusive);
      return this;
   }

   @Override
   public AnnotationBuilder withGroupInfo(PropAnnotationInfo.WidgetSizeInfo uiSizeInfo) {
      this.writableDelegate().withGroupInfo(uiSizeInfo);
      return this;
   }

   @Override
   public AnnotationBuilder withItemInfo(PropAnnotationInfo.ItemInfo itemInfo) {
      this.writableDelegate().withItemInfo(itemInfo);
      return this;
   }

   @Override
   public PropAnnotationInfo.ItemInfo getItemInfo() {
      return this.activeDelegate().getItemInfo();
   }

   @Override
   public AnnotationBuilder withUnitInfo(PropAnnotationInfo.AutoCompleteConfig autoCompleteConfig) {
      // Takes an AutoCompleteConfig and forwards it unchanged; getUnitInfo reads the same value
      // back from the builder.
      this.writableDelegate().withUnitInfo(autoCompleteConfig);
      return this;
   }

   @Override
   public PropAnnotationInfo.AutoCompleteConfig getUnitInfo() {
      return this.activeDelegate().getUnitInfo();
   }

   @Override
   public boolean isOptional() {
      // Read from the builder. Before any write the shared default decides, so every unannotated
      // property gets the same answer.
      return this.activeDelegate().isOptional();
   }

   @Override
   public AnnotationBuilder clearLabel() {
      // Even a clearing call allocates the builder, so from then on all builder-backed reads come
      // from this property's own builder instead of the shared default.
      this.writableDelegate().clearLabel();
      return this;
   }

   @Override
   public AnnotationBuilder withTableInfo(PropAnnotationInfo.TableInfo tableInfo) {
      // Sets TABLE locally before the builder write, following the same order as the other typed
      // setters.
      this.withWidgetType(IAnnotation.WidgetType.TABLE);
      this.writableDelegate().withTableInfo(tableInfo);
      return this;
   }

   @Override
   public AnnotationBuilder withEntryInfo(PropAnnotationInfo.ColorPalette entryInfo) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withEntryInfo(entryInfo);
      return this;
   }

   @Override
   public AnnotationBuilder withPhysicalQuantityInfo(PropAnnotationInfo.PhysicalQuantityInfo physicalQuantityInfo) {
      // Sets PHYSICALQUANTITY locally, then forwards the info.
      this.withWidgetType(IAnnotation.WidgetType.PHYSICALQUANTITY);
      this.writableDelegate().withPhysicalQuantityInfo(physicalQuantityInfo);
      return this;
   }

   @Override
   public AnnotationBuilder withAlignInfo(PropAnnotationInfo.SizePairInfo sizePairInfo) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withAlignInfo(sizePairInfo);
      return this;
   }

   @Override
   public PropAnnotationInfo.SizePairInfo getAlignInfo() {
      return this.activeDelegate().getAlignInfo();
   }

   @Override
   public AnnotationBuilder withLinkInfo(PropAnnotationInfo.VisibilityPredicate linkInfo) {
      // Link info switches the local widget type to INVISIBLECARD before the builder stores it.
      this.withWidgetType(IAnnotation.WidgetType.INVISIBLECARD);
      this.writableDelegate().withLinkInfo(linkInfo);
      return this;
   }

   @Override
   public AnnotationBuilder withCheckInfo(PropAnnotationInfo.ColumnInfo checkInfo) {
      // Check info switches the local widget type to TREE before the builder stores it.
      this.withWidgetType(IAnnotation.WidgetType.TREE);
      this.writableDelegate().withCheckInfo(checkInfo);
      return this;
   }

   @Override
   public PropAnnotationInfo.TableInfo getTableInfo() {
      return this.activeDelegate().getTableInfo();
   }

   @Override
   public PropAnnotationInfo.ColorPalette getEntryInfo() {
      return this.activeDelegate().getEntryInfo();
   }

   @Override
   public PropAnnotationInfo.PhysicalQuantityInfo getPhysicalQuantityInfo() {
      return this.activeDelegate().getPhysicalQuantityInfo();
   }

   @Override
   public PropAnnotationInfo.VisibilityPredicate getLinkInfo() {
      return this.activeDelegate().getLinkInfo();
   }

   @Override
   public PropAnnotationInfo.ColumnInfo getCheckInfo() {
      return this.activeDelegate().getCheckInfo();
   }

   @Override
   public boolean isVisible() {
      // Builder-backed, and separate from isVisibleOther, which reads the local isActive flag.
      return this.activeDelegate().isVisible();
   }

   /**
    * Local flag, not delegated. Only markEnabledOther sets it, and nothing resets it to false.
    */
   @Override
   public boolean isVisibleOther() {
      return this.isActive;
   }

   @Override
   public AnnotationBuilder markEnabled() {
      // Writes to the builder and so can affect isEnabled; it does not touch the local flag behind
      // isVisibleOther.
      this.writableDelegate().markEnabled();
      return this;
   }

   /**
    * Sets the local flag read by isVisibleOther. The builder is not touched.
    */
   @Override
   public AnnotationBuilder markEnabledOther() {
      this.isActive = true;
      return this;
   }

   @Override
   public boolean isEnabled() {
      // Reads only the builder, so markEnabledOther has no effect on this result.
      return this.activeDelegate().isEnabled();
   }

   @Override
   public AnnotationBuilder markVisible() {
      this.writableDelegate().markVisible();
      return this;
   }

   @Override
   public AnnotationBuilder setEditable(boolean isEditable) {
      // The argument, true or false, is forwarded as given; a call with false still allocates the
      // builder.
      AnnotationBuilder builder = this.writableDelegate();
      builder.setEditable(isEditable);
      return this;
   }

   @Override
   public boolean isEditable() {
      return this.activeDelegate().isEditable();
   }

   @Override
   public boolean isReadOnly() {
      return this.activeDelegate().isReadOnly();
   }

   @Override
   public AnnotationBuilder setSelectable(boolean isSelectable) {
      // Forwards the given value; isSelectable reads it back from the builder.
      AnnotationBuilder builder = this.writableDelegate();
      builder.setSelectable(isSelectable);
      return this;
   }

   @Override
   public boolean isSelectable() {
      return this.activeDelegate().isSelectable();
   }

   @Override
   public AnnotationBuilder markReadOnly() {
      // No argument is taken; the builder decides what marking read-only means for isReadOnly and
      // isEditable.
      this.writableDelegate().markReadOnly();
      return this;
   }

   @Override
   public boolean isExpandable() {
      return this.activeDelegate().isExpandable();
   }

   @Override
   public AnnotationBuilder markMultiline() {
      this.writableDelegate().markMultiline();
      return this;
   }

   @Override
   public AnnotationBuilder markExpandable() {
      this.writableDelegate().markExpandable();
      return this;
   }

   @Override
   public boolean isRequired() {
      return this.activeDelegate().isRequired();
   }

   @Override
   public AnnotationBuilder markSorted() {
      this.writableDelegate().markSorted();
      return this;
   }

   @Override
   public boolean isMultiline() {
      return this.activeDelegate().isMultiline();
   }

   @Override
   public AnnotationBuilder markChecked() {
      this.writableDelegate().markChecked();
      return this;
   }

   @Override
   public AnnotationBuilder withTextInfo(PropAnnotationInfo.TextInfo textInfo) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withTextInfo(textInfo);
      return this;
   }

   @Override
   public boolean isEnabledBetween(ValueSource first, ValueSource second, boolean val) {
      return this.activeDelegate().isEnabledBetween(first, second, val);
   }

   @Override
   public boolean isSorted() {
      return this.activeDelegate().isSorted();
   }

   @Override
   public <T> Optional<T> findOptionalValue(String key, T defaultValue, ValueSource first, ValueSource second) {
      // Key, default value and both sources go to the builder; this class does not apply the
      // default itself.
      PropertyAnnotationView view = this.activeDelegate();
      return view.findOptionalValue(key, defaultValue, first, second);
   }

   @Override
   public AnnotationBuilder markAutoSize() {
      this.writableDelegate().markAutoSize();
      return this;
   }

   @Override
   public boolean isChecked() {
      return this.activeDelegate().isChecked();
   }

   @Override
   public AnnotationBuilder markHidden() {
      this.writableDelegate().markHidden();
      return this;
   }

   @Override
   public boolean isAutoSize() {
      return this.activeDelegate().isAutoSize();
   }

   @Override
   public AnnotationBuilder markGrouped() {
      this.writableDelegate().markGrouped();
      return this;
   }

   @Override
   public boolean isHidden() {
      return this.activeDelegate().isHidden();
   }

   @Override
   public AnnotationBuilder withTableValues(String[][] values) {
      AnnotationBuilder builder = this.writableDelegate();
      // The array reference is handed over as is; this class makes no copy of it.
      builder.withTableValues(values);
      return this;
   }

   @Override
   public String[][] getTableValues() {
      // Returns the builder's array directly; before any write this is the shared default's value.
      return this.activeDelegate().getTableValues();
   }

   @Override
   public AnnotationBuilder withLabelText(String labelText) {
      this.writableDelegate().withLabelText(labelText);
      return this;
   }

   @Override
   public String getLabelText() {
      return this.activeDelegate().getLabelText();
   }

   @Override
   public AnnotationBuilder markTitleShown() {
      this.writableDelegate().markTitleShown();
      return this;
   }

   @Override
   public boolean isTitleShown() {
      return this.activeDelegate().isTitleShown();
   }

   /**
    * Lazily creates the edit field info. Repeated calls return the same object, so changes made to
    * it stay visible through getEditFieldInfo. After withEditFieldInfo(null) the next call creates
    * a fresh one.
    */
   public PropAnnotationInfo.EditFieldInfo getOrCreateEditFieldInfo() {
      if (this.field == null) {
         this.field = new PropAnnotationInfo.EditFieldInfo();
      }

      return this.field;
   }

   @Override
   public AnnotationBuilder withEditFieldInfo(PropAnnotationInfo.EditFieldInfo info) {
      // Replaces the stored info outright, null included; an object created earlier by
      // getOrCreateEditFieldInfo is no longer held by this instance.
      this.field = info;
      return this;
   }

   @Override
   public PropAnnotationInfo.EditFieldInfo getEditFieldInfo() {
      return this.field;
   }

   /**
    * Reads the file browse info that withColorInfo and the browse setters write. Like the other
    * getters it never allocates, so reading the shared registry leaves it unchanged.
    */
   @Override
   public PropAnnotationInfo.FileBrowseInfo getBrowseInfo() {
      // Before any browse or color info is written, the value comes from the shared default
      // builder.
      return this.activeDelegate().getBrowseInfo();
   }

   /**
    * Same slot as getBrowseInfo. It never allocates and answers from the shared default until
    * something is written.
    */
   @Override
   public PropAnnotationInfo.FileBrowseInfo getBrowseInfo2() {
      return this.activeDelegate().getBrowseInfo2();
   }

   @Override
   public PropAnnotationInfo.WidgetOptions getListInfo() {
      // Forwards to the builder's getListInfo2, so the builder's own getListInfo is never called
      // from here and both getters of this class return the same value.
      return this.activeDelegate().getListInfo2();
   }

   /**
    * Same slot as getListInfo. It answers from the shared default while no builder exists.
    */
   @Override
   public PropAnnotationInfo.WidgetOptions getListInfo2() {
      return this.activeDelegate().getListInfo2();
   }

   @Override
   public PropAnnotationInfo.DescribedOption getDialogInfo() {
      // Reads the value stored by withDialogInfo; withDialogInfoAlt writes through a differently
      // named builder method.
      return this.activeDelegate().getDialogInfo();
   }

   @Override
   public AnnotationBuilder markAnchored() {
      this.writableDelegate().markAnchored();
      return this;
   }

   @Override
   public AnnotationBuilder withSubtitle(String subtitle) {
      AnnotationBuilder builder = this.writableDelegate();
      // Stored in the builder and read back by getSubtitle.
      builder.withSubtitle(subtitle);
      return this;
   }

   @Override
   public AnnotationBuilder withDialogInfo(PropAnnotationInfo.DescribedOption dialogInfo) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withDialogInfo(dialogInfo);
      return this;
   }

   @Override
   public AnnotationBuilder withDividerInfo(PropAnnotationInfo.HeaderInfo headerInfo) {
      // withDividerInfoAlt performs this same builder call, so both methods have the same effect.
      this.writableDelegate().withDividerInfo(headerInfo);
      return this;
   }

   /**
    * Creates the model object reference lazily and keeps it here, not in the builder. After
    * withPropertyContext(null), the next call creates a fresh reference.
    */
   public ModelObjectRef getOrCreateModelObjectRef() {
      if (this.source == null) {
         // A new, empty reference is created only when none is held; otherwise the existing one is
         // returned.
         this.source = new ModelObjectRef();
      }

      return this.source;
   }

   /**
    * Replaces the stored reference outright. Null is accepted and makes getPropertyContext return
    * null.
    */
   @Override
   public AnnotationBuilder withPropertyContext(ModelObjectRef ref) {
      this.source = ref;
      return this;
   }

   @Override
   public ModelObjectRef getPropertyContext() {
      return this.source;
   }

   @Override
   public AnnotationBuilder withColorInfo(PropAnnotationInfo.FileBrowseInfo fileBrowseInfo) {
      // Takes a FileBrowseInfo and forwards it; getColorInfo reads the builder's value back.
      this.writableDelegate().withColorInfo(fileBrowseInfo);
      return this;
   }

   @Override
   public AnnotationBuilder withBrowseFilter(String filter,
         PropAnnotationInfo.BrowseOperation operation, FlFileTypes.Type[] types) {
      // withBrowseFilter and withBrowseDialog forward the same three arguments to differently
      // named builder methods; any difference between them lies in the builder.
      this.writableDelegate().withBrowseFilter(filter, operation, types);
      return this;
   }

   @Override
   public AnnotationBuilder withBrowseDialog(String filter,
         PropAnnotationInfo.BrowseOperation operation, FlFileTypes.Type[] types) {
      this.writableDelegate().withBrowseDialog(filter, operation, types);
      return this;
   }

   @Override
   public PropAnnotationInfo.FileBrowseInfo getColorInfo() {
      return this.activeDelegate().getColorInfo();
   }

   @Override
   public AnnotationBuilder withPrefix(String prefix) {
      this.writableDelegate().withPrefix(prefix);
      return this;
   }

   @Override
   public AnnotationBuilder withOptions(String... options) {
      // Varargs: a call with no arguments forwards an empty array, while an explicit null array
      // forwards null.
      this.writableDelegate().withOptions(options);
      return this;
   }

   @Override
   public String getTextAt(int index) {
      // The index is passed unchanged; range handling is left to the builder.
      return this.activeDelegate().getTextAt(index);
   }

   @Override
   public AnnotationBuilder withOptionMatrix(String[]... matrix) {
      // Each varargs element is one row of the matrix, forwarded together as a single
      // two-dimensional array.
      AnnotationBuilder builder = this.writableDelegate();
      builder.withOptionMatrix(matrix);
      return this;
   }

   @Override
   public String[] getRowAt(int index) {
      // Index passed unchanged; returns the builder's row for it.
      return this.activeDelegate().getRowAt(index);
   }

   @Override
   public String getSubtitle() {
      return this.activeDelegate().getSubtitle();
   }

   @Override
   public AnnotationBuilder withSuffix(String text) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withSuffix(text);
      return this;
   }

   @Override
   public AnnotationBuilder markWrapped() {
      this.writableDelegate().markWrapped();
      return this;
   }

   @Override
   public boolean isGrouped() {
      return this.activeDelegate().isGrouped();
   }

   @Override
   public AnnotationBuilder markStacked() {
      this.writableDelegate().markStacked();
      return this;
   }

   @Override
   public boolean isStacked() {
      return this.activeDelegate().isStacked();
   }

   @Override
   public AnnotationBuilder markSpanned() {
      this.writableDelegate().markSpanned();
      return this;
   }

   @Override
   public boolean isWrapped() {
      return this.activeDelegate().isWrapped();
   }

   @Override
   public AnnotationBuilder markCentered() {
      this.writableDelegate().markCentered();
      return this;
   }

   @Override
   public boolean isSpanned() {
      return this.activeDelegate().isSpanned();
   }

   @Override
   public AnnotationBuilder withAnnotationInfo(PropAnnotationInfo.BaseOption option) {
      // Generic option entry point; the builder decides where the option is stored.
      this.writableDelegate().withAnnotationInfo(option);
      return this;
   }

   @Override
   public boolean isCentered() {
      return this.activeDelegate().isCentered();
   }

   public AnnotationBuilder withDividerInfoAlt(PropAnnotationInfo.HeaderInfo headerInfo) {
      this.writableDelegate().withDividerInfo(headerInfo);
      return this;
   }

   @Override
   public PropAnnotationInfo.HeaderInfo getDividerInfo() {
      return this.activeDelegate().getDividerInfo();
   }

   @Override
   public boolean isIndented() {
      return this.activeDelegate().isIndented();
   }

   @Override
   public AnnotationBuilder withTabInfo(PropAnnotationInfo.LocalizedStringOption option) {
      // Unlike withTabInfoAlt, this leaves the local widget type as it is.
      this.writableDelegate().withTabInfo(option);
      return this;
   }

   @Override
   public PropAnnotationInfo.LocalizedStringOption getTabInfo() {
      return this.activeDelegate().getTabInfo();
   }

   @Override
   public boolean isFilled() {
      return this.activeDelegate().isFilled();
   }

   @Override
   public AnnotationBuilder withTreeInfo(PropAnnotationInfo.DynamicLabelInfo labelInfo) {
      this.writableDelegate().withTreeInfo(labelInfo);
      return this;
   }

   @Override
   public PropAnnotationInfo.DynamicLabelInfo getTreeInfo() {
      return this.activeDelegate().getTreeInfo();
   }

   @Override
   public PropAnnotationInfo.MessageTranslator getTooltipInfo() {
      return this.activeDelegate().getTooltipInfo();
   }

   @Override
   public AnnotationBuilder withTooltipInfo(PropAnnotationInfo.MessageTranslator info) {
      this.writableDelegate().withTooltipInfo(info);
      return this;
   }

   @Override
   public PropAnnotationInfo.SymbolProvider getIconInfo() {
      return this.activeDelegate().getIconInfo();
   }

   @Override
   public AnnotationBuilder withTabInfoAlt(PropAnnotationInfo.LocalizedStringOption option) {
      // Sets LABEL locally, then forwards to the builder's withTabInfoAlt rather than its
      // withTabInfo.
      this.withWidgetType(IAnnotation.WidgetType.LABEL);
      this.writableDelegate().withTabInfoAlt(option);
      return this;
   }

   @Override
   public AnnotationBuilder withIconInfo(PropAnnotationInfo.SymbolProvider info) {
      this.writableDelegate().withIconInfo(info);
      return this;
   }

   @Override
   public AnnotationBuilder markBold() {
      // The chained assignment sets both flags, and neither is ever cleared, so after markBold
      // isAllowed returns true for both arguments. These flags are separate from isBold, which
      // reads the builder.
      this.hasPrimaryFlag = this.hasSecondaryFlag = true;
      return this;
   }

   @Override
   public AnnotationBuilder markItalic() {
      // Sets only the primary flag: after markItalic alone, isAllowed(true) is true and
      // isAllowed(false) is false. isItalic reads the builder and does not see this flag.
      this.hasPrimaryFlag = true;
      return this;
   }

   @Override
   public boolean isAllowed(boolean enabled) {
      // The argument picks one of the two local flags; the builder is not consulted.
      return enabled ? this.hasPrimaryFlag : this.hasSecondaryFlag;
   }

   @Override
   public AnnotationBuilder withSuffixAlt(String suffix) {
      this.writableDelegate().withSuffixAlt(suffix);
      return this;
   }

   @Override
   public String getPrefix() {
      return this.activeDelegate().getPrefix();
   }

   @Override
   public AnnotationBuilder bindBoolean(Property property, BooleanProp booleanProp, PropertyBinding binding) {
      // All three arguments are forwarded unchanged to the builder.
      this.writableDelegate().bindBoolean(property, booleanProp, binding);
      return this;
   }

   @Override
   public String getSuffix() {
      return this.activeDelegate().getSuffix();
   }

   @Override
   public String getCaption() {
      return this.activeDelegate().getCaption();
   }

   @Override
   public AnnotationBuilder withCaption(String text) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withCaption(text);
      return this;
   }

   @Override
   public AnnotationBuilder withAssociatedButtonInfo(PropAnnotationInfo.AssociatedButtonInfo buttonInfo) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withAssociatedButtonInfo(buttonInfo);
      return this;
   }

   @Override
   public PropAnnotationInfo.PropertyAccessPolicy getAlternateInfo() {
      return this.activeDelegate().getAlternateInfo();
   }

   @Override
   public AnnotationBuilder withAlternateInfo(PropAnnotationInfo.PropertyAccessPolicy alternateInfo) {
      this.writableDelegate().withAlternateInfo(alternateInfo);
      return this;
   }

   @Override
   public PropAnnotationInfo.AssociatedButtonInfo getAssociatedButtonInfo() {
      return this.activeDelegate().getAssociatedButtonInfo();
   }

   @Override
   public int getMaxLength() {
      return this.activeDelegate().getMaxLength();
   }

   @Override
   public void setMaxLength(int length) {
      // Returns void, so it cannot be chained, but it still allocates the builder like the other
      // setters.
      this.writableDelegate().setMaxLength(length);
   }

   @Override
   public String[] getOptionNames() {
      return this.activeDelegate().getOptionNames();
   }

   @Override
   public AnnotationBuilder withAlternateOptions(String... options) {
      this.writableDelegate().withAlternateOptions(options);
      return this;
   }

   @Override
   public Object getRawDefault() {
      return this.activeDelegate().getRawDefault();
   }

   @Override
   public AnnotationBuilder withValue(Object value) {
      // Any object is accepted and forwarded; getRawDefault reads the builder's stored value.
      this.writableDelegate().withValue(value);
      return this;
   }

   @Override
   public AnnotationBuilder withSpanInfo(PropAnnotationInfo.DisabledPredicate disabledPredicate) {
      this.writableDelegate().withSpanInfo(disabledPredicate);
      return this;
   }

   @Override
   public boolean isSelected() {
      return this.activeDelegate().isSelected();
   }

   @Override
   public boolean isDisplayed() {
      return this.activeDelegate().isDisplayed();
   }

   @Override
   public AnnotationBuilder withRangeInfo(PropAnnotationInfo.IndexedDisabledPredicate info) {
      this.writableDelegate().withRangeInfo(info);
      return this;
   }

   @Override
   public PropAnnotationInfo.IndexedDisabledPredicate getRangeLimits() {
      return this.activeDelegate().getRangeLimits();
   }

   @Override
   public boolean isOpen() {
      return this.activeDelegate().isOpen();
   }

   @Override
   public boolean isAllowedFor(int index, PropertyDef val) {
      // Index and definition pass through unchanged to the builder's check.
      return this.activeDelegate().isAllowedFor(index, val);
   }

   @Override
   public boolean isLocked() {
      return this.activeDelegate().isLocked();
   }

   @Override
   public AnnotationBuilder withScaleInfo(PropAnnotationInfo.ValueSupplier tolerance) {
      this.writableDelegate().withScaleInfo(tolerance);
      return this;
   }

   @Override
   public PropAnnotationInfo.ValueSupplier getScaleInfo() {
      return this.activeDelegate().getScaleInfo();
   }

   @Override
   public boolean isExpanded() {
      return this.activeDelegate().isExpanded();
   }

   @Override
   public AnnotationBuilder setIndented(boolean val) {
      this.writableDelegate().setIndented(val);
      return this;
   }

   @Override
   public AnnotationBuilder withHint(String hint) {
      this.writableDelegate().withHint(hint);
      return this;
   }

   @Override
   public AnnotationBuilder withSpacingInfo(PropAnnotationInfo.SpacingInfo defaults) {
      this.writableDelegate().withSpacingInfo(defaults);
      return this;
   }

   @Override
   public AnnotationBuilder withSizeInfo(PropAnnotationInfo.CellTextFormatter sizeInfo) {
      this.writableDelegate().withSizeInfo(sizeInfo);
      return this;
   }

   @Override
   public String getHint() {
      return this.activeDelegate().getHint();
   }

   @Override
   public AnnotationBuilder withSpacerInfo(PropAnnotationInfo.LabelledIcon icon) {
      this.writableDelegate().withSpacerInfo(icon);
      return this;
   }

   @Override
   public AnnotationBuilder withPaddingInfo(PropAnnotationInfo.ComboBoxItemsMapper mapper) {
      this.writableDelegate().withPaddingInfo(mapper);
      return this;
   }

   @Override
   public AnnotationBuilder withSplitInfo(PropAnnotationInfo.FlagSupplier predicate) {
      this.writableDelegate().withSplitInfo(predicate);
      return this;
   }

   @Override
   public boolean isWritable() {
      return this.activeDelegate().isWritable();
   }

   @Override
   public boolean isRelative() {
      return this.activeDelegate().isRelative();
   }

   @Override
   public AnnotationBuilder withSelectionInfo(PropAnnotationInfo.TextSupplier selectionConfig) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withSelectionInfo(selectionConfig);
      return this;
   }

   @Override
   public String getFooter() {
      return this.activeDelegate().getFooter();
   }

   @Override
   public AnnotationBuilder withOrientationInfo(PropAnnotationInfo.ThemedColorProvider orientationInfo) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withOrientationInfo(orientationInfo);
      return this;
   }

   @Override
   public PropAnnotationInfo.ThemedColorProvider getOrientationInfo() {
      return this.activeDelegate().getOrientationInfo();
   }

   @Override
   public boolean isSeparated() {
      return this.activeDelegate().isSeparated();
   }

   @Override
   public String getCellText(int index, int flag) {
      // Both arguments are forwarded unchanged; the builder produces the text.
      return this.activeDelegate().getCellText(index, flag);
   }

   @Override
   public boolean isMarked() {
      return this.activeDelegate().isMarked();
   }

   @Override
   public PropAnnotationInfo.LabelledIcon getSpacerInfo() {
      return this.activeDelegate().getSpacerInfo();
   }

   @Override
   public boolean isPersistent() {
      return this.activeDelegate().isPersistent();
   }

   @Override
   public PropAnnotationInfo.ComboBoxItemsMapper getPaddingInfo() {
      return this.activeDelegate().getPaddingInfo();
   }

   @Override
   public AnnotationBuilder withSelectionHandler(PropAnnotationInfo.SelectionInfo.SelectionHandler selectionHandler) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withSelectionHandler(selectionHandler);
      return this;
   }

   @Override
   public AnnotationBuilder withFooter(String footer) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withFooter(footer);
      return this;
   }

   @Override
   public PropAnnotationInfo.SelectionInfo getPanelInfo() {
      return this.activeDelegate().getPanelInfo();
   }

   @Override
   public AnnotationBuilder withListBoxType(PropAnnotationInfo.ListBoxType listBoxType) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withListBoxType(listBoxType);
      return this;
   }

   @Override
   public AnnotationBuilder withListBoxLayout(PropAnnotationInfo.ListBoxType listBoxType, PropAnnotationInfo.ActivePredicate layoutMode) {
      AnnotationBuilder builder = this.writableDelegate();
      // Writes the list box type and layout mode in one builder call; getListBoxType and
      // getLayoutMode read them back separately.
      builder.withListBoxLayout(listBoxType, layoutMode);
      return this;
   }

   @Override
   public PropAnnotationInfo.ListBoxType getListBoxType() {
      return this.activeDelegate().getListBoxType();
   }

   @Override
   public PropAnnotationInfo.ActivePredicate getLayoutMode() {
      return this.activeDelegate().getLayoutMode();
   }

   @Override
   public AnnotationBuilder markPlaceholder() {
      this.writableDelegate().markPlaceholder();
      return this;
   }

   @Override
   public boolean isPlaceholder() {
      return this.activeDelegate().isPlaceholder();
   }

   @Override
   public IAnnotation.DefaultType getDefaultType() {
      return this.activeDelegate().getDefaultType();
   }

   @Override
   public AnnotationBuilder withDefaultType(IAnnotation.DefaultType type) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withDefaultType(type);
      return this;
   }

   @Override
   public AnnotationBuilder setClosable(boolean closable) {
      AnnotationBuilder builder = this.writableDelegate();
      // Forwards the given value; isClosable reads the builder.
      builder.setClosable(closable);
      return this;
   }

   @Override
   public boolean isClosable() {
      return this.activeDelegate().isClosable();
   }

   @Override
   public AnnotationBuilder setMovable(boolean movable) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.setMovable(movable);
      return this;
   }

   @Override
   public boolean isMovable() {
      return this.activeDelegate().isMovable();
   }

   @Override
   public AnnotationBuilder markIndented() {
      this.writableDelegate().markIndented();
      return this;
   }

   @Override
   public boolean isResizable() {
      return this.activeDelegate().isResizable();
   }

   @Override
   public AnnotationBuilder markResizable() {
      this.writableDelegate().markResizable();
      return this;
   }

   @Override
   public boolean isScrollable() {
      return this.activeDelegate().isScrollable();
   }

   @Override
   public AnnotationBuilder markScrollable() {
      this.writableDelegate().markScrollable();
      return this;
   }

   @Override
   public boolean isSearchable() {
      return this.activeDelegate().isSearchable();
   }

   @Override
   public AnnotationBuilder markSearchable() {
      this.writableDelegate().markSearchable();
      return this;
   }

   @Override
   public boolean isSortable() {
      return this.activeDelegate().isSortable();
   }

   @Override
   public AnnotationBuilder markCollapsible() {
      this.writableDelegate().markCollapsible();
      return this;
   }

   @Override
   public boolean isCollapsible() {
      return this.activeDelegate().isCollapsible();
   }

   @Override
   public boolean isDefaultShown() {
      return this.activeDelegate().isDefaultShown();
   }

   @Override
   public AnnotationBuilder markDefaultShown() {
      this.writableDelegate().markDefaultShown();
      return this;
   }

   @Override
   public PropAnnotationInfo.SelectionModel getButtonInfo() {
      return this.activeDelegate().getButtonInfo();
   }

   @Override
   public AnnotationBuilder withButtonInfo(PropAnnotationInfo.SelectionModel selectionModel) {
      this.writableDelegate().withButtonInfo(selectionModel);
      return this;
   }

   @Override
   public AnnotationBuilder markLinked() {
      this.writableDelegate().markLinked();
      return this;
   }

   @Override
   public boolean isLinked() {
      return this.activeDelegate().isLinked();
   }

   @Override
   public AnnotationBuilder withDescription(String[] description) {
      this.writableDelegate().withDescription(description);
      return this;
   }

   @Override
   public String[] getHelpLines() {
      return this.activeDelegate().getHelpLines();
   }

   @Override
   public PropAnnotationInfo.ShowTypeHandler getShowTypeHandler() {
      return this.activeDelegate().getShowTypeHandler();
   }

   @Override
   public AnnotationBuilder withShowTypeHandler(PropAnnotationInfo.ShowTypeHandler showTypeHandler) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withShowTypeHandler(showTypeHandler);
      return this;
   }

   @Override
   public AnnotationBuilder withSeparatorInfo(PropAnnotationInfo.KeyIndexMap unit) {
      this.writableDelegate().withSeparatorInfo(unit);
      return this;
   }

   @Override
   public PropAnnotationInfo.KeyIndexMap getSeparatorInfo() {
      return this.activeDelegate().getSeparatorInfo();
   }

   @Override
   public AnnotationBuilder withTooltip(String tooltip) {
      this.writableDelegate().withTooltip(tooltip);
      return this;
   }

   @Override
   public String getDescriptionText() {
      return this.activeDelegate().getDescriptionText();
   }

   @Override
   public AnnotationBuilder withMethodSpec(com.zentaria.util.methods.ParamSpec spec) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withMethodSpec(spec);
      return this;
   }

   @Override
   public com.zentaria.util.methods.ParamSpec getMethodSpec() {
      return this.activeDelegate().getMethodSpec();
   }

   @Override
   public AnnotationBuilder setFixed(boolean isDisabled) {
      AnnotationBuilder builder = this.writableDelegate();
      // setFixed and setFixedFlag forward the same argument to differently named builder methods;
      // isFixed reads the builder.
      builder.setFixed(isDisabled);
      return this;
   }

   @Override
   public boolean isInteractive() {
      return this.activeDelegate().isInteractive();
   }

   @Override
   public AnnotationBuilder withSectionInfo(PropAnnotationInfo.PropertyHandler sectionInfo) {
      this.writableDelegate().withSectionInfo(sectionInfo);
      return this;
   }

   @Override
   public PropAnnotationInfo.PropertyHandler getSectionInfo() {
      return this.activeDelegate().getSectionInfo();
   }

   @Override
   public AnnotationBuilder withObjectKey(Object key, String name) {
      // Key and name go to the builder; withObjectKeyFlag adds a boolean to the same pair.
      this.writableDelegate().withObjectKey(key, name);
      return this;
   }

   @Override
   public AnnotationBuilder withObjectKeyFlag(Object key, String name, boolean flag) {
      this.writableDelegate().withObjectKeyFlag(key, name, flag);
      return this;
   }

   @Override
   public Collection<PropAnnotationInfo.LabelledValue> getItemInfos() {
      return this.activeDelegate().getItemInfos();
   }

   @Override
   public String getDisplayName() {
      return this.activeDelegate().getDisplayName();
   }

   @Override
   public void setTitle(String title) {
      // Returns void, unlike withTitle, which makes a builder call of its own and can be chained.
      this.writableDelegate().setTitle(title);
   }

   @Override
   public AnnotationBuilder markModal() {
      this.writableDelegate().markModal();
      return this;
   }

   @Override
   public boolean isBold() {
      // Reads the builder only; the local flags set by markBold are read by isAllowed, not here.
      return this.activeDelegate().isBold();
   }

   @Override
   public AnnotationBuilder setDocked(boolean docked) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.setDocked(docked);
      return this;
   }

   @Override
   public Boolean getBooleanDefault() {
      return this.activeDelegate().getBooleanDefault();
   }

   @Override
   public AnnotationBuilder markFilled() {
      this.writableDelegate().markFilled();
      return this;
   }

   @Override
   public boolean isItalic() {
      // Reads the builder only; markItalic does not change this result.
      return this.activeDelegate().isItalic();
   }

   @Override
   public AnnotationBuilder markInteractive() {
      this.writableDelegate().markInteractive();
      return this;
   }

   @Override
   public boolean isUnderlined() {
      return this.activeDelegate().isUnderlined();
   }

   @Override
   public AnnotationBuilder markStrict() {
      this.writableDelegate().markStrict();
      return this;
   }

   @Override
   public boolean isStrict() {
      return this.activeDelegate().isStrict();
   }

   @Override
   public AnnotationBuilder withDependencyType(IAnnotation.DependencyType type) {
      this.writableDelegate().withDependencyType(type);
      return this;
   }

   @Override
   public IAnnotation.DependencyType getDependencyType() {
      return this.activeDelegate().getDependencyType();
   }

   @Override
   public AnnotationBuilder withConstraintInfo(PropAnnotationInfo.ValueMatcher namedFlag) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.withConstraintInfo(namedFlag);
      return this;
   }

   @Override
   public PropAnnotationInfo.ValueMatcher getConstraintInfo() {
      return this.activeDelegate().getConstraintInfo();
   }

   @Override
   public boolean isBlocking() {
      return this.activeDelegate().isBlocking();
   }

   @Override
   public AnnotationBuilder setFloating(boolean floating) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.setFloating(floating);
      return this;
   }

   @Override
   public PropAnnotationInfo.ToleranceInfo getValidationInfo() {
      return this.activeDelegate().getValidationInfo();
   }

   @Override
   public AnnotationBuilder withValidationInfo(PropAnnotationInfo.ToleranceInfo info) {
      this.writableDelegate().withValidationInfo(info);
      return this;
   }

   @Override
   public boolean isAnchored() {
      return this.activeDelegate().isAnchored();
   }

   @Override
   public AnnotationBuilder markRequired() {
      this.writableDelegate().markRequired();
      return this;
   }

   @Override
   public PropAnnotationInfo.StretchInfo getStretchInfo() {
      return this.activeDelegate().getStretchInfo();
   }

   @Override
   public AnnotationBuilder withStretchInfo(PropAnnotationInfo.StretchInfo stretchInfo) {
      this.writableDelegate().withStretchInfo(stretchInfo);
      return this;
   }

   @Override
   public List<Pair<String, String>> getPairsFor(String col) {
      return this.activeDelegate().getPairsFor(col);
   }

   @Override
   public void withInfo(PropAnnotationInfo.DefaultPropertyProvider info) {
      // Returns void, so it ends any chain of calls, though it still allocates the builder.
      this.writableDelegate().withInfo(info);
   }

   @Override
   public Collection<ActionContextMenuInfo.ContextMenuAction> getContextMenuItems() {
      return this.activeDelegate().getContextMenuItems();
   }

   @Override
   public AnnotationBuilder withContextMenuItem(
         ActionContextMenuInfo.ContextMenuAction contextMenuAction) {
      // Forwards a single action; withContextMenuItems below forwards a whole collection in one
      // call.
      this.writableDelegate().withContextMenuItem(contextMenuAction);
      return this;
   }

   @Override
   public AnnotationBuilder withContextMenuItems(
         Collection<ActionContextMenuInfo.ContextMenuAction> contextMenuItems) {
      // The collection reference is forwarded as given; this class makes no copy.
      this.writableDelegate().withContextMenuItems(contextMenuItems);
      return this;
   }

   @Override
   public AnnotationBuilder setModal(boolean isModal) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.setModal(isModal);
      return this;
   }

   @Override
   public boolean isModal() {
      return this.activeDelegate().isModal();
   }

   @Override
   public AnnotationBuilder withTitle(String title) {
      // Chainable counterpart of setTitle; getTitle reads the builder.
      AnnotationBuilder builder = this.writableDelegate();
      builder.withTitle(title);
      return this;
   }

   @Override
   public String getTitle() {
      return this.activeDelegate().getTitle();
   }

   @Override
   public boolean isFixed() {
      return this.activeDelegate().isFixed();
   }

   @Override
   public AnnotationBuilder setFixedFlag(boolean isDisabled) {
      AnnotationBuilder builder = this.writableDelegate();
      builder.setFixedFlag(isDisabled);
      return this;
   }

   @Override
   public AnnotationBuilder markDocked() {
      this.writableDelegate().markDocked();
      return this;
   }

   @Override
   public boolean isDocked() {
      return this.activeDelegate().isDocked();
   }

   @Override
   public AnnotationBuilder markFloating() {
      this.writableDelegate().markFloating();
      return this;
   }

   @Override
   public boolean isFloating() {
      return this.activeDelegate().isFloating();
   }

   @Override
   public AnnotationBuilder withFlags(boolean[] flags) {
      // The array reference is forwarded; isIndexAllowed asks the builder about one index at a
      // time.
      this.writableDelegate().withFlags(flags);
      return this;
   }

   @Override
   public boolean isIndexAllowed(int index) {
      return this.activeDelegate().isIndexAllowed(index);
   }

   @Override
   public PropAnnotationInfo.StretchType getStretchType() {
      return this.activeDelegate().getStretchType();
   }

   @Override
   public AnnotationBuilder withStretchType(PropAnnotationInfo.StretchType stretchType) {
      this.writableDelegate().withStretchType(stretchType);
      return this;
   }

   /**
    * Returns null when nothing has been set; unlike getOrCreateEditFieldInfo it creates nothing.
    */
   @Override
   public PropAnnotationInfo.EditFieldInfo getEditFieldInfo2() {
      return this.field;
   }

   @Override
   public ModelObjectRef getPropertyContext2() {
      // Returns the same local field as getPropertyContext and creates nothing, so it is null
      // until a reference is created or set.
      return this.source;
   }

   @Override
   public PropAnnotationInfo.TextSupplier getSelectionInfo() {
      return this.activeDelegate().getSelectionInfo();
   }

   @Override
   public PropAnnotationInfo.CellTextFormatter getSizeInfo() {
      return this.activeDelegate().getSizeInfo();
   }

   @Override
   public boolean isRequired2() {
      // Builder-backed like isRequired; markRequired is the setter in this class that writes the
      // related state.
      return this.activeDelegate().isRequired2();
   }

   @Override
   public AnnotationBuilder withDialogInfoAlt(PropAnnotationInfo.DescribedOption dialogInfo) {
      this.writableDelegate().withDialogInfoAlt(dialogInfo);
      return this;
   }

   @Override
   public AnnotationBuilder setHelpText(String helpText) {
      this.writableDelegate().setHelpText(helpText);
      return this;
   }

   @Override
   public AnnotationBuilder markInternal() {
      this.writableDelegate().markInternal();
      return this;
   }

   @Override
   public AnnotationBuilder markAutoCreated() {
      this.writableDelegate().markAutoCreated();
      return this;
   }

   @Override
   public AnnotationBuilder withDisabledReason(PropAnnotationInfo.StringSupplier reason) {
      this.writableDelegate().withDisabledReason(reason);
      return this;
   }

   @Override
   public boolean isExported() {
      // No setter in this class targets this or the following getters by name, so before any
      // builder write their values come from the shared default builder.
      return this.activeDelegate().isExported();
   }

   @Override
   public boolean isNoCompare() {
      return this.activeDelegate().isNoCompare();
   }

   @Override
   public Boolean getAutoVectorProps() {
      return this.activeDelegate().getAutoVectorProps();
   }

   @Override
   public boolean isNoVectorProps() {
      return this.activeDelegate().isNoVectorProps();
   }

   @Override
   public Integer getInterpolationOrder() {
      return this.activeDelegate().getInterpolationOrder();
   }

   @Override
   public PropAnnotationInfo.TableInfo getInterpolationTable() {
      return this.activeDelegate().getInterpolationTable();
   }
}
