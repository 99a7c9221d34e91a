/*
 * Stand-in for the native kernel's block serialization: init() takes a snapshot of the object's
 * state, getBlock(n) hands out its n-th block and null after the last one.
 */
package com.zentaria.nativejni;

import java.util.Arrays;

public class BlockSerialization {
   static final int BLOCK_SIZE = 4096;
   private final FlNativeSerializable owner;
   private byte[] state;

   public BlockSerialization(FlNativeSerializable owner) {
      this.owner = owner;
   }

   public void init() {
      state = owner.saveState();
   }

   public byte[] getBlock(int n) {
      int start = n * BLOCK_SIZE;
      if (start >= state.length) {
         return null;
      }
      return Arrays.copyOfRange(state, start, Math.min(state.length, start + BLOCK_SIZE));
   }
}
