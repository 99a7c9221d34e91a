/*
 * Stand-in for the native kernel's proxy that exposes a serializable object to native code. The
 * plain-Java kernel works on the object itself, so there is no separate native state to pull.
 */
package com.zentaria.nativejni;

public class SerializableProxy extends NativeObject {
   private final FlNativeSerializable serializable;

   public SerializableProxy(FlNativeSerializable serializable) {
      this.serializable = serializable;
   }

   public FlNativeSerializable getSerializable() {
      return serializable;
   }
}
