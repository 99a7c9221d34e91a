package com.zentaria.nativeutil.properties;

/**
 * A table accessed by column index.
 *
 */
public interface IndexedTable {

  /**
   * Clears the table.
   */
  public void clearTable();

  /**
   * Get indices corresponding to table elements at column number.
   *
   * @param columnIndex the column index
   * @return the indices
   */
  public int[] getIndicesAt(int columnIndex);

  /**
   * Get first column strings.
   * 
   * @param columnIndex the column index
   * @return the strings
   */
  public String[] getFirstColumnAt(int columnIndex);

  /**
   * Get second column strings.
   * 
   * @param columnIndex the column index
   * @return the strings
   */
  public String[] getSecondColumnAt(int columnIndex);

  /**
   * Sets a text at a column.
   * 
   * @param help the text
   * @param columnIndex the column index
   */
  public void setTextAt(String help, int columnIndex);

  /**
   * Sets texts at a column.
   * 
   * @param help the texts
   * @param columnIndex the column index
   */
  public void setTextsAt(String[] help, int columnIndex);

  /**
   * Tells whether the table is empty.
   */
  public boolean isTableEmpty();

  /**
   * Returns true if the table rows are fixed, so no rows may be added or removed.
   *
   * @return true for fixed rows
   */
  public boolean isFixedRows();

}
