/*
 * Implements every RenderListener method with an empty body, so it can be passed wherever a render
 * listener is required but nothing should happen. Targets, table listeners and loggers are not
 * kept, and data, events and table changes are discarded.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativeutil.data.RenderPostData;
import com.zentaria.nativeutil.data.TableDataEvent;

public class EmptyRenderListener implements RenderListener {

  @Override
  public void addRenderTarget(RenderTarget rt) {
  }

  @Override
  public void reset() {
  }

  @Override
  public void refresh() {
  }
  
  @Override
  public void addTableListener(final TableDataListener tableListener) {
  }

  @Override
  public void removeTableListener(final TableDataListener tableListener) {    
  }
  
  @Override
  public void selectWindow(String renderWindowTag) {    
  }
  
  @Override
  public void addLogger(final MessageSink messageSink) {
  }

  @Override
  public void flush() {
  }

  @Override
  public void sendData(final RenderPostData[][] data, final String processorTag, final String renderTargetTag)
  { }
  
  @Override
  public void tableDataChanged(final TableDataEvent tableDataEvent)
  { }
  
  @Override
  public void sendEvent(final String targetRenderTargetTag, final String eventCode, final String eventData)
  { }

}
