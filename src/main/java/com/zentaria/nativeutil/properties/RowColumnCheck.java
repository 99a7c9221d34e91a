/*
 * Accepts a numeric or string matrix only when every row has the expected column count; a negative
 * expected count accepts anything. Once bound to a MatrixProperty, the count comes from that
 * property's table column configuration or, failing that, its own column count. When unbound, it
 * is the width given at construction.
 */
package com.zentaria.nativeutil.properties;

import java.util.Arrays;
import java.util.Optional;

public class RowColumnCheck extends Check {

  private MatrixProperty owner = null;

  @SuppressWarnings("WeakerAccess")
  public RowColumnCheck(int columnCount) {
    this.defaultColumns = columnCount;
  }

  private final int defaultColumns;

  /**
   * Describes the expected number of columns.
   */
  @Override
  public String[] describeValid() {
    int tableColumns = columnCountFor(-1);
    return new String[] {
      new StringBuilder("Expects_rows_with_X_columns#").append(tableColumns).toString()
    };
  }

  @Override
  public boolean isValid(double[][] value) {
    int tableColumns = columnCountFor( value.length > 0 ? value[0].length : -1 );
    if (tableColumns >= 0 && !Arrays.stream(value).allMatch(row -> row.length == tableColumns)) {
      return false;
    }
    return true;
  }

  /**
   * With an owner, a configured count is raised to toValue, which is the first row's width or -1.
   * Results below 0, or a missing table configuration, fall back to the owner's column count. For
   * example, a configured 2 and a first row of 4 give 4, so every row needs 4.
   */
  private int columnCountFor(int toValue) {
    Optional<MatrixProperty> thisProperty = Optional.ofNullable(owner);
    int columnCount;
    if (thisProperty.isPresent()) {
      columnCount =
          thisProperty
              .map( property -> property.getAnnotations().getTableInfo() )
              .map( info -> info.getColumnConfig() )
              .map( ci -> Math.max( ci.getColumnCount(), toValue) )
              .filter( i -> i >=0)
              .orElse(thisProperty.get().getColumnCount());
    } else {
      columnCount = this.defaultColumns;
    }
    return columnCount;
  }

  @Override
  public boolean isValid(int[][] value) {
    int tableColumns = columnCountFor( value.length > 0 ? value[0].length : -1 );
    if (tableColumns >= 0 && !Arrays.stream(value).allMatch(row -> row.length == tableColumns)) {
      return false;
    }
    return true;
  }

  @Override
  public boolean isValid(String[][] value) {
    int tableColumns = columnCountFor( value.length > 0 ? value[0].length : -1 );
    if (tableColumns >= 0 && !Arrays.stream(value).allMatch(row -> row.length == tableColumns)) {
      return false;
    }
    return true;
  }

  /**
   * Returns this so the call can be chained, as wrapIndexCheck does.
   */
  RowColumnCheck bind(MatrixProperty target) {
    this.owner = target;
    return this;
  }
}
