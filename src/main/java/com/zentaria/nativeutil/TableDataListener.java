/*
 * Declares a callback that receives each table data event passed to it.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativeutil.data.TableDataEvent;

public interface TableDataListener {

  void onTableData(final TableDataEvent tableDataEvent);
}
