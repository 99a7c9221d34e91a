/*
 * Keeps the columns of a table property set at the same length when one column changes. activate
 * runs synchronizeColumns once per change, blocking re-entry while the other columns are written,
 * and clears any pending removed indices afterwards. A longer activator makes the other columns
 * get padded with defaults; a shorter one makes them either drop the recorded indices or be
 * truncated to its length.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.FlHashMap;
import com.zentaria.util.methods.MatrixUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class TableColumnSynchronizer
  implements PropertyActivator
{
  private final PropAnnotationInfo.TableInfo info;
  // Guards against re-entrant activation while the other columns are updated
  boolean active = false;

  /**
   * Rows removed from the activating column, set through setRemovedIndices before activation and
   * used only when that column shrinks.
   */
  private int[] removedIndices;

  public TableColumnSynchronizer(PropAnnotationInfo.TableInfo info) {
    this.info = info;
  }

  public void setRemovedIndices(int[] indices)
  {
    // Ignored during activation, so writes made by synchronization cannot replace the indices in
    // use.
    if (!this.active)
      this.removedIndices = indices;
  }

  @Override
  public void activate(Property activator)
  {
    if (this.active) return;
    this.active = true;
    try {
      synchronizeColumns(activator);
    }
    finally {
      // Cleared in finally so indices never carry over to a later activation, even when
      // synchronization throws.
      this.removedIndices = null;
      this.active = false;
    }
  }

  private void synchronizeColumns(Property activator) {
    String[] strs = activator.getStringArray();
    FlHashMap columns = this.info.getPropertyColumns();
    ArrayList names = new ArrayList();
    ArrayList colValues = new ArrayList();
    // Every column except the activator is gathered, with names and values kept at matching
    // positions.
    for (String name : (Set<String>) (Set) columns.keySet()) {
      if (!name.equals(activator.getName())) {
        names.add(name);
        colValues.add(activator.getContainingPropSet().getStringArray(name));
      }
    }

    if (names.isEmpty()) {
      return;
    }
    int len1 = ((String[])colValues.get(0)).length;
    // Only synchronize when all other columns have the same length
    for (Object colValue : colValues)
      if (((String[])colValue).length != len1)
        return;
    RuntimeException ex = null;
    // Growing case: with the activator at 3 rows and another column at 1, that column gets two
    // copies of its default appended.
    if (len1 < strs.length) {
      String[] initial = new String[colValues.size()];
      // The column values of the table are the defaults; a column without one pads with "".
      Object[] colDefaults = this.info.getColumnValues();
      if (colDefaults != null) {
        for (Map.Entry col : (Set<Map.Entry>) (Set) columns.entrySet()) {
          // Table columns that are not among the gathered names, such as the activator itself, are
          // skipped.
          int ix = names.indexOf(col.getKey());
          if (ix == -1)
            continue;
          // Each column must map to a single index into the table defaults, and a null default
          // becomes "" through Objects.toString.
          if (((int[])col.getValue()).length != 1)
            throw new RuntimeException("Matrix case not implemented");
          initial[ix] = Objects.toString(colDefaults[((int[])col.getValue())[0]], "");
        }
      }
      else {
        for (int i = 0; i < initial.length; i++) {
          initial[i] = "";
        }
      }
      for (int i = 0; i < names.size(); i++) {
        ArrayList cv = new ArrayList(Arrays.asList((String[])colValues.get(i)));
        while (cv.size() < strs.length) {
          cv.add(initial[i]);
        }
        try {
          activator.getContainingPropSet().set((String)names.get(i), (String[])cv.toArray(new String[0]));
        } catch (RuntimeException e) {
          // A failing column does not stop the others; the last exception caught is rethrown after
          // every column has been tried.
          ex = e;
        }
      }
    } else if (len1 > strs.length)
    {
      // With recorded indices, those rows are removed from each other column directly; otherwise
      // each column is cut to its first strs.length entries.
      if (this.removedIndices != null)
      {
        for (int i = 0; i < names.size(); i++) {
          try {
            Property p = activator.getContainingPropSet().getValidProperty((String)names.get(i));
            if (this.removedIndices.length == 1)
              p.remove(this.removedIndices[0]);
            else
              p.remove(this.removedIndices);
          } catch (RuntimeException e) {
            ex = e;
          }
        }
      } else {
        for (int i = 0; i < names.size(); i++) {
          String[] arr = (String[])MatrixUtil.subArray((String[])colValues.get(i), 0, strs.length);
          try {
            activator.getContainingPropSet().set((String)names.get(i), arr);
          } catch (RuntimeException e) {
            ex = e;
          }
        }
      }
    }
    if (ex != null)
      throw ex;
  }
}
