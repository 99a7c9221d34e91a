/*
 * Callback interface for objects that receive TableDataEvent notifications.
 */
package com.zentaria.nativeutil.data;

public interface TableDataEventListener {

	void onTableDataEvent(TableDataEvent event);
}
