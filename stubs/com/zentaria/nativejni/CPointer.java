/*
 * Stand-in for the native kernel's C pointer handle: the plain-Java kernel has no C memory, so the
 * handle holds the Java object it points to.
 */
package com.zentaria.nativejni;

public final class CPointer {
   private final Object target;

   public CPointer(Object target) {
      this.target = target;
   }

   /** The object this handle points to. */
   public Object get() {
      return target;
   }
}
