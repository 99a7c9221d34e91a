/*
 * Stand-in for the native kernel's base of Java handles on native objects: a C pointer to this
 * object and its cleanup. Addresses are handed out from a counter, as the kernel has no C memory.
 */
package com.zentaria.nativejni;

import java.util.concurrent.atomic.AtomicLong;

public abstract class NativeObject implements java.io.Serializable {
   private static final AtomicLong NEXT_ADDRESS = new AtomicLong(0x10000);
   private transient CPointer pointer = new CPointer(this);
   private transient boolean released;
   private transient long address;

   public CPointer getCPointer() {
      if (pointer == null) {
         pointer = new CPointer(this);
      }
      return pointer;
   }

   /** Frees the native side of the object the pointer points to. */
   public void cleanup(CPointer ptr) {
      if (ptr != null && ptr.get() instanceof NativeObject) {
         ((NativeObject) ptr.get()).released = true;
      }
   }

   /** Start address of this object's data; each object gets its own 1 MB range. */
   protected long getAddress() {
      if (address == 0) {
         address = NEXT_ADDRESS.getAndAdd(1 << 20);
      }
      return address;
   }

   public boolean isReleased() {
      return released;
   }
}
