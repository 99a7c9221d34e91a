/*
 * Stand-in for the native kernel's free-draw edit representation: a byte store that serializes with its owner.
 */
package com.zentaria.nativejni.data;

import com.zentaria.nativejni.FlNativeSerializable;

public class FreeDrawEditGenericRepJNI extends FlNativeSerializable {
   private byte[] data = new byte[0];

   public FreeDrawEditGenericRepJNI() {
   }
}
