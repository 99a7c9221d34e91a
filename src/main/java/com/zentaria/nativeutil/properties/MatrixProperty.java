/*
 * Stores a property value as a matrix of strings, kept either in the active property value copy
 * or, when none exists, in a private field; currentMatrix reads from whichever holds it. Each
 * change made by setIndex, setIndexValues, move and remove builds a new matrix from
 * getStringMatrix and hands it to set(String[][]), which passes it to the subclass's applyMatrix
 * with side effects enabled. An optional column count puts a RowColumnCheck in front of the
 * property's check and follows the width of the first stored row.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.IntList;
import com.zentaria.util.exceptions.CsParserException;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class for properties that are represented as matrices. Use `set(String[][] matrix)` methods
 * to set the values and `getStringMatrix()` to get the values. Operations that work on rows
 * (`move` and `remove`) are also supported.
 */
public abstract class MatrixProperty extends Property {

  /**
   * Used only when no property value copy exists; see currentMatrix and setMatrixValue.
   */
  private String[][] matrixValue;

  private String[][] defaultMatrix = null;
  protected String elemDefault = "";
  /**
   * If >= 0, sets an (additional) row/column size check.
   */
  private int columnCount = -1;

  protected String[][] getMatrixValue() {
    return matrixValue;
  }

  @Override
  public final String[][] getDefaultMatrix() {
    return defaultMatrix;
  }

  public int getColumnCount() {
    return columnCount;
  }

  public void setColumnCount(int columnCount) {
    this.columnCount = columnCount;
  }

  /**
   * Prefers the value array of the current property value copy, and falls back to the field when
   * there is no copy or it holds no array.
   */
  protected String[][] currentMatrix() {
    if (getPropValue() != null && getPropValue().getValueArray() != null) {
      return getPropValue().getValueArray();
    } else {
      return matrixValue;
    }
  }

  /**
   * Writes to the resolved copy if there is one, otherwise to the field. When columns are tracked
   * (count 0 or more) and the matrix has rows, the count becomes the first row's width; for
   * example, tracking 3 and storing rows of 4 sets it to 4.
   */
  private void setMatrixValue(PropValueCopy pvc, String[][] value) {
    if (resolvePropValue(pvc) != null) {
      resolvePropValue(pvc).setValueArray(value);
    } else {
      matrixValue = value;
    }
    if (getColumnCount() >= 0 && value.length > 0) {
      this.setColumnCount(value[0].length);
    }
  }

  protected MatrixProperty(PropertyType type, String key, String description, Check check) {
    super(type, key, description, check);
  }

  protected MatrixProperty(
      PropertyType type, String key, String description, Check check, boolean undoable) {
    super(type, key, description, check, undoable);
  }

  protected MatrixProperty(PropertyType type, String key, String description) throws FlException {
    super(type, key, description);
  }

  protected MatrixProperty(PropertyType type, String key, String description, boolean undoable)
      throws FlException {
    super(type, key, description, undoable);
  }

  protected MatrixProperty(
      PropertyType type, String key, String description, String[][] defaultValue)
      throws FlException {
    this(type, key, description, defaultValue, CheckFactory.getInstance());
  }

  /**
   * A negative count selects the accept-all CheckFactory instance, otherwise a RowColumnCheck of
   * that width. The second wrapIndexCheck(true) runs after the delegated constructor's own
   * wrapIndexCheck(false), so a check that is itself a RowColumnCheck can be bound to this
   * property.
   */
  protected MatrixProperty(PropertyType type, String key, String description, int columnCount)
      throws FlException {
    this(
        type,
        key,
        description,
        columnCount,
        columnCount < 0 ? CheckFactory.getInstance() : new RowColumnCheck(columnCount));
    wrapIndexCheck(true);
  }

  protected MatrixProperty(
      PropertyType type,
      String key,
      String description,
      String[][] defaultValue,
      boolean undoable)
      throws FlException {
    this(type, key, description, defaultValue, CheckFactory.getInstance(), undoable);
  }

  protected MatrixProperty(
      PropertyType type,
      String key,
      String description,
      int columnCount,
      String[][] defaultValue,
      Check check,
      boolean undoable)
      throws FlException {
    super(type, key, description, check, undoable);
    this.columnCount = columnCount;
    wrapIndexCheck(false);
    setDefaultMatrix(defaultValue);
  }

  protected MatrixProperty(
      PropertyType type, String key, String description, int columnCount, boolean undoable)
      throws FlException {
    this(
        type,
        key,
        description,
        columnCount,
        columnCount < 0 ? CheckFactory.getInstance() : new RowColumnCheck(columnCount),
        undoable);
    wrapIndexCheck(true);
  }

  protected MatrixProperty(
      PropertyType type,
      String key,
      String description,
      String[][] defaultValue,
      Check check,
      boolean undoable)
      throws FlException {
    super(type, key, description, check, undoable);
    setDefaultMatrix(defaultValue);
  }

  protected MatrixProperty(
      PropertyType type, String key, String description, int columnCount, Check check, boolean undoable)
      throws FlException {
    super(type, key, description, check, undoable);
    this.columnCount = columnCount;
    wrapIndexCheck(false);
    setDefaultMatrix(new String[0][]);
  }

  protected MatrixProperty(
      PropertyType type, String key, String description, String[][] defaultValue, Check check)
      throws FlException {
    super(type, key, description, check);
    setDefaultMatrix(defaultValue);
  }

  protected MatrixProperty(
      PropertyType type,
      String key,
      String description,
      String[][] defaultValue,
      int columnCount,
      Check check)
      throws FlException {
    super(type, key, description, check);
    this.columnCount = columnCount;
    wrapIndexCheck(false);
    setDefaultMatrix(defaultValue);
  }

  protected MatrixProperty(
      PropertyType type, String key, String description, int columnCount, Check check)
      throws FlException {
    super(type, key, description, check);
    this.columnCount = columnCount;
    wrapIndexCheck(false);
    setDefaultMatrix(new String[0][]);
  }

  /**
   * Does nothing when columns are not tracked. If the check is its own unit, it is replaced by a
   * composite whose first member is a RowColumnCheck bound to this property. Otherwise, only when
   * always is set, an existing RowColumnCheck is bound so it reads this property's column
   * settings.
   */
  private void wrapIndexCheck(boolean always) {
    if (columnCount < 0) {
      return;
    }
    if (check.getUnit() == check) {
      check = new FirstResultCompositeCheck(new RowColumnCheck(columnCount).bind(this), check);
    } else if (always && check instanceof RowColumnCheck) {
      ((RowColumnCheck) check).bind(this);
    }
  }

  @Override
  public boolean isMatrixType() {
    return true;
  }

  @Override
  public String getElemDefault() throws FlException {
    return elemDefault;
  }

  /**
   * The value is applied through set, with side effects, before it is recorded as the default, so
   * if set throws, the default stays unchanged.
   */
  final public void setDefaultMatrix(String[][] defaultValue) {
    set(defaultValue);
    this.defaultMatrix = defaultValue;
  }

  /**
   * A null default reaches set and becomes an empty matrix.
   */
  @Override
  public void resetToDefault() throws FlException {
    set(defaultMatrix);
  }

  /**
   * Records the default without applying it to the current value.
   */
  protected void setDefaultMatrixOnly(String[][] defaultValue) throws FlException {
    this.defaultMatrix = defaultValue;
  }

  /**
   * Stores {@code value} and, if {@code applySideEffects} is set, releases {@code pvc} and fires
   * the side effects.
   *
   * @param pvc the property value copy to store the value in, or {@code null}.
   * @param value the String matrix to store.
   */
  protected void storeMatrix(PropValueCopy pvc, String[][] value, boolean applySideEffects) {
    setMatrixValue(pvc, value);
    if (applySideEffects) {
      releasePropValueCopy(pvc);
      activateSideEffects();
    }
  }

  @Override
  public boolean validIndex(int i) {
    // Only the row index is tested, against the current row count.
    if (i < 0 || i >= currentMatrix().length) {
      return false;
    }
    return true;
  }

  public boolean hasElementAt(int i, int j) {
    String[][] temp = currentMatrix();
    // Each row's own length is checked, so rows of different widths are handled.
    if (i < 0 || i >= temp.length || j < 0 || j >= temp[i].length) {
      return false;
    }
    return true;
  }

  FlException indexOutOfRangeError() {
    FlException e = new FlException("Index_exceeds_matrix_dimensions");
    addPropertyParameter(e);
    return e;
  }

  FlException indexError(int i) {
    String msg;
    if (i < 0) {
      msg = "Index_must_not_be_negative";
    } else {
      // For i = 5 on a three-row matrix this yields Index_X_exceeds_length_Y#5#3, with the index
      // and row count appended after '#'.
      msg = new StringBuilder("Index_X_exceeds_length_Y#").append(i).append("#").append(currentMatrix().length).toString();
    }
    FlException e = new FlException(msg);
    addPropertyParameter(e);
    return e;
  }

  /**
   * Throws unless every row holds exactly one element; an empty matrix passes.
   */
  protected void checkSingleElements() throws FlException {
    for (String[] v2 : currentMatrix()) {
      if (v2.length != 1) {
        throw new FlException(
            new StringBuilder("Property_X_cannot_be_converted_to_array#")
                .append(getName())
                .toString());
      }
    }
  }

  @Override
  public String[][] getStringMatrix() throws FlException {
    return currentMatrix();
  }

  @Override
  public String getString(int i) throws FlException {
    if (!validIndex(i)) {
      throw indexError(i);
    }
    // The row's elements are joined with ", " through FlStringUtil.delimitedString.
    return FlStringUtil.delimitedString(currentMatrix()[i], ", ");
  }

  @Override
  public String getString(int i, int j) throws FlException {
    if (!hasElementAt(i, j)) {
      throw indexOutOfRangeError();
    }
    return currentMatrix()[i][j];
  }

  /**
   * Re-applies the value with no copy and no side effects; a check that supplies its own matrix
   * takes precedence over the stored field.
   */
  @Override
  protected void syncValue() {
    if (getCheck() instanceof StringMatrixSupplier) {
      applyMatrix(null, ((StringMatrixSupplier) getCheck()).getStringMatrix(), false);
    } else {
      applyMatrix(null, matrixValue, false);
    }
  }

  @Override
  public void recreateTransientData() {
    String[][] value = getStringMatrix();
    // When columns are tracked, a first row of a different width resets the count to that width
    // before the value is re-applied.
    if (value.length > 0 && this.getColumnCount() >= 0 && this.getColumnCount() != value[0].length) {
      this.setColumnCount(value[0].length);
    }
    applyMatrix(null, value, false);
  }

  @Override
  public abstract void set(String[] newValue) throws FlException;

  @Override
  final public void set(String[][] newValue) throws FlException {
    // Null is treated as clearing the value, so an empty matrix is applied.
    if (newValue == null) {
      newValue = new String[0][0];
    }
    try{
      // Works on a fresh copy of the property value and fires side effects; a CsParserException is
      // tagged with this property before it is rethrown.
      applyMatrix(copyPropValue(), newValue, true);
    } catch (CsParserException e) {
      addPropertyParameter(e);
      throw e;
    }
  }

  /**
   * Each numeric setter maps null to an empty matrix instead of passing it to the superclass.
   */
  @Override
  public void set(double[] ds) {
    if (ds == null) {
      set(new String[0][0]);
    } else {
      super.set(ds);
    }
  }

  @Override
  public void set(double[][] ds) {
    if (ds == null) {
      set(new String[0][0]);
    } else {
      super.set(ds);
    }
  }

  @Override
  public void set(int[] is) {
    if (is == null) {
      set(new String[0][0]);
    } else {
      super.set(is);
    }
  }

  protected abstract void applyMatrix(PropValueCopy pvc, String[][] value, boolean applySideEffects)
      throws FlException;

  @Override
  public abstract void setIndex(String e, int i) throws FlException;

  @Override
  public void setIndex(String e, int i, int j) throws FlException {
    // Builds a deep copy grown to at least i + 1 rows, so the stored matrix does not change until
    // set. New rows get columnCount copies of elemDefault, or stay empty when columns are
    // untracked. Row i is then padded with elemDefault to width j + 1. For example, a 2x2 matrix
    // with untracked columns and setIndex("x", 3, 1) gives empty rows 2 and 3, and row 3 then
    // becomes {elemDefault, "x"}.
    String[][] original = this.getStringMatrix();
    String[][] expanded = new String[Math.max(original.length, i + 1)][];
    for (int k = 0; k < original.length; k++) {
      expanded[k] = new String[original[k].length];
      System.arraycopy(original[k], 0, expanded[k], 0, original[k].length);
    }
    if (i >= original.length) {
      for (int ni = original.length; ni <= i; ni++) {
        if (columnCount >= 0) {
          expanded[ni] = new String[columnCount];
          Arrays.fill(expanded[ni], elemDefault);
        } else {
          expanded[ni] = new String[0];
        }
      }
    }
    if (j >= expanded[i].length) {
      String[] newRow = new String[j + 1];
      Arrays.fill(newRow, elemDefault);
      System.arraycopy(expanded[i], 0, newRow, 0, expanded[i].length);
      expanded[i] = newRow;
    }
    expanded[i][j] = e;
    set(expanded);
  }

  @Override
  protected void setIndexValues(String[] row, int i) throws FlException {
    String[][] original = this.getStringMatrix();
    String[][] expanded = new String[Math.max(original.length, i + 1)][];
    for (int k = 0; k < original.length; k++) {
      expanded[k] = new String[original[k].length];
      System.arraycopy(original[k], 0, expanded[k], 0, original[k].length);
    }
    // Fills only the gap rows before i, because row i is replaced by a clone of the given row
    // next.
    for (int ni = original.length; ni < i; ni++) {
      if (columnCount >= 0) {
        expanded[ni] = new String[columnCount];
        Arrays.fill(expanded[ni], elemDefault);
      } else {
        expanded[ni] = new String[0];
      }
    }
    expanded[i] = row.clone();
    set(expanded);
  }

  /**
   * Every target index i + direction must lie within the current rows; otherwise
   * IndexOutOfBoundsException is thrown before anything changes.
   */
  @Override
  public void move(int[] positions, int direction) {
    String[][] original = this.getStringMatrix();
    // check if positions are valid
    for (int i : positions) {
      int current = i + direction;
      if (current < 0 || current >= original.length) {
        throw new IndexOutOfBoundsException(
            "Positions outside range of size when moving rows in matrix.");
      }
    }
    String[][] movedRows = moveElements(positions, direction, original);
    set(movedRows);
  }

  /**
   * Places copies of the selected rows at their target indices, then fills the remaining slots in
   * order with the unmoved rows. For example, rows [A, B, C] with positions {2} and direction -1
   * put C in slot 1, then A fills slot 0 and B fills slot 2, giving [A, C, B].
   */
  public static String[][] moveElements(int[] positions, int direction, String[][] original) {
    String[][] temp = new String[original.length][];
    for (int i = 0; i < original.length; i++) {
      temp[i] = original[i];
    }
    String[][] movedRows = new String[original.length][];
    for (int n : positions) {
      movedRows[n + direction] = new String[temp[n].length];
      System.arraycopy(temp[n], 0, movedRows[n + direction], 0, temp[n].length);
      temp[n] = null;
    }
    // fill 'null' rows in moved rows with rows from original that are not null yet and
    // are not overwritten by rows moved here
    int j = 0;
    // j marks where the scan of unmoved rows resumes, so each unmoved row is used at most once.
    for (int i = 0; i < movedRows.length; i++) {
      if (movedRows[i] == null) {
        for (int k = j; k < temp.length; k++) {
          if (temp[k] != null) {
            movedRows[i] = new String[temp[k].length];
            System.arraycopy(temp[k], 0, movedRows[i], 0, temp[k].length);
            j = k + 1;
            break;
          }
        }
      }
    }
    return movedRows;
  }

  @Override
  public void remove(int row) throws FlException {
    String[][] original = this.getStringMatrix();
    // An index at or beyond the row count leaves the value unchanged and fires no update.
    if (row >= original.length) {
      return;
    }
    set(removeRowsCopy(new int[] { row }, original));
  }

  @Override
  public void remove(int[] rows) throws FlException {
    String[][] original = this.getStringMatrix();
    // Build array of rows that are to be removed, but only those that actually exist
    // in the current matrix.
    IntList temp = new IntList();
    // Indices at or past the row count are dropped; if none remain, set is not called.
    for (int row : rows) {
      if (row < original.length) {
        temp.add(row);
      }
    }
    if (temp.size() > 0) {
      set(removeRowsCopy(temp.toArray(), original));
    }
  }

  /**
   * Assumes the indices are distinct and present in original, because the result has
   * original.length - rows.length rows; kept rows are copied in their original order.
   */
  protected String[][] removeRowsCopy(final int[] rows, String[][] original) {
    Set<Integer> indices = new HashSet<>();
    for (int arraySlot : rows) {
      indices.add(arraySlot);
    }
    String[][] temp = new String[original.length - rows.length][];
    int pos = 0;
    for (int i = 0; i < original.length; i++) {
      if (!indices.contains(i)) {
        temp[pos] = new String[original[i].length];
        System.arraycopy(original[i], 0, temp[pos++], 0, original[i].length);
      }
    }
    return temp;
  }

  @Override
  public ResetType getResetType() {
    return ResetType.matrix;
  }

  @Override
  public UnitCheckType getUnitCheckType() {
    return UnitCheckType.PARAMETER_EXPRESSION;
  }
}
