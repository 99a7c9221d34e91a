package com.zentaria.util.renderer;

/**
 * Receiver of the byte blocks of a serialized object; finish follows the last block.
 */
public interface BlockSink {

  void receiveBlock(byte[] bytes);

  void finish();
}
