/*
 * Declares a tagged render target of some RenderType that handles posted data with an event name.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativeutil.data.RenderPostData;

public interface RenderTarget {

  String getTag();

  RenderType getType();

  void disableStyleEvents();

  void enableStyleEvents();

  void handleEvent(final RenderPostData[][] data, final String event);
  
  String getTargetWindow(String targetWindowTag);
}
