/*
 * Callback interface for objects that receive RenderDataEvent notifications.
 */
package com.zentaria.nativeutil.data;

public interface RenderDataEventListener {

	void onRenderDataEvent(RenderDataEvent event);
}
