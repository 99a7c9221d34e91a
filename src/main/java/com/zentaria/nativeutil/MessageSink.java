package com.zentaria.nativeutil;

/**
 * Receiver of messages passed on by a {@link RenderListener}.
 */
public interface MessageSink {
   /**
    * Receives a data id, its scope and the message text.
    */
   public void report(final String dataId, final String scope, final String message);
}
