package com.zentaria.util.renderer;

/**
 * Source of the byte blocks of a serialized object, read one block at a time.
 */
public interface BlockSource {

  /**
   * @return block number nBlock, or null after the last block
   */
  byte[] readBlock(int nBlock);
}
