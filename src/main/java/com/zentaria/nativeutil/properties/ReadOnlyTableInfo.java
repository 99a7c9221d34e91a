/*
 * Table settings that can only be read. Each getter except isReadOnly and isEditable first calls
 * the subclass hook ensureInitialized and then forwards to the delegate TableInfo, which that hook
 * has to provide. Every setter, enable or add method throws a RuntimeException, with one
 * exception: setValueDialog, which ignores its argument. isReadOnly and isEditable return true and
 * false directly without initializing, so their answers do not depend on the delegate. Values are
 * returned exactly as the delegate gives them, with no checking added here.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.FlHashMap;
import com.zentaria.util.classes.Pair;

import java.util.List;
import java.util.Set;

/**
 * Subclasses supply the real settings by assigning delegate inside ensureInitialized.
 */
public abstract class ReadOnlyTableInfo extends PropAnnotationInfo.TableInfo
  {

  public ReadOnlyTableInfo()
    {
    // The base configuration built here is not consulted by the overridden getters, which read
    // delegate instead.
    super();
    }

  /**
   * Runs before every delegated read and before refresh. It must therefore leave delegate
   * non-null, and it is called again on each access, not just the first.
   */
  protected abstract void ensureInitialized();

  /**
   * If ensureInitialized leaves this null, every delegating getter throws NullPointerException.
   */
  protected PropAnnotationInfo.TableInfo delegate;


  @Override
  public PropAnnotationInfo.TableInfo setRenderer(String renderer)
    {
    // Builder-style setters fail on the first call, so a chain such as
    // setRenderer(...).setEditable() stops at setRenderer. The throw comes before
    // ensureInitialized, so a rejected call never triggers initialization.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setColumnFlag(ColumnFlags flag, int column)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setCellRenderer(String renderer)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setReadOnly()
    {
    // The wrapper is already read-only, yet this call still throws rather than quietly succeeding.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public boolean isReadOnly()
    {
    // A constant answer with no initialization and no delegate lookup, so it holds even before
    // delegate exists.
    return true;
    }

  @Override
  public PropAnnotationInfo.TableInfo setHiddenColumns(int[] hiddenColumns)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setEditable()
    {
    // Turning editing on is rejected, which keeps isEditable consistent with its fixed false.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setDefaultHeaderCount(int defaultHeaderCount)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public boolean isEditable()
    {
    // Fixed false whatever the delegate says; getEditableColumns below still reports the
    // delegate's per-column flags.
    return false;
    }

  @Override
  public boolean[] getEditableColumns()
    {
    this.ensureInitialized();
    // Each delegated getter runs ensureInitialized first, so the first read of any kind triggers
    // initialization.
    return delegate.getEditableColumns();
    }

  @Override
  public PropAnnotationInfo.TableInfo setEditableColumns(boolean... editableColumns)
    {
    // Per-column editing is rejected like every other column-level change.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public boolean[] getColumnsWithDefaultTooltip()
    {
    this.ensureInitialized();
    // Which columns show a default tooltip comes only from the delegate.
    return delegate.getColumnsWithDefaultTooltip();
    }

  @Override
  public PropAnnotationInfo.TableInfo setColumnsWithDefaultTooltip(boolean... columnsWithDefaultTooltip)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setColumnProps(Check... columnProps)
    {
    // Column checks cannot be replaced, so per-column validation is whatever the delegate defines.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setComboBoxValidators(Check[][] comboBoxValidators)
    {
    // The two-dimensional combo box validators stay as the delegate defines them, like the column
    // checks.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo enableRowHeader()
    {
    // Enable methods take no argument but are rejected just as the setters are.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setColumnsToIgnore(boolean... columnsToIgnore)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setAllowExtraDataPaste(boolean... allowExtraDataPaste)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo enableMultiSelection()
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo enableAutoResize()
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setRowHeaderMinWidth(int... rowHeaderMinWidth)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public List<String> getCellRenderers()
    {
    this.ensureInitialized();
    // Cell renderers are read from the delegate; setCellRenderer above cannot change them.
    return delegate.getCellRenderers();
    }

  @Override
  public boolean hasRowHeader()
    {
    this.ensureInitialized();
    // Whether there is a row header is the delegate's answer, since enableRowHeader is rejected.
    return delegate.hasRowHeader();
    }

  @Override
  public boolean[] getColumnsToIgnore()
    {
    this.ensureInitialized();
    return delegate.getColumnsToIgnore();
    }

  @Override
  public int getInflateRows()
    {
    this.ensureInitialized();
    // The inflate row count comes straight from the delegate, because setInflateRows cannot change
    // it.
    return delegate.getInflateRows();
    }

  @Override
  public CellDisabledChecker getCellDisabledChecker()
    {
    this.ensureInitialized();
    // No default replaces the delegate's checker here; its value is returned as given.
    return delegate.getCellDisabledChecker();
    }

  @Override
  public Check[] getColumnProps()
    {
    this.ensureInitialized();
    return delegate.getColumnProps();
    }

  @Override
  public Check[][] getComboBoxValidators()
    {
    this.ensureInitialized();
    return delegate.getComboBoxValidators();
    }

  @Override
  public ColumnFlags getColumnFlags()
    {
    this.ensureInitialized();
    return delegate.getColumnFlags();
    }

  @Override
  public FlHashMap<String, int[]> getNamedColumns()
    {
    this.ensureInitialized();
    // The named-column map comes from the delegate; addNamedColumns is rejected, so no names can
    // be added through this wrapper.
    return delegate.getNamedColumns();
    }

  @Override
  public boolean isMultiSelection()
    {
    this.ensureInitialized();
    return delegate.isMultiSelection();
    }

  @Override
  public boolean[] getAllowExtraDataPaste()
    {
    this.ensureInitialized();
    return delegate.getAllowExtraDataPaste();
    }

  @Override
  public boolean isAutoResize()
    {
    this.ensureInitialized();
    return delegate.isAutoResize();
    }

  @Override
  public String getRenderer()
    {
    this.ensureInitialized();
    return delegate.getRenderer();
    }

  @Override
  public Set<String> getSortMethodNames()
    {
    this.ensureInitialized();
    // Sort method names come from the delegate, since setSortMethodName is rejected.
    return delegate.getSortMethodNames();
    }

  @Override
  public boolean[] getAllowedColsForCopyPaste()
    {
    this.ensureInitialized();
    return delegate.getAllowedColsForCopyPaste();
    }

  @Override
  public int getFrozenColumns()
    {
    this.ensureInitialized();
    // The frozen column count is read separately from hasFrozenColumns; each goes to the delegate
    // independently.
    return delegate.getFrozenColumns();
    }

  @Override
  public boolean isCopyPasteEnabled()
    {
    this.ensureInitialized();
    return delegate.isCopyPasteEnabled();
    }

  @Override
  public boolean isFilterEnabled()
    {
    this.ensureInitialized();
    return delegate.isFilterEnabled();
    }

  @Override
  public boolean[] getDisplayColumns()
    {
    this.ensureInitialized();
    return delegate.getDisplayColumns();
    }

  @Override
  public boolean[] getCellValueColumns()
    {
    this.ensureInitialized();
    // Column flags of every kind are read straight from the delegate.
    return delegate.getCellValueColumns();
    }

  @Override
  public int[] getHiddenColumns()
    {
    this.ensureInitialized();
    return delegate.getHiddenColumns();
    }

  @Override
  public List<Pair<String, Integer>> getNamedIndices()
    {
    this.ensureInitialized();
    // Named indices are the delegate's own list.
    return delegate.getNamedIndices();
    }

  @Override
  public boolean[] getCheckboxColumns()
    {
    this.ensureInitialized();
    return delegate.getCheckboxColumns();
    }

  @Override
  public String[] getHeaderColumn()
    {
    this.ensureInitialized();
    return delegate.getHeaderColumn();
    }

  @Override
  public int getDefaultHeaderCount()
    {
    this.ensureInitialized();
    return delegate.getDefaultHeaderCount();
    }

  @Override
  public LoadSaveType getLoadSaveType()
    {
    this.ensureInitialized();
    // The load and save type cannot be set here, only read.
    return delegate.getLoadSaveType();
    }

  @Override
  public boolean isDragAndDropEnabled()
    {
    this.ensureInitialized();
    return delegate.isDragAndDropEnabled();
    }

  @Override
  public boolean[] getSortableColumns()
    {
    this.ensureInitialized();
    return delegate.getSortableColumns();
    }

  @Override
  public boolean[] getDisableColumnForCellProperties()
    {
    this.ensureInitialized();
    return delegate.getDisableColumnForCellProperties();
    }

  @Override
  public boolean isHeaderHidden()
    {
    this.ensureInitialized();
    return delegate.isHeaderHidden();
    }

  @Override
  public int getVisibleRowCount()
    {
    this.ensureInitialized();
    // The visible row count is the delegate's, with nothing computed here.
    return delegate.getVisibleRowCount();
    }

  @Override
  public String[] getColumnHeaders()
    {
    this.ensureInitialized();
    return delegate.getColumnHeaders();
    }

  @Override
  public boolean[] getNumericColumns()
    {
    this.ensureInitialized();
    return delegate.getNumericColumns();
    }

  @Override
  public Object[] getHeaderRowValues()
    {
    this.ensureInitialized();
    return delegate.getHeaderRowValues();
    }

  @Override
  public IAnnotation.WidgetType[] getHeaderRowWidgetTypes()
    {
    this.ensureInitialized();
    // Header row widget types and values can only be read; the matching setters further down
    // throw.
    return delegate.getHeaderRowWidgetTypes();
    }

  @Override
  public int getRowSelectionOnClick()
    {
    this.ensureInitialized();
    return delegate.getRowSelectionOnClick();
    }

  @Override
  public boolean[] getExpandableColumns()
    {
    this.ensureInitialized();
    return delegate.getExpandableColumns();
    }

  @Override
  public int[] getHeaderRow()
    {
    this.ensureInitialized();
    return delegate.getHeaderRow();
    }

  @Override
  public boolean[] getMultilineColumns()
    {
    this.ensureInitialized();
    return delegate.getMultilineColumns();
    }

  @Override
  public PropAnnotationInfo.TableInfo setAllowedColsForCopyPaste(boolean... allowedColsForCopyPaste)
    {
    // Copy-paste column permissions are fixed: both this setter and enableCopyPaste throw.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public boolean isCopyPasteAllowed()
    {
    this.ensureInitialized();
    // isCopyPasteAllowed and isCopyPasteEnabled are each answered separately by the delegate.
    return delegate.isCopyPasteAllowed();
    }

  @Override
  public PropAnnotationInfo.TableInfo setRowSelectionOnClick(int rowSelectionOnClick)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public boolean[] getHighlightedColumns()
    {
    this.ensureInitialized();
    return delegate.getHighlightedColumns();
    }

  @Override
  public PropAnnotationInfo.TableInfo setDisableColumnForCellProperties(boolean... disableColumnForCellProperties)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo enableCopyPaste()
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo addNamedColumns(String name, int... columns)
    {
    // Naming columns changes the configuration, so it is rejected like a setter.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo hideHeader()
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo enableFilter()
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo enableDragAndDrop()
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public void refresh()
    {
    // Unlike the setters, refresh is forwarded to the delegate after initialization instead of
    // being rejected.
    this.ensureInitialized();
    delegate.refresh();
    }

  @Override
  public String[] getColumnTooltips()
    {
    this.ensureInitialized();
    return delegate.getColumnTooltips();
    }

  @Override
  public String[] getHeaders(String[] defaultHeaders)
    {
    this.ensureInitialized();
    // defaultHeaders is passed to the delegate unchanged; which headers come back is the
    // delegate's decision.
    return delegate.getHeaders(defaultHeaders);
    }

  @Override
  public PropAnnotationInfo.TableInfo setDisplayColumns(boolean... display)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setCellValueColumns(boolean... cellValue)
    {
    throw new RuntimeException("Modification not supported");
    }

  /**
   * The one mutator that neither throws nor forwards: the value is dropped, so callers get no
   * error and no change.
   */
  @Override
  public void setValueDialog(boolean valueDialog)
    {
    }

  @Override
  public PropAnnotationInfo.TableInfo setCellDisabledChecker(CellDisabledChecker cellDisabledChecker)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setSortMethodName(String sortMethodName)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public void setHeaderColumn(String[] headerColumn)
    {
    // Void setters throw too; setValueDialog is the only one exempt.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setInflateRows(int inflateRows)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setHeadersSource(HeadersSource headersSource)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setColumnCheckbox(ColumnFlags flag, boolean checkbox)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setNewRowSupplier(NewRowSupplier tableModelSupplier)
    {
    // Installing a new-row supplier is rejected like any other setter.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public void setDisplayPreparer(DisplayPreparer displayPreparer)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setFrozenColumns(int frozenColumns)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public void setColumnHeaders(String... columnHeaders)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public boolean hasFrozenColumns()
    {
    this.ensureInitialized();
    // Answered by the delegate directly, not derived here from getFrozenColumns.
    return delegate.hasFrozenColumns();
    }

  @Override
  public PropAnnotationInfo.TableInfo setHeaderRow(int[] headerRow)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setHeaderRowWidgetTypes(int[] headerRow, IAnnotation.WidgetType[] headerRow1)
    {
    // Header rows cannot be set up through this wrapper, whether by widget types, values or click
    // methods.
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setHeaderRowValues(int[] headerRow, Object[] headerRow1)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setHeaderClickMethods(int[] headerRows, int[] headerClickMethods)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public boolean hasHeaderRows()
    {
    this.ensureInitialized();
    // Whether there are header rows and header click methods both comes from the delegate.
    return delegate.hasHeaderRows();
    }

  @Override
  public boolean hasHeaderClickMethods()
    {
    this.ensureInitialized();
    return delegate.hasHeaderClickMethods();
    }

  @Override
  public PropAnnotationInfo.TableInfo setChangedCellRenderer(int... changedCellRenderer)
    {
    throw new RuntimeException("Modification not supported");
    }

  @Override
  public PropAnnotationInfo.TableInfo setSortableHeaderIds(int... sortableHeaderIds)
    {
    // Any TableInfo setter not overridden in this class keeps the superclass behaviour rather than
    // throwing, so the read-only rule covers only the methods overridden here.
    throw new RuntimeException("Modification not supported");
    }

  }
