/*
 * Callback interface for code that handles StyleDataEvent notifications.
 */
package com.zentaria.nativeutil.data;

public interface StyleDataEventHandler {

	void handleStyleEvent(StyleDataEvent event);
}
