/*
 * Stand-in for the native kernel's free-draw edit representation: an empty object that serializes
 * with its owner (the sketch solver that fills it is not rebuilt).
 */
package com.zentaria.nativejni.data;

import com.zentaria.nativejni.FlNativeSerializable;

public class FreeDrawEditGenericRepJNI extends FlNativeSerializable {
   public FreeDrawEditGenericRepJNI() {
   }
}
