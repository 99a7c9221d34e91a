/*
 * Stand-in for the native kernel's block deserialization: collects the blocks and, on done(),
 * restores the receiving object's state from them.
 */
package com.zentaria.nativejni;

import java.io.ByteArrayOutputStream;

public class BlockDeserialization {
   private final FlNativeSerializable owner;
   private final ByteArrayOutputStream blocks = new ByteArrayOutputStream();

   public BlockDeserialization(FlNativeSerializable owner) {
      this.owner = owner;
   }

   public void putBlock(byte[] block) {
      blocks.write(block, 0, block.length);
   }

   public void done() {
      owner.loadState(blocks.toByteArray());
   }
}
