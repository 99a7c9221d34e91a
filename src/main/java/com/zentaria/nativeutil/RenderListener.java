/*
 * Declares the receiving side of rendering: registering render targets, table listeners and
 * message sinks, selecting a render window, resetting, refreshing and flushing, and passing data,
 * table changes and events on to tagged render targets.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativeutil.data.RenderPostData;
import com.zentaria.nativeutil.data.TableDataEvent;

public interface RenderListener {

  void addRenderTarget(RenderTarget rt);

  void reset();

  void selectWindow(final String renderWindowTag);

  void refresh();
  
  void addTableListener(final TableDataListener tableListener);
  
  void removeTableListener(final TableDataListener tableListener);
  
  void addLogger(final MessageSink messageSink);

  void flush();

  void sendData(final RenderPostData[][] data, final String processorTag, final String renderTargetTag);
  
  void tableDataChanged(final TableDataEvent tableDataEvent);
  
  void sendEvent(final String targetRenderTargetTag, final String eventCode, final String eventData);
}
