/*
 * Callback interface for code that wants to be handed an ExternalProcessEvent.
 */
package com.zentaria.nativeutil.data;

public interface ExternalProcessEventHandler {

	void handleExternalProcessEvent(ExternalProcessEvent event);
}
