/*
 * Defines the annotation data that tells the property UI how to show and edit a property: table
 * layouts, physical quantity fields, edit field options, file browsing, column specs, ranges,
 * palettes and many small callback interfaces, all nested in one holder class. Many classes are
 * mutable builders whose setters return the same instance so calls chain, and whose getters fill
 * in defaults when nothing was set. TableInfo is the largest: its header provider fixes the column
 * count, and many per-column setters check or size their arrays against the headers at call time,
 * so headers must be in place before those setters run. A few shared constants give fallback
 * behaviour for message mapping, value matching, tree labels and tooltip translation.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.ToolbarPosition;
import com.zentaria.util.application.ApplicationApiClassType;
import com.zentaria.util.classes.FlFileTypes;
import com.zentaria.util.classes.FlHashMap;
import com.zentaria.util.classes.ModelObjectRef;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.interfaces.ValueSource;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.CsColor;
import com.zentaria.util.methods.FlStringUtil;
import com.zentaria.util.methods.MatrixUtil;
import com.zentaria.util.methods.ParamSpec;
import com.zentaria.util.methods.ThemeColorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Holds only static constants and nested types; each nested type is used on its own through the
 * outer name.
 */
public class PropAnnotationInfo {
	
	/**
	 * Shared mapper that renames the unknown-variable error text to the unknown-model-parameter
	 * text. For any other message it returns null, so rethrow passes the exception through
	 * unchanged.
	 */
	public static final MessageMapper MODEL_NAME_MAPPER = new MessageMapper(){

		@Override
		public String mapMessage(String message) {
			// Example: "Unknown_variable_name x" becomes "Unknown_model_parameter x"; a null
			// message, or one without the token, yields null.
			return message == null||!message.contains("Unknown_variable_name") ? null : message.replace("Unknown_variable_name", "Unknown_model_parameter");
		}

	};
	/**
	 * Shared matcher that reports every pair of sources as matching, whatever the strict flag;
	 * resolve is not overridden, so it still returns null.
	 */
	public static final ValueMatcher ALWAYS_MATCH = new ValueMatcher(){

		@Override
		public boolean matches(ValueSource first, ValueSource second, boolean strict) {
			return true;
		}
	};

	/**
	 * Tree labels used while no tree info is set: no rows.
	 */
	public static final DynamicLabelInfo DEFAULT_TREE_INFO = new DynamicLabelInfo(){

		// Returns a matrix with zero rows, so the interface's default getRowCount gives 0 for the
		// default tree info.
		@Override
		public String[][] getStringMatrix(PropertyLookup context) {
			return new String[0][];
		}

		@Override
		public String[] getStringArray(PropertyLookup context) {
			return new String[0];
		}
	};

	/**
	 * Tooltip info used while none is set: it replaces no text and keeps no errors.
	 */
	public static final MessageTranslator NO_TRANSLATION = new MessageTranslator(){};

	/**
	 * Base for turning a thrown FlException into a differently worded CsParserException;
	 * subclasses decide the new text in mapMessage.
	 */
	public static abstract class MessageMapper {
		/**
		 * Never returns normally: it throws either a new exception carrying the mapped message or
		 * the original exception when mapMessage gives null.
		 */
		public void rethrow(FlException e) {
			String message = this.mapMessage(e.getMessage());
			if (message != null) {
				CsParserException mapped = new CsParserException(message);
				// The raw cast treats each element of the parameter pair list as an array of
				// two-element name/value arrays; null groups are skipped, and each pair must hold
				// at least two entries or indexing fails.
				for (String[][] pairs : (ArrayList<String[][]>) (ArrayList) e.getParameterPairs()) {
					if (pairs != null) {
						for (String[] pair : pairs) {
							mapped.addParameterPair(pair[0], pair[1]);
						}
					}
				}
				// The mapped exception carries the same parameter pairs as the original, so only
				// the message text differs.
				throw mapped;
			}
			throw e;
		}

		public abstract String mapMessage(String message);
	}

	/**
	 * Default matcher behaviour is "never match" and "no resolved value"; implementations override
	 * only the parts they need.
	 */
	public static interface ValueMatcher {
		default public boolean matches(ValueSource first, ValueSource second, boolean strict) {
			return false;
		}

		/**
		 * The default returns null whatever the given value is, so a caller that wants to keep its
		 * own value on no match must test for null itself.
		 */
		default public <T> T resolve(String name, T value, ValueSource first, ValueSource second) {
			return null;
		}
	}

	public static interface Marker {
	}
	public static interface PropertyContext {

		public void addProperty(Property property);

		public boolean accepts(ApplicationApiClassType type);

		public boolean isReadOnly();

		public boolean isEnabled();

		public void setValue(Object value);

		public List<Object> getValues();
	}

	public static interface PropertyAccessPolicy {
		public boolean acceptType(String type, Property.PropertyType ... types);
		public boolean inhibitModelDataAccess();
		public boolean isStaticDataAccess();
	}

	/**
	 * Immutable wrapper for a single index fixed at construction.
	 */
	public static class IndexInfo {
		private final int index;

		public IndexInfo(int index) {
			this.index = index;
		}

		public int getIndex() {
			return this.index;
		}
	}

	public static interface KeyIndexMap {
		public int getIndex(String key);

		public String getKey(int index);

		public Set<String> keys();
	}

	@FunctionalInterface
	public static interface ActivePredicate {
		public boolean isActive();
	}

	@FunctionalInterface
	public static interface StringSupplier {
		public String get();
	}

	public static interface BoolFormatter {
		public String format(boolean value);
	}

	public static interface NameList {
		public String[] getNames();
	}

	public static interface HighlightSource {
		public String getHighlight();
	}

	@FunctionalInterface
	public static interface LabelSupplier {
		public String getLabel();
	}

	public static interface SymbolProvider {
		public String getSymbol();

		public boolean useLaTex();

		public String[] getArraySymbols();
	}

	@FunctionalInterface
	public static interface FlagSupplier {
		public boolean get();
	}

	public static interface NamedFlag {
		public boolean isChecked();

		public String getName();
	}

	public static interface ShowTypeHandler {
		public IAnnotation.ShowType getShowType();

		public void doSideEffect(boolean enabled);
	}

	public static interface ValueSupplier {
		public Object get();
	}

	public static interface EditableList
	extends Cloneable {
		public boolean contains(Object item);

		public void addItem(Object item);

		public void removeItem(Object item);

		public List<String> getItems();

		public boolean containsName(String name);

		public boolean isEmpty();

		public boolean isModified();
	}

	/**
	 * Option carrying a description; the container-aware overload falls back to the plain
	 * description unless an implementation overrides it.
	 */
	public static interface DescribedOption extends Marker{
		public String getDescription();

		default public String getDescription(EntityHolder.Container pc) {
			return this.getDescription();
		}
	}

	public static interface StringSource extends Marker{
		public String getString(EntityHolder.Container container);
	}

	public static interface ValueInfo {
		public double getMin();

		public double getMax();

		public double getValue();

		public boolean isValueShown();

		public TickMarks getTickMarks();

		public int getTickCount();

		public ParamSpec getValueSpec();

		public int getPrecision();

		public static  enum TickMarks {
			NONE,
			TICKS,
			TICKS_AND_LABELS_MINMAX,
			TICKS_AND_LABELS;

		}
	}

	public static interface AutoCompleteConfig {
		public int resolveEdim();

		public void setDescription(String description);

		public boolean isAutoCompleteAllowed();

		public boolean isEditFieldsWithAutoCompleteOnly();
	}

	public static interface DisabledPredicate {
		public boolean isDisabled();
	}

	public static interface IndexedDisabledPredicate {
		public boolean isDisabled(int index, PropertyLookup holder);
	}

	public static interface CellTextFormatter {
		public String format(int row, int column);
	}

	public static interface KnobInfo
	extends ValueInfo {
		public KnobMouseMoveStyle getMouseMoveStyle();

		public ParamSpec getMinLabelSpec();

		public ParamSpec getMaxLabelSpec();

		public boolean isCircular();

		public boolean isInverted();

		public static  enum KnobMouseMoveStyle {
			VERTICAL,
			DISTANCE,
			ARC;
		}
	}

	public static interface GaugeScaleInfo
	extends ValueInfo {
		public int getRangeCount();

		public List<Range> getRanges();

		/**
		 * Immutable scale band; each bound has both a numeric value and a ParamSpec.
		 */
		public static class Range {
			public final double lowValue;
			public final double highValue;
			public final ParamSpec lowSpec;
			public final ParamSpec highSpec;

			/**
			 * Arguments come in low value, low spec, high value, high spec order, which differs
			 * from the field declaration order.
			 */
			public Range(double lowValue, ParamSpec lowSpec, double highValue, ParamSpec highSpec) {
				this.lowValue = lowValue;
				this.lowSpec = lowSpec;
				this.highValue = highValue;
				this.highSpec = highSpec;
			}
		}
	}

	public static interface CellEditListener {
		public void onCellEdited(int row, int column, PropertyLookup holder);
	}

	public enum ListBoxType {
		DEFAULT,
		SELECTION,
		GEOMSELECTION
	}

	/**
	 * Mutable, chainable description of a table widget. Per-column settings are kept as arrays
	 * indexed by column; when one is unset, its getter builds a fresh default array from the
	 * current header count, consulting the ColumnConfig first where one is set. Headers come from
	 * a HeadersProvider, so the column count may change between calls.
	 */
	public static class TableInfo implements Cloneable{
		/**
		 * Property name to column indices; stays null until mapProperty is first called.
		 */
		private FlHashMap<String, int[]> propertyColumns = null;
		/**
		 * Static and not final, so a change affects every TableInfo; getColumnWidths uses it as
		 * the total width it splits between columns.
		 */
		private static int DEFAULT_HEIGHT = 250;
		private RowProvider rowSupplier;
		private ColumnConfig columnConfig;
		private boolean reloadable;
		private boolean columnBound;
		private boolean indexBound;
		private boolean placeholder;
		private HeadersProvider headers;
		private CellDisabledRule cellDisabledRule;
		private CellValueProvider cellValueProvider;
		private DisplayPreparer displayPreparer;
		private RowUpdater rowUpdater;
		/**
		 * Lazily created by addContextAction, or replaced wholesale by setContextActions, so it
		 * may be null.
		 */
		private Collection<ActionContextMenuInfo.ContextMenuAction> contextActions = null;
		private boolean rowAddable = true;
		private boolean rowRemovable = true;
		/**
		 * -1 means no row limit has been set; setMaxRows stores any value as given.
		 */
		private int maxRows = -1;
		private int[] columnWidths;
		private boolean[] autoSizeFlags;
		private boolean[] growColumns;
		private boolean[] columnEnabled;
		private boolean[] editableFlags;
		private int[] alignments;
		private boolean[] autoSynch;
		private boolean[] fixedColumns;
		private boolean[] recordFlags;
		private boolean[] selectedColumns;
		private NameList[] columnSpecs;
		private boolean[] pinnedColumns;
		private boolean[] customWidgets;
		private Object[] columnValues;
		private boolean reorderable = false;
		private boolean indexed = false;
		private boolean clearable;
		private boolean deletable;
		private boolean insertable;
		private int minRows;
		private int minSize;
		private int maxSize;
		/**
		 * NONE until enableLoadSave or setLoadSaveType runs; registerExcelProperties switches it
		 * to BOTH.
		 */
		private LoadSaveType loadSave = LoadSaveType.NONE;
		private boolean listed = true;
		private boolean exportable;
		private int orderIndex = -1;
		private List<String> items;
		private List<com.zentaria.util.classes.Pair<String, Integer>> pairs = null;
		private Set<String> excludedNames = null;
		private IAnnotation.WidgetType[] widgetTypes;
		private boolean allowEmpty = false;
		private boolean[] selectableFlags;
		private String[][] matrixValues;
		private boolean[] rowFlags;
		private boolean[] lockedFlags;
		private Check[] choiceChecks;
		private Check[][] choiceMatrixChecks;
		private String[] rowNames = null;
		private boolean trimmable = true;
		/**
		 * -1 means no index column; setIndex and markIndexed rewrite it.
		 */
		private int indexValue = -1;
		/**
		 * Column given to bindColumn; -1 while the table is not bound.
		 */
		private int boundIndex = -1;
		private boolean rowLabelled = false;
		private boolean multiSelect = false;
		private boolean wrapRows = false;
		private boolean ordered = false;
		private boolean lazy = false;
		private boolean hideHeaders = false;
		private ToolbarPosition toolbarPosition = ToolbarPosition.BELOW;
		private String emptyText = null;
		private String helpText = null;
		private boolean copyable = true;
		private boolean pasteable = true;
		private boolean sortable = false;
		private int[] highlightRows = null;
		private CellEditListener cellEditListener;
		private String[] headerNames = null;
		private boolean visible = true;
		private String[] rowLabels = null;
		/**
		 * Default row height used until setRowHeight is called.
		 */
		private int rowHeight = 40;
		private boolean compact = false;
		private boolean flipped = false;

		public TableInfo setCellEditListener(CellEditListener listener) {
			this.cellEditListener = listener;
			return this;
		}

		public TableInfo setRowSupplier(RowProvider row) {
			this.rowSupplier = row;
			return this;
		}

		/**
		 * Sets the copyable flag together with the config, so calling this later overrides
		 * markNotCopyable or bindColumn.
		 */
		public TableInfo setColumnConfig(ColumnConfig config, boolean copyable) {
			this.columnConfig = config;
			this.copyable = copyable;
			return this;
		}

		public ColumnConfig getColumnConfig() {
			return this.columnConfig;
		}

		/**
		 * Null actions are ignored; the list is created on the first non-null action.
		 */
		public TableInfo addContextAction(ActionContextMenuInfo.ContextMenuAction action) {
			if (action != null) {
				if (this.contextActions == null) {
					this.contextActions = new ArrayList();
				}
				this.contextActions.add(action);
			}
			return this;
		}

		/**
		 * Stores the caller's collection itself, possibly null; later addContextAction calls add
		 * into that same collection.
		 */
		public TableInfo setContextActions(Collection<ActionContextMenuInfo.ContextMenuAction> items) {
			this.contextActions = items;
			return this;
		}

		public Collection<ActionContextMenuInfo.ContextMenuAction> getContextActions() {
			return this.contextActions;
		}

		/**
		 * The varargs array is captured by the provider and returned on every getHeaders call, so
		 * the column count is fixed by this array.
		 */
		public TableInfo(String ... headers) {
			this.headers = new HeadersProvider(){

				@Override
				public String[] getHeaders() {
					return headers;
				}
			};
		}

		/**
		 * Rejects a null source up front; headers are then re-read from the source on each
		 * getHeaders call, so the column count can vary over time.
		 */
		public TableInfo(DynamicLabelInfo labelInfo) {
			if (labelInfo == null) {
				throw new RuntimeException("Invalid dynamic header info object");
			}
			this.headers = new HeadersProvider(){

				@Override
				public String[] getHeaders() {
					// No PropertyLookup context is available here, so null is passed.
					return labelInfo.getStringArray(null);
				}
			};
		}

		/**
		 * Maps a property to one or more columns. Indices at or above the header count throw; no
		 * column may be claimed by two mappings.
		 */
		public TableInfo mapProperty(String name, int ... cols) {
			if (this.propertyColumns == null) {
				this.propertyColumns = new FlHashMap();
			}
			// Only the upper bound is checked; negative indices pass this loop.
			for (int c : cols) {
				if (c >= this.getHeaders().length) {
					throw new RuntimeException("Column index out of range");
				}
			}
			// The check compares against every existing entry, including an earlier mapping under
			// the same name, so remapping a name to a column it already owns throws. Negative
			// indices are skipped and never conflict.
			for (int[] e : this.propertyColumns.values()) {
				for (int c : cols) {
					if (c < 0 || !MatrixUtil.contains(e, c)) continue;
					throw new RuntimeException("Two properties cannot map to the same column");
				}
			}
			// A later call with the same name replaces its earlier column list.
			this.propertyColumns.put(name, cols);
			return this;
		}

		public FlHashMap<String, int[]> getPropertyColumns() {
			if (this.propertyColumns != null && this.rowLabels != null) {
				// Shifts a copy so the stored mapping keeps unshifted indices; e.g. {"a": [0, 2]}
				// is returned as {"a": [1, 3]}.
				FlHashMap<String, int[]> result = this.propertyColumns.copy();
				// Row labels take the first column, so every mapped column moves one step right
				result.replaceAll((key, value) -> MatrixUtil.addToEach(value, 1));
				return result;
			}
			// Without row labels the stored map itself is returned, or null if nothing was mapped.
			return this.propertyColumns;
		}

		public TableInfo disableRowAdd() {
			this.rowAddable = false;
			return this;
		}

		public TableInfo disableRowRemove() {
			this.rowRemovable = false;
			return this;
		}

		public TableInfo markOrdered() {
			this.ordered = true;
			return this;
		}

		public boolean isOrdered() {
			return this.ordered;
		}

		public TableInfo setMaxRows(int rows) {
			this.maxRows = rows;
			return this;
		}

		/**
		 * Stores widths as given; when neither grow flags nor a ColumnConfig are set, it also
		 * derives grow flags, marking each column with a non-zero width as growable.
		 */
		public TableInfo setColumnWidths(int ... widths) {
			this.columnWidths = widths;
			if (this.growColumns == null && this.columnConfig == null) {
				boolean needGrow = false;
				// Example: widths {100, 0, 50} give grow flags {true, false, true}.
				boolean[] grow = new boolean[widths.length];
				for (int i = 0; i < widths.length; ++i) {
					grow[i] = widths[i] != 0;
					needGrow |= grow[i];
				}
				// If every width is 0, the grow flags stay unset and getGrowFlags falls back to
				// its defaults.
				if (needGrow) {
					this.growColumns = grow;
				}
			}
			return this;
		}

		/**
		 * Length is checked against the current header count, so headers must be set first; the
		 * same check guards the grow, editable, alignment, autoSynch, flag, enabled and record
		 * setters below.
		 */
		public TableInfo setAutoSizeFlags(boolean ... autoSize) {
			if (autoSize.length != this.getHeaders().length) {
				throw new IllegalArgumentException("The number of autoSize values must equal the number of headers.");
			}
			this.autoSizeFlags = autoSize;
			return this;
		}

		public TableInfo setGrowColumns(boolean ... grow) {
			if (grow.length != this.getHeaders().length) {
				throw new IllegalArgumentException("The number of grow flags must equal the number of headers.");
			}
			this.growColumns = grow;
			return this;
		}

		public TableInfo setEditableFlags(boolean ... editable) {
			if (editable.length != this.getHeaders().length) {
				throw new IllegalArgumentException("The number of editable flags must equal the number of headers.");
			}
			this.editableFlags = editable;
			return this;
		}

		public TableInfo setAlignments(int ... alignment) {
			if (alignment.length != this.getHeaders().length) {
				throw new IllegalArgumentException("The number of alignment settings must equal the number of headers.");
			}
			this.alignments = alignment;
			return this;
		}

		public TableInfo setAutoSynch(boolean ... autoSynch) {
			if (autoSynch.length != this.getHeaders().length) {
				throw new IllegalArgumentException("The number of autoSynch flags must equal the number of headers.");
			}
			this.autoSynch = autoSynch;
			return this;
		}

		private boolean[] columnFlags;
		private boolean[] hiddenFlags;
		private boolean[] unitFlags;
		private boolean[] readOnlyColumns;
		private int[] unitColumnIndex;
		private boolean autoHeight = false;
		private boolean hasFlags;
		private boolean hasEmptyRow = false;

		/**
		 * Same as setColumnFlags but also turns on usesFlags.
		 */
		public TableInfo setFlags(boolean ... flags) {
			this.setColumnFlags(flags);
			this.hasFlags = true;
			return this;
		}

		public TableInfo setColumnFlags(boolean ... flags) {
			if (flags.length != this.getHeaders().length) {
				throw new IllegalArgumentException("The number of flags must equal the number of headers.");
			}
			this.columnFlags = flags;
			return this;
		}

		public TableInfo setHasEmptyRow(boolean flag) {
			this.hasEmptyRow = flag;
			return this;
		}

		public TableInfo setColumnEnabled(boolean ... flags) {
			if (flags.length != this.getHeaders().length) {
				throw new IllegalArgumentException("The number of flags must equal the number of headers.");
			}
			this.columnEnabled = flags;
			return this;
		}

		public TableInfo setRecordFlags(boolean ... flags) {
			if (flags.length != this.getHeaders().length) {
				throw new IllegalArgumentException("The number of record flags must equal the number of headers.");
			}
			this.recordFlags = flags;
			return this;
		}

		/**
		 * Rebuilds the whole array at the current header count, so earlier selections are dropped;
		 * an index outside 0..count-1 throws ArrayIndexOutOfBoundsException. The pinned, hidden
		 * and read-only setters follow the same pattern.
		 */
		public TableInfo setSelectedColumns(int ... columns) {
			this.selectedColumns = new boolean[this.getHeaders().length];
			for (int c : columns) {
				this.selectedColumns[c] = true;
			}
			return this;
		}

		/**
		 * The array is sized once, on the first call, to the header count at that moment; it is
		 * not resized if the headers change later.
		 */
		public TableInfo setColumnSpec(int column, NameList spec) {
			if (this.columnSpecs == null) {
				this.columnSpecs = new NameList[this.getHeaders().length];
			}
			this.columnSpecs[column] = spec;
			return this;
		}

		public TableInfo setPinnedColumns(int ... columns) {
			this.pinnedColumns = new boolean[this.getHeaders().length];
			for (int c : columns) {
				this.pinnedColumns[c] = true;
			}
			return this;
		}

		public TableInfo setHiddenColumns(int ... columns) {
			this.hiddenFlags = new boolean[this.getHeaders().length];
			for (int c : columns) {
				this.hiddenFlags[c] = true;
			}
			return this;
		}

		public TableInfo setReadOnlyColumns(int[] columns) {
			this.readOnlyColumns = new boolean[this.getHeaders().length];
			for (int c : columns) {
				this.readOnlyColumns[c] = true;
			}
			return this;
		}

		/**
		 * Marks each target column as a unit column and records its source column. Example:
		 * sources {0}, targets {2} set unitFlags[2] = true and unitColumnIndex[2] = 0.
		 */
		public TableInfo setUnitColumns(int[] sourceColumns, int[] targetColumns) {
			if (sourceColumns.length != targetColumns.length) {
				throw new IllegalArgumentException("Unit column and expression column arrays must have equal lengths");
			}
			this.unitFlags = new boolean[this.getHeaders().length];
			this.unitColumnIndex = new int[this.getHeaders().length];
			for (int i = 0; i < sourceColumns.length; ++i) {
				this.unitFlags[targetColumns[i]] = true;
				this.unitColumnIndex[targetColumns[i]] = sourceColumns[i];
			}
			return this;
		}

		public TableInfo setFixedColumns(boolean[] fixedColumns) {
			this.fixedColumns = fixedColumns;
			return this;
		}

		public boolean isAutoHeight() {
			return this.autoHeight;
		}

		public void setAutoHeight(boolean autoHeight) {
			this.autoHeight = autoHeight;
		}

		/**
		 * Resets every widget type to EDIT as well as marking the custom columns, so any types
		 * from an earlier setWidgetTypes call are lost.
		 */
		public TableInfo setCustomWidgets(int[] columns) {
			this.customWidgets = new boolean[this.getHeaders().length];
			this.widgetTypes = new IAnnotation.WidgetType[this.getHeaders().length];
			Arrays.fill(this.widgetTypes, IAnnotation.WidgetType.EDIT);
			for (int c : columns) {
				this.customWidgets[c] = true;
			}
			return this;
		}

		/**
		 * Types are paired with columns by position; types must be at least as long as columns.
		 * Unlisted columns keep EDIT and are not marked custom.
		 */
		public TableInfo setWidgetTypes(int[] columns, IAnnotation.WidgetType[] types) {
			this.widgetTypes = new IAnnotation.WidgetType[this.getHeaders().length];
			Arrays.fill(this.widgetTypes, IAnnotation.WidgetType.EDIT);
			this.customWidgets = new boolean[this.getHeaders().length];
			int t = 0;
			for (int c : columns) {
				this.customWidgets[c] = true;
				this.widgetTypes[c] = types[t++];
			}
			return this;
		}

		public CellEditListener getCellEditListener() {
			return this.cellEditListener;
		}

		/**
		 * Iterates over values, so columns must have at least as many entries; unlisted columns
		 * hold null.
		 */
		public TableInfo setColumnValues(int[] columns, Object[] values) {
			this.columnValues = new Object[this.getHeaders().length];
			for (int i = 0; i < values.length; ++i) {
				this.columnValues[columns[i]] = values[i];
			}
			return this;
		}

		/**
		 * Goes through setIndex, so the table still counts as indexed and deletable, just with
		 * index column -1.
		 */
		public TableInfo markNoIndex() {
			return this.setIndex(-1);
		}

		public TableInfo setTrimmable(boolean trimmable) {
			this.trimmable = trimmable;
			return this;
		}

		/**
		 * Indexing excludes reloading: this clears reloadable and also turns on deletable.
		 */
		public TableInfo setIndex(int column) {
			this.indexed = true;
			this.deletable = true;
			this.reloadable = false;
			this.indexValue = column;
			return this;
		}

		/**
		 * Marks the table indexed without an index column and without touching deletable or
		 * reloadable.
		 */
		public TableInfo markIndexed() {
			this.indexed = true;
			this.indexValue = -1;
			return this;
		}

		public TableInfo markClearable() {
			this.clearable = true;
			return this;
		}

		public TableInfo markDeletable() {
			this.deletable = true;
			return this;
		}

		public TableInfo markInsertable() {
			this.insertable = true;
			return this;
		}

		/**
		 * The reverse of setIndex: reloading clears the indexed flag.
		 */
		public TableInfo markReloadable() {
			this.reloadable = true;
			this.indexed = false;
			return this;
		}

		/**
		 * Binding to a column turns off reloading, indexing, copying and deleting, and records the
		 * column in boundIndex; a later setter can turn these back on.
		 */
		public TableInfo bindColumn(ColumnConfig columnConfig, int column) {
			this.columnConfig = columnConfig;
			this.reloadable = false;
			this.indexed = false;
			this.columnBound = true;
			this.copyable = false;
			this.deletable = false;
			this.indexBound = true;
			this.boundIndex = column;
			return this;
		}

		public TableInfo enableLoadSave() {
			return this.setLoadSaveType(LoadSaveType.BOTH);
		}

		public TableInfo setLoadSaveType(LoadSaveType type) {
			this.loadSave = type;
			return this;
		}

		public TableInfo markUnlisted() {
			this.listed = false;
			return this;
		}

		public TableInfo markExportable() {
			this.exportable = true;
			return this;
		}

		/**
		 * Turns on load and save and registers read-only, bold string properties for file name,
		 * sheet and range, plus one boolean per Excel option. Names are the reference name plus
		 * "excel" plus a key: for a property named "t", "texcelfilename" with description "t excel
		 * filename".
		 */
		public TableInfo registerExcelProperties(Property ref, PropSet props) {
			this.enableLoadSave();
			String refName = ref.getName();
			String prefix = refName + "excel";
			String descrePrefix = refName + " excel ";
			Property str = new StringProperty(prefix + "filename", descrePrefix+"filename", "");
			str.annotate().markEnabled().markReadOnly().markBold();
			props.registerProp(str);
			str = new StringProperty(prefix + "sheet", descrePrefix+"sheet", "");
			str.annotate().markEnabled().markReadOnly().markBold();
			props.registerProp(str);
			str = new StringProperty(prefix + "range", descrePrefix+"range", "");
			str.annotate().markEnabled().markReadOnly().markBold();
			props.registerProp(str);
			// One boolean property per option, named with the same prefix plus the option key and
			// defaulting to the option's default value.
			for (ExcelBoolOption opt : ExcelBoolOption.values()) {
				str = new BooleanProp(prefix + opt.getKey(), descrePrefix+opt.getKey(), opt.getDefaultValue());
				str.annotate().markEnabled().markReadOnly().markBold();
				props.registerProp(str);
			}
			return this;
		}

		public TableInfo setRowUpdater(RowUpdater rowUpdater) {
			this.rowUpdater = rowUpdater;
			return this;
		}

		public RowUpdater getRowUpdater() {
			return this.rowUpdater;
		}

		public TableInfo setOrderIndex(int index) {
			this.orderIndex = index;
			return this;
		}

		/**
		 * The list is created on the first call; getItems returns null until then.
		 */
		public TableInfo addItem(String item) {
			if (this.items == null) {
				this.items = new ArrayList<String>();
			}
			this.items.add(item);
			return this;
		}

		public List<String> getItems() {
			return this.items;
		}

		private Map<String, Runnable> actions;
		private Map<String, Runnable> secondaryActions;

		/**
		 * A title used twice keeps only the last action; getAction returns null for unknown titles
		 * or when no action was ever added.
		 */
		public TableInfo putAction(String title, Runnable action) {
			if (this.actions == null) {
				this.actions = new HashMap<String, Runnable>();
			}
			this.actions.put(title, action);
			return this;
		}

		public Runnable getAction(String title) {
			return this.actions != null ? this.actions.get(title) : null;
		}

		public TableInfo putSecondaryAction(String title, Runnable action) {
			if (this.secondaryActions == null) {
				this.secondaryActions = new HashMap<String, Runnable>();
			}
			this.secondaryActions.put(title, action);
			return this;
		}

		public Runnable getSecondaryAction(String title) {
			return this.secondaryActions != null ? this.secondaryActions.get(title) : null;
		}

		public TableInfo addPair(String name) {
			return this.addPair(name, -1);
		}

		/**
		 * The integer defaults to -1 in the single-argument overload; duplicates are kept in
		 * insertion order.
		 */
		public TableInfo addPair(String name, int default_) {
			if (this.pairs == null) {
				this.pairs = new ArrayList<com.zentaria.util.classes.Pair<String, Integer>>();
			}
			this.pairs.add(new com.zentaria.util.classes.Pair<String, Integer>(name, default_));
			return this;
		}

		public List<com.zentaria.util.classes.Pair<String, Integer>> getPairs() {
			return this.pairs;
		}

		private boolean dirty = false;

		public boolean isDirty() {
			return this.dirty;
		}

		public void markDirty() {
			this.dirty = true;
		}

		/**
		 * Duplicate names collapse in the set; each call replaces the earlier set.
		 */
		public void setExcludedNames(String[] names) {
			this.excludedNames = new HashSet<String>(Arrays.asList(names));
		}

		public Set<String> getExcludedNames() {
			return this.excludedNames;
		}

		public String[] getHeaders() {
			return this.headers.getHeaders();
		}

		public TableInfo setHeaders(HeadersProvider headers) {
			this.headers = headers;
			return this;
		}

		/**
		 * True when any header is non-null or there are no headers at all; false only when every
		 * header is null and at least one exists, as with the header arrays PhysicalQuantityInfo
		 * builds.
		 */
		public boolean isHeaderDefined() {
			for (String h : this.getHeaders()) {
				if (h == null) continue;
				return true;
			}
			if (this.getHeaders().length == 0) {
				return true;
			}
			return false;
		}

		public boolean isRowAddable() {
			return this.rowAddable;
		}

		public boolean isRowRemovable() {
			return this.rowRemovable;
		}

		public int getMaxRows() {
			return this.maxRows;
		}

		/**
		 * Explicit widths win, then the ColumnConfig widths, then an even split of the static
		 * total.
		 */
		public int[] getColumnWidths() {
			if (this.columnWidths != null) {
				return this.columnWidths;
			}
			int[] result = new int[this.getHeaders().length];
			if (this.columnConfig != null) {
				for (int i = 0; i < result.length; ++i) {
					result[i] = this.columnConfig.getWidth(i);
				}
				return result;
			}
			if (result.length > 0) {
				// Integer division: with 3 headers each column gets 250 / 3 = 83.
				Arrays.fill(result, DEFAULT_HEIGHT / result.length);
			}
			return result;
		}

		/**
		 * Flags are per column: a column counts when its width is 0, or when its entry in rowFlags
		 * is set and the column is not selectable. With no row flags, only zero-width columns
		 * count.
		 */
		public boolean[] getResizableFlags() {
			int i;
			int[] result1 = this.getColumnWidths();
			boolean[] result2 = this.getRowFlags() != null ? this.getRowFlags() : new boolean[result1.length];
			boolean[] result3 = new boolean[result1.length];
			for (i = 0; i < result1.length; ++i) {
				// The && binds tighter than ||, so a zero width alone is enough.
				result3[i] = result1[i] == 0 || result2[i] && !this.getSelectableFlags()[i];
			}
			return result3;
		}

		public int[] getResizableWidths() {
			return MatrixUtil.indicesOf(this.getResizableFlags(), true);
		}

		public boolean[] getAutoSizeFlags() {
			if (this.autoSizeFlags != null) {
				return this.autoSizeFlags;
			}
			boolean[] result = new boolean[this.getHeaders().length];
			if (this.columnConfig != null) {
				for (int i = 0; i < result.length; ++i) {
					result[i] = this.columnConfig.isAutoSize(i);
				}
				return result;
			}
			return result;
		}

		public boolean[] getGrowFlags() {
			if (this.growColumns != null) {
				return this.growColumns;
			}
			boolean[] result = new boolean[this.getHeaders().length];
			if (this.columnConfig != null) {
				for (int i = 0; i < result.length; ++i) {
					result[i] = this.columnConfig.isGrowable(i);
				}
				return result;
			}
			Arrays.fill(result, true);
			return result;
		}

		/**
		 * Default arrays in these getters are newly built on each call; writing into them does not
		 * change the table.
		 */
		public boolean[] getEditableFlags() {
			if (this.editableFlags != null) {
				return this.editableFlags;
			}
			boolean[] result = new boolean[this.getHeaders().length];
			Arrays.fill(result, true);
			return result;
		}

		public int[] getAlignments() {
			if (this.alignments != null) {
				return this.alignments;
			}
			int[] result = new int[this.getHeaders().length];
			// Every column defaults to alignment value 1 when none were set.
			Arrays.fill(result, 1);
			return result;
		}

		public boolean[] getAutoSynch() {
			if (this.autoSynch != null) {
				return this.autoSynch;
			}
			boolean[] result = new boolean[this.getHeaders().length];
			Arrays.fill(result, false);
			return result;
		}

		/**
		 * Starts from explicit flags, else the ColumnConfig, else all true, then forces every
		 * zero-width column to disabled.
		 */
		public boolean[] getColumnEnabled() {
			boolean[] result;
			if (this.columnEnabled != null) {
				result = this.columnEnabled;
			} else {
				result = new boolean[this.getHeaders().length];
				if (this.columnConfig != null) {
					for (int i = 0; i < result.length; ++i) {
						result[i] = this.columnConfig.isEnabledColumn(i);
					}
				} else {
					Arrays.fill(result, true);
				}
			}
			int[] widths = this.getColumnWidths();
			// The zero-width rule is skipped when the width count differs from the flag count.
			if (widths == null || widths.length != result.length) {
				return result;
			}
			// When explicit flags were set, this writes into that stored array, so a zero-width
			// column stays disabled in it afterwards.
			for (int i = 0; i < widths.length; ++i) {
				if (widths[i] != 0) continue;
				result[i] = false;
			}
			return result;
		}

		public boolean[] getColumnFlags() {
			if (this.columnFlags != null) {
				return this.columnFlags;
			}
			boolean[] result = new boolean[this.getHeaders().length];
			Arrays.fill(result, false);
			return result;
		}

		public boolean usesFlags() {
			return this.hasFlags;
		}

		public boolean isEmptyRowAllowed() {
			return this.hasEmptyRow;
		}

		public boolean[] getRecordFlags() {
			if (this.recordFlags != null) {
				return this.recordFlags;
			}
			boolean[] result = new boolean[this.getHeaders().length];
			Arrays.fill(result, true);
			return result;
		}

		public boolean[] getSelectedColumns() {
			if (this.selectedColumns != null) {
				return this.selectedColumns;
			}
			return new boolean[this.getHeaders().length];
		}

		public NameList[] getColumnSpecs() {
			if (this.columnSpecs != null) {
				return this.columnSpecs;
			}
			return new NameList[this.getHeaders().length];
		}

		public boolean[] getPinnedColumns() {
			if (this.pinnedColumns != null) {
				return this.pinnedColumns;
			}
			return new boolean[this.getHeaders().length];
		}

		/**
		 * Unlike most getters, this returns null when setHiddenColumns was never called.
		 */
		public boolean[] getHiddenFlags() {
			return this.hiddenFlags;
		}

		public boolean[] getReadOnlyColumns() {
			if (this.readOnlyColumns != null) {
				return this.readOnlyColumns;
			}
			return new boolean[this.getHeaders().length];
		}

		public boolean[] getUnitFlags() {
			if (this.unitFlags != null) {
				return this.unitFlags;
			}
			return new boolean[this.getHeaders().length];
		}

		/**
		 * Null until setUnitColumns; entries of columns not marked as unit columns are 0.
		 */
		public int[] getUnitColumnIndex() {
			return this.unitColumnIndex;
		}

		public boolean[] getFixedColumns() {
			if (this.fixedColumns != null) {
				return this.fixedColumns;
			}
			return new boolean[this.getHeaders().length];
		}

		public boolean[] getCustomWidgets() {
			if (this.customWidgets != null) {
				return this.customWidgets;
			}
			return new boolean[this.getHeaders().length];
		}

		public IAnnotation.WidgetType[] getWidgetTypes() {
			if (this.widgetTypes != null) {
				return this.widgetTypes;
			}
			IAnnotation.WidgetType[] result = new IAnnotation.WidgetType[this.getHeaders().length];
			Arrays.fill(result, IAnnotation.WidgetType.EDIT);
			return result;
		}

		public Object[] getColumnValues() {
			if (this.columnValues != null) {
				return this.columnValues;
			}
			return new Object[this.getHeaders().length];
		}

		public boolean isIndexed() {
			return this.indexed;
		}

		public int getIndexValue() {
			return this.indexValue;
		}

		public boolean isClearable() {
			return this.clearable;
		}

		public boolean isDeletable() {
			return this.deletable;
		}

		public boolean isInsertable() {
			return this.insertable;
		}

		public LoadSaveType getLoadSaveType() {
			return this.loadSave;
		}

		public boolean isListed() {
			return this.listed;
		}

		public int getOrderIndex() {
			return this.orderIndex;
		}

		public boolean isReloadable() {
			return this.reloadable;
		}

		public boolean isRowLabelled() {
			return this.rowLabelled;
		}

		public TableInfo setRowLabelled(boolean flag) {
			this.rowLabelled = flag;
			return this;
		}

		public boolean isColumnBound() {
			return this.columnBound;
		}

		public boolean isIndexBound() {
			return this.indexBound;
		}

		public boolean isExportable() {
			return this.exportable;
		}

		public TableInfo markAllowEmpty() {
			this.allowEmpty = true;
			return this;
		}

		public boolean isAllowEmpty() {
			return this.allowEmpty;
		}

		public TableInfo setSelectableFlags(boolean ... flags) {
			this.selectableFlags = flags;
			return this;
		}

		/**
		 * Explicit flags win, then the ColumnConfig, else no column is selectable.
		 */
		public boolean[] getSelectableFlags() {
			if (this.selectableFlags != null) {
				return this.selectableFlags;
			}
			boolean[] result = new boolean[this.getHeaders().length];
			if (this.columnConfig != null) {
				for (int i = 0; i < result.length; ++i) {
					result[i] = this.columnConfig.isSelectable(i);
				}
				return result;
			}
			Arrays.fill(result, false);
			return result;
		}

		public TableInfo setMatrixValues(String[][] values) {
			this.matrixValues = values;
			return this;
		}

		public String[][] getMatrixValues() {
			return this.matrixValues;
		}

		public TableInfo markPlaceholder() {
			this.placeholder = true;
			return this;
		}

		public boolean isPlaceholder() {
			return this.placeholder;
		}

		public TableInfo setRowFlags(boolean ... flags) {
			this.rowFlags = flags;
			return this;
		}

		public boolean[] getRowFlags() {
			return this.rowFlags;
		}

		private boolean[] pinnedRows;
		private boolean[] frozenRows;

		public TableInfo setPinnedRows(boolean[] rows) {
			this.pinnedRows = rows;
			return this;
		}

		public TableInfo setFrozenRows(boolean[] rows) {
			this.frozenRows = rows;
			return this;
		}

		public boolean[] getPinnedRows() {
			return this.pinnedRows;
		}

		public boolean[] getFrozenRows() {
			return this.frozenRows;
		}

		public String[] getRowNames() {
			return this.rowNames;
		}

		public TableInfo setRowNames(String[] names) {
			this.rowNames = names;
			return this;
		}

		public boolean isTrimmable() {
			return this.trimmable;
		}

		public TableInfo setLockedFlags(boolean ... flags) {
			this.lockedFlags = flags;
			return this;
		}

		public boolean[] getLockedFlags() {
			return this.lockedFlags;
		}

		/**
		 * Choice checks and matrix checks are mutually exclusive; setting one after the other
		 * throws. Passing null leaves the field null, so it does not block the other setter.
		 */
		public TableInfo setChoiceChecks(Check ... checks) {
			if (this.choiceMatrixChecks != null) {
				throw new IllegalStateException("Calling both 'choiceChecks' and 'choiceMatrixChecks' is not supported");
			}
			this.choiceChecks = checks;
			return this;
		}

		public Check[] getChoiceChecks() {
			return this.choiceChecks;
		}

		public TableInfo setChoiceMatrixChecks(Check[][] checks) {
			if (this.choiceChecks != null) {
				throw new IllegalStateException("Calling both 'choiceChecks' and 'choiceMatrixChecks' is not supported");
			}
			this.choiceMatrixChecks = checks;
			return this;
		}

		public Check[][] getChoiceMatrixChecks() {
			return this.choiceMatrixChecks;
		}

		/**
		 * Asks the row supplier for a new row; null when no supplier is set.
		 */
		public String[] getNewRow() {
			if (this.rowSupplier != null) {
				return this.rowSupplier.getNewTableRow();
			}
			return null;
		}

		/**
		 * Parameter names reach only a ParamRowProvider; any other supplier ignores them.
		 */
		public String[] getNewRow(String[] parameterNames) {
			if (this.rowSupplier != null) {
				return this.rowSupplier instanceof ParamRowProvider ? ((ParamRowProvider)this.rowSupplier).getNewTableRow(parameterNames) : this.rowSupplier.getNewTableRow();
			}
			return null;
		}

		public boolean hasRowSupplier() {
			return this.rowSupplier != null ? true : false;
		}

		public boolean isVisible() {
			return this.visible;
		}

		public void setHeaderNames(String ... names) {
			this.headerNames = names;
		}

		/**
		 * Never returns null; unset names become an empty array.
		 */
		public String[] getHeaderNames() {
			if (this.headerNames == null) {
				return new String[0];
			}
			return this.headerNames;
		}

		public void setDisplayPreparer(DisplayPreparer displayPreparer) {
			this.displayPreparer = displayPreparer;
		}

		/**
		 * Does nothing unless a display preparer was set.
		 */
		public void prepareDisplay() {
			if (this.displayPreparer != null) {
				this.displayPreparer.preparePropertiesForTableDisplay();
			}
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public int getMaxSize() {
			return this.maxSize;
		}

		public TableInfo setMaxSize(int maxSize) {
			this.maxSize = maxSize;
			return this;
		}

		public int getMinRows() {
			return this.minRows;
		}

		public TableInfo setMinRows(int minRows) {
			this.minRows = minRows;
			return this;
		}

		public boolean isReorderable() {
			return this.reorderable;
		}

		public void setReorderable(boolean reorderable) {
			this.reorderable = reorderable;
		}

		public int getMinSize() {
			return this.minSize;
		}

		public TableInfo setMinSize(int minSize) {
			this.minSize = minSize;
			return this;
		}

		private String label = null;

		public TableInfo setLabel(String label) {
			this.label = label;
			return this;
		}

		public String getLabel() {
			return this.label;
		}

		public TableInfo setCellDisabledRule(CellDisabledRule cellDisabledRule) {
			this.cellDisabledRule = cellDisabledRule;
			return this;
		}

		public CellDisabledRule getCellDisabledRule() {
			return this.cellDisabledRule;
		}

		public TableInfo setCellValueProvider(CellValueProvider valueProvider) {
			this.cellValueProvider = valueProvider;
			return this;
		}

		public CellValueProvider getCellValueProvider() {
			return this.cellValueProvider;
		}

		/**
		 * Object.clone gives a shallow copy: arrays, lists, maps and providers are shared with the
		 * original, so changing an element in one changes it in both.
		 */
		public TableInfo copy() {
			try {
				return (TableInfo) super.clone();
			}
			catch (CloneNotSupportedException e) {
				return null;
			}
		}

		public int getBoundIndex() {
			return this.boundIndex;
		}

		/**
		 * Empty hooks; subclasses can override them to react to selection, refresh and removal.
		 */
		public void onSelect(int[] rows) {
		}

		public void onRefresh() {
		}

		public void onRemove(int[] rows) {
		}


		public TableInfo setMultiSelect(boolean multiSelect) {
			this.multiSelect = multiSelect;
			return this;
		}

		public boolean isMultiSelect() {
			return this.multiSelect;
		}

		public TableInfo setWrapRows(boolean wrapRows) {
			this.wrapRows = wrapRows;
			return this;
		}

		public boolean isWrapRows() {
			return this.wrapRows;
		}

		public TableInfo markLazy() {
			this.lazy = true;
			return this;
		}

		public boolean isLazy() {
			return this.lazy;
		}

		public TableInfo markHideHeaders() {
			this.hideHeaders = true;
			return this;
		}

		public boolean isHideHeaders() {
			return this.hideHeaders;
		}

		public TableInfo setToolbarPosition(ToolbarPosition position) {
			this.toolbarPosition = position;
			return this;
		}

		public ToolbarPosition getToolbarPosition() {
			return this.toolbarPosition;
		}

		public boolean isCompact() {
			return this.compact;
		}

		public TableInfo setCompact(boolean compact) {
			this.compact = compact;
			return this;
		}

		public boolean isFlipped() {
			return this.flipped;
		}

		public void setFlipped(boolean flipped) {
			this.flipped = flipped;
		}

		public TableInfo setEmptyText(String emptyText) {
			this.emptyText = emptyText;
			return this;
		}

		public String getEmptyText() {
			return this.emptyText;
		}

		public boolean hasEmptyText() {
			return this.emptyText != null ? true : false;
		}

		public TableInfo setHelpText(String helpText) {
			this.helpText = helpText;
			return this;
		}

		public String getHelpText() {
			return this.helpText;
		}

		public TableInfo markNotCopyable() {
			this.copyable = false;
			return this;
		}

		public boolean isCopyable() {
			return this.copyable;
		}

		public TableInfo markNotPasteable() {
			this.pasteable = false;
			return this;
		}

		public boolean isPasteable() {
			return this.pasteable;
		}

		public TableInfo markSortable() {
			this.sortable = true;
			return this;
		}

		public boolean isSortable() {
			return this.sortable;
		}

		public TableInfo setHighlightRows(int ... rows) {
			this.highlightRows = rows;
			return this;
		}

		public int[] getHighlightRows() {
			return this.highlightRows;
		}

		/**
		 * A non-null array also turns on rowLabelled and makes getPropertyColumns shift every
		 * mapped column one place right; null leaves rowLabelled as it was.
		 */
		public TableInfo setRowLabels(String[] rowLabels) {
			this.rowLabels = rowLabels;
			if (rowLabels != null) {
				this.rowLabelled = true;
			}
			return this;
		}

		public TableInfo setRowHeight(int rowHeight) {
			this.rowHeight = rowHeight;
			return this;
		}

		public boolean hasRowLabels() {
			return this.rowLabels != null ? true : false;
		}

		public int getRowHeight() {
			return this.rowHeight;
		}

		public String[] getRowLabels() {
			return this.rowLabels;
		}

		/**
		 * Delegates to copy, which calls Object.clone, so there is no recursion.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			return this.copy();
		}

		/**
		 * Excel options with a property key suffix, a description key and a default value;
		 * registerExcelProperties and toProperty build boolean properties from them.
		 */
		public static  enum ExcelBoolOption {
			HEADER("includeheaders", "Include_header", false),
			UNIT("separateunits", "Separate_units_column", false),
			OVERWRITE("overwrite", "Overwrite", true),
			CALCULATED("calculatedvalues", "Calculated_values", false);

			private String key;
			private String description;
			private boolean defaultValue;

			private ExcelBoolOption(String key, String description, boolean defaultValue) {
				this.key = key;
				this.description = description;
				this.defaultValue = defaultValue;
			}

			public String getKey() {
				return this.key;
			}

			public boolean getDefaultValue() {
				return this.defaultValue;
			}

			/**
			 * Names the property by the bare key, without the per-table prefix
			 * registerExcelProperties adds, and shows it as a small widget.
			 */
			public Property toProperty() {
				Property prop = new BooleanProp(this.key, this.description, this.defaultValue);
				prop.annotate().withWidgetSize(IAnnotation.WidgetSize.SMALL);
				return prop;
			}
		}

		public static interface CellValueProvider {
			public ParamSpec getCellSpec(int row, int column);

			public boolean hasCellOverride(int row, int column);
		}

		public static interface CellDisabledRule {
			public boolean isCellDisabled(int row, int column, PropertyLookup holder);

			/**
			 * Default: no precomputed matrix, leaving the per-cell isCellDisabled check as the
			 * only rule.
			 */
			default public boolean[][] getDisabledMatrix(PropertyLookup p) {
				return null;
			}
		}

		/**
		 * Per-column source used by the TableInfo getters for width, auto size, grow, enabled and
		 * selectable when no explicit arrays were set.
		 */
		public static interface ColumnConfig {
			public String getTitle();

			public String getColumnTitle(int column);

			public boolean isFlagged(int column);

			public boolean isFixed(int column);

			public boolean isDeletable(int column);

			public boolean isHidden(int column);

			public NameList getSpec(int column);

			public boolean isEditable(int column);

			public boolean isReadOnly(int column);

			public boolean isGrowable(int column);

			public boolean isEnabledColumn(int column);

			public boolean isSelectable(int column);

			public int getWidth(int column);

			public boolean isAutoSize(int column);

			public int getColumnCount();
		}

		public static interface ContextMenuActivator
		extends ActionContextMenuInfo.ContextMenuAction {
			public Collection<ActionContextMenuInfo.MenuItem> activate(String[][] rows);
		}

		/**
		 * Row provider that can also build a row from parameter names; getNewRow(String[]) checks
		 * for this type.
		 */
		public static interface ParamRowProvider extends RowProvider {
			public String[] getNewTableRow(String[] parameterNames);
		}

		public static interface RowUpdater {
			public void update(PropertyLookup holder, LinkedHashMap<String, PropertyLookup> holders, List<String> names, Map<String, List<String>> namesByKey, List<String[]> rows, Map<String, List<String[]>> rowsByKey);
		}

		public static interface HeadersProvider {
			public String[] getHeaders();
		}

		public static interface DisplayPreparer {
			public void preparePropertiesForTableDisplay();
		}

		public static interface RowProvider {
			public String[] getNewTableRow();
		}

		public static interface ContextMenuSource
		extends ActionContextMenuInfo.ContextMenuAction {
			public Collection<ActionContextMenuInfo.MenuItem> getItems();
		}

		public static  enum LoadSaveType {
			NONE,
			LOAD,
			SAVE,
			BOTH;

			private LoadSaveType() {
			}
		}
	}

	public static enum StretchType {
		SHRINK,
		GROW,
		BOTH,
		NONE;

		private StretchType() {
		}
	}

	/**
	 * Table description for quantity input with one header slot per quantity name. The quantity
	 * type is validated against the number of names, and the header names this class reports are
	 * its extra names.
	 */
	public static class PhysicalQuantityInfo
	extends TableInfo {
		private Type quantityType = Type.QUANTITY_AND_BUTTON;
		private boolean valueEnabled = true;
		private String quantityLabel = null;
		private String unitLabel = null;
		/**
		 * Fixed at construction; its length drives both the header count and the checks in
		 * checkType.
		 */
		private final String[] quantityNames;
		/**
		 * Starts empty and only grows through addExtraNames, so getHeaderNames never returns null
		 * here.
		 */
		private String[] extraNames = new String[0];
		private String[] units;
		private boolean tagged;
		private boolean showButton = false;
		private boolean showUnitField = false;
		private boolean unitAware = false;
		private IndexedDisabledPredicate disabledRule = null;

		/**
		 * Sets the header provider before mapping, so each mapProperty index is checked against
		 * the provider's header count, which must be at least the number of names.
		 */
		public PhysicalQuantityInfo(boolean border, TableInfo.HeadersProvider headers, String ... quantityNames) {
			this(quantityNames);
			this.setHeaders(headers);
			// With border on and two or more names, name i maps to column i; a single name is
			// never mapped.
			if (border && quantityNames.length > 1) {
				for (int i = 0; i < quantityNames.length; ++i) {
					this.mapProperty(quantityNames[i], i);
				}
			}
		}

		public PhysicalQuantityInfo(String ... quantityNames) {
			// Headers are an all-null array as long as the names, so isHeaderDefined is false
			// until a provider is set, unless there are no names.
			super(new String[quantityNames.length]);
			this.quantityNames = quantityNames;
		}

		public String[] getQuantityNames() {
			return this.quantityNames;
		}

		public Type getQuantityType() {
			return this.quantityType;
		}

		/**
		 * Validation runs first, so an invalid type throws and keeps the previous type.
		 */
		public PhysicalQuantityInfo setQuantityType(Type quantityType) {
			this.checkType(quantityType);
			this.quantityType = quantityType;
			return this;
		}

		/**
		 * QUANTITY and QUANTITY_VALUE always pass; tag and unit types need exactly two names; the
		 * button type passes with one name.
		 */
		private void checkType(Type type) {
			switch (type) {
				case QUANTITY:
				case QUANTITY_VALUE: {
					return;
				}
				// With other than one name the button case falls through to the two-name test, so
				// it is also accepted with two names; anything else reaches the throw.
				case QUANTITY_AND_BUTTON: {
					if (this.quantityNames.length == 1) {
						return;
					}
				}
				case QUANTITY_AND_TAG:
				case QUANTITY_AND_UNIT: {
					if (this.quantityNames.length == 2) {
						return;
					}
				}
			}
			throw new FlException("Error ...");
		}

		public PhysicalQuantityInfo hideValue() {
			this.valueEnabled = false;
			return this;
		}

		public boolean isValueEnabled() {
			return this.valueEnabled;
		}

		public PhysicalQuantityInfo setQuantityLabel(String label) {
			this.quantityLabel = label;
			return this;
		}

		public String getQuantityLabel() {
			return this.quantityLabel;
		}

		public PhysicalQuantityInfo setUnitLabel(String label) {
			this.unitLabel = label;
			return this;
		}

		public String getUnitLabel() {
			return this.unitLabel;
		}

		public PhysicalQuantityInfo setDisabledRule(IndexedDisabledPredicate disabledRule) {
			this.disabledRule = disabledRule;
			return this;
		}

		public IndexedDisabledPredicate getDisabledRule() {
			return this.disabledRule;
		}

		public PhysicalQuantityInfo addExtraNames(String ... names) {
			// Null is ignored; otherwise the names are concatenated after the existing ones.
			if (names != null) {
				this.extraNames = (String[]) MatrixUtil.concat(this.extraNames, names);
			}
			return this;
		}

		/**
		 * Returns the extra names instead of the inherited header names, so setHeaderNames has no
		 * effect on what this reports.
		 */
		@Override
		public String[] getHeaderNames() {
			return this.extraNames;
		}

		public PhysicalQuantityInfo setUnits(String[] units) {
			this.units = units;
			return this;
		}

		public String[] getUnits() {
			return this.units;
		}

		public void markTagged() {
			this.tagged = true;
		}

		public boolean isTagged() {
			return this.tagged;
		}

		public PhysicalQuantityInfo setShowButton(boolean showButton) {
			this.showButton = showButton;
			return this;
		}

		public boolean isShowButton() {
			return this.showButton;
		}

		public PhysicalQuantityInfo setShowUnitField(boolean showUnitField) {
			this.showUnitField = showUnitField;
			return this;
		}

		public boolean isShowUnitField() {
			return this.showUnitField;
		}

		public void markUnitAware() {
			this.unitAware = true;
		}

		public boolean isUnitAware() {
			return this.unitAware;
		}

		public static  enum Type {
			QUANTITY,
			QUANTITY_AND_BUTTON,
			QUANTITY_VALUE,
			QUANTITY_AND_TAG,
			QUANTITY_AND_UNIT;

			private Type() {
			}
		}
	}

	/**
	 * Describes one list column: key, labels, width (default 200), and optional sorting, consumer,
	 * filter predicate, group and options.
	 */
	public static class ColumnSpec {
		private final String key;
		private final String alias;
		private final String label;
		private final String hint;
		private boolean enabled = true;
		private boolean sorted = false;
		private int width = 200;
		private Comparator<NamedValue> comparator;
		private Consumer<Object> consumer;
		private BiFunction<String, NamedValue, Boolean> predicate;
		private String group = null;
		private List<String> options = null;

		/**
		 * Arguments come in key, label, hint, alias order, which differs from the field
		 * declaration order.
		 */
		public ColumnSpec(String key, String label, String hint, String alias) {
			this.key = key;
			this.alias = alias;
			this.label = label;
			this.hint = hint;
			this.consumer = null;
			this.predicate = null;
		}

		public String getKey() {
			return this.key;
		}

		public String getLabel() {
			return this.label;
		}

		public String getHint() {
			return this.hint;
		}

		public String getAlias() {
			return this.alias;
		}

		public boolean isEnabled() {
			return this.enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public ColumnSpec setSorted(boolean sortable) {
			this.sorted = sortable;
			return this;
		}

		public boolean isSorted() {
			return this.sorted;
		}

		public ColumnSpec setWidth(int width) {
			this.width = width;
			return this;
		}

		public int getWidth() {
			return this.width;
		}

		/**
		 * A comparator also marks the column sorted; setSorted(false) afterwards keeps the
		 * comparator but clears the flag.
		 */
		public ColumnSpec setComparator(Comparator<NamedValue> comparator) {
			this.sorted = true;
			this.comparator = comparator;
			return this;
		}

		public Comparator<NamedValue> getComparator() {
			return this.comparator;
		}

		public void setConsumer(Consumer<Object> consumer) {
			this.consumer = consumer;
		}

		public Consumer<Object> getConsumer() {
			return this.consumer;
		}

		public ColumnSpec setPredicate(BiFunction<String, NamedValue, Boolean> predicate) {
			this.predicate = predicate;
			return this;
		}

		public boolean hasPredicate() {
			return this.predicate != null ? true : false;
		}

		/**
		 * Applies the predicate directly, so one must be set; hasPredicate tells whether one is.
		 */
		public boolean accepts(String key, NamedValue value) {
			return this.predicate.apply(key, value).booleanValue();
		}

		public void setGroup(String group) {
			this.group = group;
		}

		public String getGroup() {
			return this.group;
		}

		public List<String> getOptions() {
			return this.options;
		}

		public ColumnSpec addOption(String option) {
			if (this.options == null) {
				this.options = new ArrayList<String>();
			}
			this.options.add(option);
			return this;
		}
	}

	public abstract static class CellAcceptor {
		public abstract boolean acceptsRow(int row);

		public abstract boolean acceptsCell(int row, int column);
	}

	/**
	 * Each constructor sets only one of handler and name; the other stays null until its setter is
	 * called.
	 */
	public static class ValueBinding {
		private Handler handler;
		private String name;

		public static interface Handler {
			public void handle(Object value, IndexMapping mapping);
		}

		/**
		 * Fixed size plus a map from key to index array.
		 */
		public static class IndexMapping {
			private final int size;
			private final Map<String, int[]> indexMap = new HashMap<String, int[]>();

			public IndexMapping(int size) {
				this.size = size;
			}

			/**
			 * Keys added here map to null, so getIndices returns null for them, the same as for
			 * unknown keys.
			 */
			public void addKeys(String ... keys) {
				for (String k : keys) {
					this.indexMap.put(k, null);
				}
			}

			public void addKey(String key, int[] index) {
				this.indexMap.put(key, index);
			}

			/**
			 * Order follows the HashMap, which is unspecified, not insertion order.
			 */
			public String[] getKeys() {
				return this.indexMap.keySet().toArray(new String[0]);
			}

			public int getSize() {
				return this.size;
			}

			public int[] getIndices(String key) {
				return this.indexMap.get(key);
			}
		}

		public ValueBinding(Handler handler) {
			this.handler = handler;
		}

		public ValueBinding(String name) {
			this.name = name;
		}

		public void setHandler(Handler handler) {
			this.handler = handler;
		}

		public Handler getHandler() {
			return this.handler;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return this.name;
		}
	}

	/**
	 * Source of labels computed from a property lookup, as a matrix or a flat array.
	 */
	public static interface DynamicLabelInfo
	extends Marker {
		public String[][] getStringMatrix(PropertyLookup context);

		public String[] getStringArray(PropertyLookup context);

		/**
		 * Default maps cell indices to themselves.
		 */
		default public int[] translateIndex(int rowIdx, int colIdx) {
			return new int[]{rowIdx, colIdx};
		}

		/**
		 * Builds the whole matrix just to count its rows.
		 */
		default public int getRowCount(PropertyLookup context) {
			return this.getStringMatrix(context).length;
		}
	}

	/**
	 * By default the widget stretches vertically only and has no size bounds.
	 */
	public static class WidgetSizeRange {
		private boolean stretchX = false;
		private boolean stretchY = true;
		private IAnnotation.WidgetSize minSize;
		private IAnnotation.WidgetSize maxSize;

		public WidgetSizeRange setStretch(boolean stretchX, boolean stretchY) {
			this.stretchX = stretchX;
			this.stretchY = stretchY;
			return this;
		}

		public boolean isStretchX() {
			return this.stretchX;
		}

		public boolean isStretchY() {
			return this.stretchY;
		}

		/**
		 * Both bounds must be non-null; otherwise the call is ignored and earlier bounds stay.
		 */
		public WidgetSizeRange setSizeRange(IAnnotation.WidgetSize minSize, IAnnotation.WidgetSize maxSize) {
			if (minSize != null && maxSize != null) {
				this.minSize = minSize;
				this.maxSize = maxSize;
			}
			return this;
		}

		public boolean hasSizeRange() {
			return this.minSize != null && this.maxSize != null ? true : false;
		}

		public IAnnotation.WidgetSize getMinSize() {
			return this.minSize;
		}

		public IAnnotation.WidgetSize getMaxSize() {
			return this.maxSize;
		}
	}

	/**
	 * Size bounds and grow/shrink flags are fixed at construction; label, hint and the edit flags
	 * can change afterwards. isValid always returns true.
	 */
	public static class WidgetSizeInfo {
		private final IAnnotation.WidgetSize minSize;
		private final IAnnotation.WidgetSize maxSize;
		private final boolean growable;
		private final boolean shrinkable;
		private boolean wrapText = false;
		private String labelText;
		private String hintText;
		private boolean required;
		private boolean editable;
		private boolean locked;

		public WidgetSizeInfo(IAnnotation.WidgetSize minSize, IAnnotation.WidgetSize maxSize, boolean growable, boolean shrinkable) {
			this.minSize = minSize;
			this.maxSize = maxSize;
			this.growable = growable;
			this.shrinkable = shrinkable;
		}

		public IAnnotation.WidgetSize getMinSize() {
			return this.minSize;
		}

		public IAnnotation.WidgetSize getMaxSize() {
			return this.maxSize;
		}

		public boolean isGrowable() {
			return this.growable;
		}

		public boolean isShrinkable() {
			return this.shrinkable;
		}

		public String getLabelText() {
			return this.labelText;
		}

		public WidgetSizeInfo setLabelText(String labelText) {
			this.labelText = labelText;
			return this;
		}

		public boolean isWrapText() {
			return this.wrapText;
		}

		public WidgetSizeInfo setWrapText(boolean flag) {
			this.wrapText = flag;
			return this;
		}

		public String getHintText() {
			return this.hintText;
		}

		public WidgetSizeInfo setHintText(String text) {
			this.hintText = text;
			return this;
		}

		public boolean isRequired() {
			return this.required;
		}

		public WidgetSizeInfo setRequired(boolean required) {
			this.required = required;
			return this;
		}

		public boolean isEditable() {
			return this.editable;
		}

		public WidgetSizeInfo setEditable(boolean editable) {
			this.editable = editable;
			return this;
		}

		public boolean isValid() {
			return true;
		}

		public boolean isLocked() {
			return this.locked;
		}

		public WidgetSizeInfo setLocked(boolean locked) {
			this.locked = locked;
			return this;
		}
	}

	/**
	 * Options for an edit field. The vector component modes all components, out of plane and
	 * explicit indices are kept mutually exclusive by their setters, and a vector selector, when
	 * set, overrides the first two when they are read back.
	 */
	public static class EditFieldInfo
	implements Cloneable {
		private boolean showLabel = true;
		private String label = "";
		private boolean editable = true;
		private boolean allComponents = false;
		private boolean inPlane = false;
		private boolean outOfPlane = false;
		private VectorSelector vectorSelector;
		private int[] explicitIndices = null;
		private boolean indexEnabled = true;
		private int[] selectionIndices = null;
		private boolean symmetryEnabled = false;
		private Set<MatrixSymmetry> symmetries;
		private MatrixSymmetry symmetry = MatrixSymmetry.FULL;
		private List<ExtraBinding> extraBindings;
		private int components;
		private VectorComps vectorComps;
		private LicenseType[] licenses;
		private boolean licenseAnyOf;
		private boolean optional;
		private String description;
		private boolean enabledFlag = true;
		private InitDescriptor initDescriptor;
		private boolean required;

		public EditFieldInfo hideLabel() {
			this.showLabel = false;
			return this;
		}
		/**
		 * Hides the label flag while storing the text, so a caller must call showLabel(true) for
		 * the text to be marked as shown.
		 */
		public EditFieldInfo withLabel(String label) {
			this.showLabel = false;
			this.label = label;
			return this;
		}

		public EditFieldInfo showLabel(boolean show) {
			this.showLabel = show;
			return this;
		}

		public boolean isShowLabel() {
			return this.showLabel;
		}

		public String getLabel() {
			return this.label;
		}

		public EditFieldInfo makeReadOnly() {
			this.editable = false;
			return this;
		}

		public EditFieldInfo setEditable(boolean editable) {
			this.editable = editable;
			return this;
		}

		public boolean isEditable() {
			return this.editable;
		}

		/**
		 * Enabling all components clears out of plane and explicit indices; disabling clears only
		 * this flag.
		 */
		public EditFieldInfo setAllComponents(boolean editable) {
			if (editable) {
				this.outOfPlane = false;
				this.explicitIndices = null;
			}
			this.allComponents = editable;
			return this;
		}

		/**
		 * With a vector selector set, the answer comes from its comps and the stored flag is
		 * ignored.
		 */
		public boolean isAllComponents() {
			if (this.getVectorSelector() != null) {
				if (this.getVectorSelector().getComps().equals(VectorComps.ALL)) {
					return true;
				}
				return false;
			}
			return this.allComponents;
		}

		public EditFieldInfo setInPlane(boolean editable) {
			this.inPlane = editable;
			return this;
		}

		public boolean isInPlane() {
			return this.inPlane;
		}

		public EditFieldInfo setOutOfPlane(boolean editable) {
			if (editable) {
				this.allComponents = false;
				this.explicitIndices = null;
			}
			this.outOfPlane = editable;
			return this;
		}

		public boolean isOutOfPlane() {
			if (this.getVectorSelector() != null) {
				if (this.getVectorSelector().getComps().equals(VectorComps.OUTOFPLANE)) {
					return true;
				}
				return false;
			}
			return this.outOfPlane;
		}

		public EditFieldInfo withVectorSelector(VectorSelector vectorSelector) {
			this.vectorSelector = vectorSelector;
			return this;
		}

		public VectorSelector getVectorSelector() {
			return this.vectorSelector;
		}

		/**
		 * A non-null array clears the other two modes; null only clears the indices.
		 */
		public EditFieldInfo setExplicitIndices(int[] indices) {
			if (indices != null) {
				this.allComponents = false;
				this.outOfPlane = false;
			}
			this.explicitIndices = indices;
			return this;
		}

		public int[] getExplicitIndices() {
			return this.explicitIndices;
		}

		public EditFieldInfo disableIndex() {
			this.indexEnabled = false;
			return this;
		}

		public EditFieldInfo setEnabledFlag(boolean flag) {
			this.enabledFlag = flag;
			return this;
		}

		public boolean isEnabledFlag() {
			return this.enabledFlag;
		}

		/**
		 * Always -1 here; subclasses can override it.
		 */
		public int getFixedIndex() {
			return -1;
		}

		public EditFieldInfo markRequired() {
			this.required = true;
			return this;
		}

		public boolean isRequired() {
			return this.required;
		}

		public EditFieldInfo setIndexEnabled(boolean editable) {
			this.indexEnabled = editable;
			return this;
		}

		public boolean isIndexEnabled() {
			return this.indexEnabled;
		}

		/**
		 * Copies the given array, so later changes to the caller's array do not reach this field;
		 * also turns index editing on.
		 */
		public EditFieldInfo setSelectionIndices(int[] indices) {
			this.indexEnabled = true;
			this.selectionIndices = new int[indices.length];
			System.arraycopy(indices, 0, this.selectionIndices, 0, indices.length);
			return this;
		}

		public int[] getSelectionIndices() {
			return this.selectionIndices;
		}

		public String getDescription() {
			return this.description;
		}

		public EditFieldInfo setDescription(String d) {
			this.description = d;
			return this;
		}

		public EditFieldInfo addExtraBinding(ExtraBindingType type, String name) {
			if (this.extraBindings == null) {
				this.extraBindings = new ArrayList<ExtraBinding>();
			}
			this.extraBindings.add(new ExtraBinding(type, name));
			return this;
		}

		/**
		 * Returns a new array each call, or null when no binding was added.
		 */
		public ExtraBinding[] getExtraBindings() {
			if (this.extraBindings == null) {
				return null;
			}
			return this.extraBindings.toArray(new ExtraBinding[this.extraBindings.size()]);
		}

		public EditFieldInfo setSymmetries(Set<MatrixSymmetry> symmetries) {
			this.symmetries = symmetries;
			return this;
		}

		/**
		 * Unset symmetries give the default set; otherwise each stored symmetry is resolved for
		 * the given size, and ones that resolve to the same value collapse in the EnumSet.
		 */
		public Set<MatrixSymmetry> getSymmetries(int[] size) {
			if (this.symmetries == null) {
				return MatrixSymmetry.getDefaultSet();
			}
			EnumSet<MatrixSymmetry> result = EnumSet.noneOf(MatrixSymmetry.class);
			this.symmetries.stream().map(s -> s.resolveFor(size)).forEach(result::add);
			return result;
		}

		public EditFieldInfo setSymmetryEnabled(boolean enabled) {
			this.symmetryEnabled = enabled;
			return this;
		}

		public boolean isSymmetryEnabled() {
			return this.symmetryEnabled;
		}

		public EditFieldInfo setSymmetry(MatrixSymmetry symmetry) {
			this.symmetry = symmetry;
			return this;
		}

		public MatrixSymmetry getSymmetry() {
			return this.symmetry;
		}

		public EditFieldInfo setComponents(int cnt) {
			this.components = cnt;
			return this;
		}

		public int getComponents() {
			return this.components;
		}

		/**
		 * Choosing vector components also sets the component count to 3.
		 */
		public EditFieldInfo setVectorComps(VectorComps comps) {
			this.vectorComps = comps;
			this.components = 3;
			return this;
		}

		public VectorComps getVectorComps() {
			return this.vectorComps;
		}

		public EditFieldInfo setLicenses(LicenseType[] licenses, boolean anyOf) {
			this.licenses = licenses;
			this.licenseAnyOf = anyOf;
			return this;
		}

		public LicenseType[] getLicenses() {
			return this.licenses;
		}

		public boolean isLicenseAnyOf() {
			return this.licenseAnyOf;
		}

		public EditFieldInfo markOptional() {
			this.optional = true;
			return this;
		}

		public EditFieldInfo setOptional(boolean opt) {
			this.optional = opt;
			return this;
		}

		public boolean isOptional() {
			return this.optional;
		}

		/**
		 * Shallow clone except that the extra binding list is copied, so adding bindings to the
		 * copy leaves the original unchanged; arrays, sets and the init descriptor stay shared.
		 */
		public EditFieldInfo copy() {
			try {
				EditFieldInfo result = (EditFieldInfo)super.clone();
				if (this.extraBindings != null) {
					result.extraBindings = new ArrayList<ExtraBinding>(this.extraBindings);
				}
				return result;
			}
			catch (CloneNotSupportedException e) {
				return null;
			}
		}

		/**
		 * Constant defaults that subclasses can override.
		 */
		public boolean isDefaultShown() {
			return true;
		}

		public boolean isDefaultHidden() {
			return false;
		}

		public InitDescriptor getInitDescriptor() {
			return this.initDescriptor;
		}

		public void setInitDescriptor(InitDescriptor descriptor) {
			this.initDescriptor = descriptor;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return this.copy();
		}

		public static  enum ExtraBindingType {
			PARAMETER,
			FIELD,
			SELECTION,
			ATTRIBUTE;

			private ExtraBindingType() {
			}
		}

		/**
		 * Name and flags for building an init variable name.
		 */
		public static class InitDescriptor
		implements Cloneable {
			public final String name;
			public boolean derivative;
			public boolean flag;

			public InitDescriptor(String name) {
				this.name = name;
			}

			/**
			 * With prefix "p" and name "u": derivative gives "pdu_dt_init", otherwise "pu_init".
			 */
			public String buildInitName(String prefix) {
				StringBuilder sb = new StringBuilder(prefix);
				if (this.derivative) {
					sb.append("d").append(this.name).append("_dt");
				} else {
					sb.append(this.name);
				}
				sb.append("_init");
				return sb.toString();
			}

			public InitDescriptor copy() {
				try {
					return (InitDescriptor)super.clone();
				}
				catch (CloneNotSupportedException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public Object clone() throws CloneNotSupportedException {
				return this.copy();
			}
		}

		public static interface VectorSelector {
			public VectorComps getComps();

			public EnumSet<VectorComps> getCompsSet();
		}

		public static  enum VectorComps {
			ALL,
			INPLANE,
			OUTOFPLANE,
			EXPLICIT;


			/**
			 * EnumSet iterates in declaration order, so names come out in that order; e.g.
			 * {OUTOFPLANE, ALL} gives ["ALL", "OUTOFPLANE"].
			 */
			public static String[] names(EnumSet<VectorComps> s) {
				String[] result = new String[s.size()];
				int i = 0;
				for (VectorComps c : s) {
					result[i++] = c.name();
				}
				return result;
			}
		}

		public static class ExtraBinding {
			private final ExtraBindingType type;
			private final String name;

			public ExtraBinding(ExtraBindingType type, String name) {
				this.type = type;
				this.name = name;
			}

			public ExtraBindingType getType() {
				return this.type;
			}

			public String getName() {
				return this.name;
			}
		}
	}

	/**
	 * Immutable value/label pair for choice lists; only code in the same package can construct it,
	 * and toString gives the label so lists show the label.
	 */
	public static class LabelledValue {
		public final Object value;
		public final String label;
		public final boolean defaultOption;

		LabelledValue(Object value, String label, boolean defaultOption) {
			this.value = value;
			this.label = label;
			this.defaultOption = defaultOption;
		}

		@Override
		public String toString() {
			return this.label;
		}
	}

	/**
	 * Immutable description of a button that links a source and target property, with an object
	 * reference.
	 */
	public static class AssociatedButtonInfo {
		public final Type type;
		public final String source;
		public final String target;
		public final String label;
		public final String tooltip;
		public final ModelObjectRef ref;

		/**
		 * Without an explicit reference, a new reference named after the tooltip is created.
		 */
		public AssociatedButtonInfo(Type type, String source, String target, String lbl, String tt) {
			this(type, source, target, lbl, tt, new ModelObjectRef().withName(tt));
		}

		public AssociatedButtonInfo(Type type, String source, String target, String lbl, String tt, ModelObjectRef ref) {
			this.type = type;
			this.source = source;
			this.target = target;
			this.label = lbl;
			this.tooltip = tt;
			this.ref = ref;
		}

		public boolean isEnabled() {
			return true;
		}

		public static  enum Type {
			MATRIX_TO_ARRAY,
			ARRAY_TO_ARRAY,
			SCALAR_TO_SCALAR,
			ARRAY_TO_SCALAR,
			VOID_TO_SCALAR,
			CUSTOM;

			private Type() {
			}
		}
	}

	/**
	 * Describes a file browse action; types come through a FileTypeProvider so they can be
	 * computed. The existing flag is fixed at construction and enabled starts true.
	 */
	public static class FileBrowseInfo {
		private String title;
		private BrowseOperation operation;
		private FileTypeProvider typeSource;
		private boolean multiple = false;
		private final boolean existing;
		private boolean clipboardCopy;
		private boolean checked;
		private boolean enabled;

		/**
		 * Array overloads wrap the types in a FileTypeArray; existing defaults to false.
		 */
		public FileBrowseInfo(String title, BrowseOperation op, FlFileTypes.Type[] types) {
			this(title, op, types, false);
		}

		public FileBrowseInfo(String title, BrowseOperation op, FlFileTypes.Type[] types, boolean existing) {
			this(title, op, new FileTypeArray(types), existing);
		}

		public FileBrowseInfo(String title, BrowseOperation op, FileTypeProvider typeSource, boolean existing) {
			this.title = title;
			this.operation = op;
			this.typeSource = typeSource;
			this.existing = existing;
			this.enabled = true;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setOperation(BrowseOperation operation) {
			this.operation = operation;
		}

		/**
		 * This replaces any custom FileTypeProvider with a plain array source.
		 */
		public void setTypes(FlFileTypes.Type[] types) {
			this.typeSource = new FileTypeArray(types);
		}

		public String getTitle() {
			return this.title;
		}

		public BrowseOperation getOperation() {
			return this.operation;
		}

		public FlFileTypes.Type[] getTypes() {
			return this.typeSource.getTypes();
		}

		public void setChecked(boolean flag) {
			this.checked = flag;
		}

		public boolean isChecked() {
			return this.checked;
		}

		public void setEnabled(boolean flag) {
			this.enabled = flag;
		}

		public boolean isEnabled() {
			return this.enabled;
		}

		/**
		 * True when at least one type has the IMPORT IO type; an empty type list gives false.
		 */
		public boolean hasIOType() {
			return Stream.of(this.getTypes()).map(FlFileTypes.Type::getIOType).anyMatch(FlFileTypes.IOType.IMPORT::equals);
		}

		public void setClipboardCopy(boolean clipboardCopy) {
			this.clipboardCopy = clipboardCopy;
		}

		public void setMultiple(boolean multiple) {
			this.multiple = multiple;
		}

		public boolean isMultiple() {
			return this.multiple;
		}

		public boolean isExisting() {
			return this.existing;
		}

		/**
		 * Fixed type source holding the caller's array reference.
		 */
		public static class FileTypeArray
		implements FileTypeProvider {
			private final FlFileTypes.Type[] types;

			public FileTypeArray(FlFileTypes.Type[] types) {
				this.types = types;
			}

			@Override
			public FlFileTypes.Type[] getTypes() {
				return this.types;
			}
		}

		public static interface FileTypeProvider {
			public FlFileTypes.Type[] getTypes();
		}
	}

	public static enum BrowseOperation {
		OPEN,
		SAVE,
		SAVE_AND_OVERWRITE,
		NONE;

		private BrowseOperation() {
		}
	}

	/**
	 * LaTeX symbol that wraps its name in display-math brackets.
	 */
	public static class BracketedSymbol implements PropAnnotationInfo.SymbolProvider {
		private final String name;
		private final String[] arraySymbols;

		public BracketedSymbol(String name) {
			this(name, null);
		}

		public BracketedSymbol(String name, String[] arraySymbols) {
			this.name = name;
			this.arraySymbols = arraySymbols;
		}

		@Override
		public String getSymbol() {
			// Example: name "x" gives "\[x\]".
			return "\\[" + this.name + "\\]";
		}

		@Override
		public String[] getArraySymbols() {
			return FlStringUtil.appendIfNonEmpty("\\]", FlStringUtil.prependIfNonEmpty("\\[", this.arraySymbols));
		}

		@Override
		public boolean useLaTex() {
			return true;
		}
	}

	/**
	 * Settings for a group of parameters: namers, symbol, parameter indices, group size (default
	 * 1), enabled and marked flags, prefix and description.
	 */
	public static class ParamGroup {
		private ComponentNamer componentNamer = null;
		private ValueNamer valueNamer;
		private SymbolProvider symbolProvider = null;
		private String paramName;
		private int[] paramIndices;
		private int groupSize = 1;
		private boolean enabled = true;
		private boolean marked;
		private String prefix = null;
		private String description;
		public static final String PARAM_GROUP_SUFFIX = "/param_group";

		public ParamGroup setComponentNamer(ComponentNamer namer) {
			this.componentNamer = namer;
			return this;
		}

		public ComponentNamer getComponentNamer() {
			return this.componentNamer;
		}

		public ParamGroup setValueNamer(ValueNamer namer) {
			this.valueNamer = namer;
			return this;
		}

		public ValueNamer getValueNamer() {
			return this.valueNamer;
		}

		public ParamGroup setSymbolProvider(SymbolProvider provider) {
			this.symbolProvider = provider;
			return this;
		}

		public SymbolProvider getSymbolProvider() {
			return this.symbolProvider;
		}

		/**
		 * Not chainable, unlike the other setters; sets name and indices together.
		 */
		public void setParam(String name, int[] indices) {
			this.paramName = name;
			this.paramIndices = indices;
		}

		public String getParamName() {
			return this.paramName;
		}

		public int[] getParamIndices() {
			return this.paramIndices;
		}

		public ParamGroup setGroupSize(int groupSize) {
			this.groupSize = groupSize;
			return this;
		}

		public int getGroupSize() {
			return this.groupSize;
		}

		public ParamGroup setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public boolean isEnabled() {
			return this.enabled;
		}

		public ParamGroup markMarked() {
			this.marked = true;
			return this;
		}

		public boolean isMarked() {
			return this.marked;
		}

		public String getPrefix() {
			return this.prefix;
		}

		/**
		 * The suffix is always appended, so getPrefix returns "abc/param_group" for "abc", and
		 * null becomes "null/param_group" by string concatenation; getPrefix is null only before
		 * any call.
		 */
		public void setPrefix(String prefix) {
			this.prefix = prefix + PARAM_GROUP_SUFFIX;
		}

		public void setDescription(String desc) {
			this.description = desc;
		}

		public String getDescription() {
			return this.description;
		}

		public static  interface ComponentNamer {
			public String[] names(EditFieldInfo.VectorComps comps, int[] indices);
		}

		public static interface ValueNamer {
			public String[] getValues();

			default public boolean isEnabled() {
				return true;
			}
		}

		public static interface Listener {
			public void onChanged(boolean changed);
		}
	}

	public static class NameHolder {
		String name;

		public NameHolder(String name) {
			this.name = name;
		}
	}

	/**
	 * Header decoration with either a fixed name or a dynamic description. Span is always 1 and
	 * spec always null.
	 */
	public static class HeaderInfo implements Decoration {
		private String name;
		private static final int DEFAULT_SPAN = 1;
		private final boolean dynamic;
		private DescribedOption source;

		/**
		 * Dynamic without a source: both name and description are null.
		 */
		public HeaderInfo() {
			this.dynamic = true;
		}

		public HeaderInfo(DescribedOption source) {
			this.dynamic = true;
			this.source = source;
		}

		public HeaderInfo(String name) {
			this.name = name;
			this.dynamic = false;
		}

		public boolean isDynamic() {
			return this.dynamic;
		}

		public String getName() {
			return this.name;
		}

		/**
		 * Null unless built from a DescribedOption; the source may use the container.
		 */
		public String getDescription(EntityHolder.Container pc) {
			return this.source != null ? this.source.getDescription(pc) : null;
		}

		public int getSpan() {
			return DEFAULT_SPAN;
		}

		public ParamSpec getSpec() {
			return null;
		}
	}

	/**
	 * Option in one of several forms chosen by constructor: a numeric range with step, a text with
	 * a count, or a list of values. Unset parts keep their zero or null defaults.
	 */
	public static class RangeOption {
		private double min;
		private double max;
		private double step;
		private boolean enabledFlag = true;
		private double[] values = null;
		private String text = null;
		private int count;
		private boolean selected = false;
		private DisabledPredicate disabledCheck;
		private String title = null;
		private String firstLabel = null;
		private String secondLabel = null;
		private static final boolean DEFAULT_ENABLED = true;

		public RangeOption(double min, double max, double step, boolean enabled) {
			this.min = min;
			this.max = max;
			this.step = step;
			this.enabledFlag = enabled;
		}

		public RangeOption(boolean enabled, String text, int count) {
			this.enabledFlag = enabled;
			this.text = text;
			this.count = count;
		}

		public RangeOption(boolean enabled, String text, int count, boolean selected) {
			this.enabledFlag = enabled;
			this.text = text;
			this.count = count;
			this.selected = selected;
		}

		public RangeOption(double[] values, boolean enabled) {
			this.values = values;
			this.enabledFlag = enabled;
		}

		public double getMin() {
			return this.min;
		}

		public double getMax() {
			return this.max;
		}

		/**
		 * Looks only at values and text, so a range-only option counts as empty.
		 */
		public boolean isEmpty() {
			return this.values == null && this.text == null ? true : false;
		}

		public double getStep() {
			return this.step;
		}

		public double[] getValues() {
			return this.values;
		}

		public boolean isEnabledFlag() {
			return this.enabledFlag;
		}

		public String getText() {
			return this.text;
		}

		public int getCount() {
			return this.count;
		}

		public boolean isSelected() {
			return this.selected;
		}

		public void setDisabledCheck(DisabledPredicate check) {
			this.disabledCheck = check;
		}

		public boolean hasDisabledCheck() {
			return this.disabledCheck != null ? true : false;
		}

		/**
		 * With no check set the option is never disabled.
		 */
		public boolean isDisabled() {
			return this.disabledCheck != null && this.disabledCheck.isDisabled() ? true : false;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return this.title;
		}

		public void setLabels(String firstLabel, String secondLabel) {
			this.firstLabel = firstLabel;
			this.secondLabel = secondLabel;
		}

		public String getFirstLabel() {
			return this.firstLabel;
		}

		public String getSecondLabel() {
			return this.secondLabel;
		}

		public boolean isVisible() {
			return true;
		}
	}

	/**
	 * Default annotation settings; advanced type NONE, enabled, writable and not read-only.
	 */
	public static class AnnotationDefaults {
		private IAnnotation.AdvancedType advancedType = IAnnotation.AdvancedType.NONE;
		private boolean enabled = true;
		private boolean readOnly = false;
		private boolean writable = true;
		private boolean legacy = false;
		private int[] indices = null;
		private boolean frozen = false;
		private Collection<ActionContextMenuInfo.ContextMenuAction> menuItems = null;
		private String label = "";

		public AnnotationDefaults setAdvancedType(IAnnotation.AdvancedType type) {
			this.advancedType = type;
			return this;
		}

		public AnnotationDefaults setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public IAnnotation.AdvancedType getAdvancedType() {
			return this.advancedType;
		}

		public boolean isEnabled() {
			return this.enabled;
		}

		public boolean isReadOnly() {
			return this.readOnly;
		}

		public AnnotationDefaults setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
			return this;
		}

		public boolean isWritable() {
			return this.writable;
		}

		public void setWritable(boolean writable) {
			this.writable = writable;
		}

		/**
		 * Returns the same list as getMenuItems, null until an item is added.
		 */
		public Collection<ActionContextMenuInfo.ContextMenuAction> getContextMenuItems() {
			return this.menuItems;
		}

		public AnnotationDefaults addMenuItem(ActionContextMenuInfo.ContextMenuAction item) {
			if (this.menuItems == null) {
				this.menuItems = new ArrayList();
			}
			this.menuItems.add(item);
			return this;
		}

		/**
		 * Adds every element of the collection; a null collection throws from addAll.
		 */
		public AnnotationDefaults addMenuItems(Collection<ActionContextMenuInfo.ContextMenuAction> items) {
			if (this.menuItems == null) {
				this.menuItems = new ArrayList();
			}
			this.menuItems.addAll(items);
			return this;
		}

		public Collection<ActionContextMenuInfo.ContextMenuAction> getMenuItems() {
			return this.menuItems;
		}

		@Deprecated
		public boolean isLegacy() {
			return this.legacy;
		}

		@Deprecated
		public void setLegacy(boolean legacy) {
			this.legacy = legacy;
		}

		public void setIndices(int[] indices) {
			this.indices = indices;
		}

		public int[] getIndices() {
			return this.indices;
		}

		public AnnotationDefaults setFrozen(boolean frozen) {
			this.frozen = frozen;
			return this;
		}

		public boolean isFrozen() {
			return this.frozen;
		}

		public AnnotationDefaults setLabel(String label) {
			this.label = label;
			return this;
		}

		public String getLabel() {
			return this.label;
		}
	}

	public static interface SpecSource {
		public String getText();

		public ParamSpec getSpec();

		/**
		 * Sources are not the default unless an implementation says so.
		 */
		default public boolean isDefault() {
			return false;
		}
	}

	@FunctionalInterface
	public static interface ComboBoxItemsMapper {
		public String[] filter(String[] choices);

		/**
		 * Default image style unless an implementation overrides it.
		 */
		default public IAnnotation.ComboBoxImageStyle getImageStyle() {
			return IAnnotation.ComboBoxImageStyle.DEFAULT;
		}
	}

	public static interface ThemedColorProvider {
		public CsColor resolve(List<ThemedColorProvider> sources, ThemeRef ref);

		public ParamSpec getSpec(List<ThemedColorProvider> sources, ThemeRef ref);

		public ParamSpec getDefaultSpec(List<ThemedColorProvider> sources, ThemeRef ref);

		public String getTextValue(ThemeRef ref);

		public String getLabel(ThemeRef ref);

		public String getTooltip(ThemeRef ref);

		public String getDescription(ThemeRef ref);

		public boolean isDefault();

		public String getName();

		/**
		 * Immutable theme reference; the shorter constructors default flag to false and level to
		 * -1.
		 */
		public static class ThemeRef {
			public final int index;
			public final boolean flag;
			public final int level;
			public final ThemeColorFactory.Theme theme;

			public ThemeRef(int index, ThemeColorFactory.Theme theme) {
				this(index, theme, false);
			}

			public ThemeRef(int index, ThemeColorFactory.Theme theme, boolean flag) {
				this(index, theme, flag, -1);
			}

			public ThemeRef(int index, ThemeColorFactory.Theme theme, boolean flag, int level) {
				this.index = index;
				this.flag = flag;
				this.level = level;
				this.theme = theme;
			}
		}
	}

	/**
	 * Defaults describe no limit: empty text, Integer.MAX_VALUE and two positive infinities.
	 */
	public static interface ToleranceInfo {
		default public String getStringValue() {
			return "";
		}

		default public int getTolerance() {
			return Integer.MAX_VALUE;
		}

		default public double[] getTolerances() {
			return new double[]{Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
		}
	}

	/**
	 * Immutable colour list with names and labels.
	 */
	public static class ColorPalette
	implements Cloneable {
		private final CsColor[] colors;
		private final String[] names;
		private final String firstLabel;
		private final String secondLabel;
		private final String noneLabel;
		private final String customLabel;

		/**
		 * None and custom labels default to "none" and "custom".
		 */
		public ColorPalette(CsColor[] colors, String[] names, String firstLabel, String secondLabel) {
			this(colors, names, firstLabel, secondLabel, "none", "custom");
		}

		public ColorPalette(CsColor[] colors, String[] names, String firstLabel, String secondLabel, String noneLabel, String customLabel) {
			this.colors = colors;
			this.names = names;
			this.firstLabel = firstLabel;
			this.noneLabel = noneLabel;
			this.customLabel = customLabel;
			this.secondLabel = secondLabel;
		}

		public CsColor[] getColors() {
			return this.colors;
		}

		public String[] getNames() {
			return this.names;
		}

		public String getFirstLabel() {
			return this.firstLabel;
		}

		public String getSecondLabel() {
			return this.secondLabel;
		}

		public String getNoneLabel() {
			return this.noneLabel;
		}

		public String getCustomLabel() {
			return this.customLabel;
		}

		/**
		 * No default colour in this base class.
		 */
		public CsColor getDefaultColor() {
			return null;
		}
	}

	public static interface ItemFilter {
		public boolean accepts(String name);

		public boolean accepts(int index);

		public boolean isExcluded(int index);
	}

	@FunctionalInterface
	public static interface DefaultPropertyProvider {
		public List<com.zentaria.util.classes.Pair<String, String>> getDefaultPropValuePairs(String name);
	}

	@FunctionalInterface
	public static interface VisibilityPredicate {
		public boolean isVisible(PropSet props);
	}

	/**
	 * Marker of the decorations that withDecoration files by kind.
	 */
	public static interface Decoration {
	}

	/**
	 * Tooltip texts of a property: replacement texts for error messages, and the errors recorded
	 * for it. By default nothing is replaced and errors are not kept.
	 */
	public static interface MessageTranslator {
		default public String getReplacement(String message) {
			return null;
		}

		default public void addError(FlException error) {
		}
	}

	public static interface LabelledIcon {
		public String getIconName();

		public ParamSpec getParamSpec();
	}

	/**
	 * Describes a dialog by a plain text or a header; only one of the two is set.
	 */
	public static class DialogInfo implements DescribedOption {
		private final String text;
		private final HeaderInfo header;

		public DialogInfo() {
			this((String) null);
		}

		public DialogInfo(String text) {
			this.text = text;
			this.header = null;
		}

		public DialogInfo(HeaderInfo header) {
			this.text = null;
			this.header = header;
		}

		@Override
		public String getDescription() {
			// A header wins and gives its name; otherwise the text, which is null for the
			// no-argument constructor.
			return this.header != null ? this.header.getName() : this.text;
		}
	}

	public static class SelectionInfo {
		private Selection selection;
		private String footer;

		public SelectionInfo(Selection selection) {
			this.selection = selection;
		}

		public SelectionInfo(String footer) {
			this.footer = footer;
		}

		public void setSelection(Selection selection) {
			this.selection = selection;
		}

		public void setFooter(String footer) {
			this.footer = footer;
		}

		public String getFooter() {
			return this.footer;
		}

		public static enum Selection {
		}

		public static interface SelectionHandler {
		}
	}

	public static interface ButtonDisablerInfo {
		public boolean isDisabled(int index, ButtonCategory category);

		public static enum ButtonCategory {
		}
	}

	public static class SizePairInfo {
	}

	public static class WidgetOptions {
	}

	public static class LocalizedStringOption implements Decoration {
		private final String text;

		public LocalizedStringOption(String text) {
			this.text = text;
		}
	}

	public static class SpacingInfo implements Decoration {
	}

	public static class ItemInfo {
	}

	public static class ColumnInfo {
	}

	public static class StretchInfo {
	}

	public static class TextInfo {
	}

	public static class BaseOption {
	}

	public static class SelectionModel {
	}

	public static class SizeInfo {
	}

	public static interface PropertyHandler {
	}

	public static interface TextSupplier {
	}
}
