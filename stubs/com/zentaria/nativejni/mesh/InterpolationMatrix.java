/*
 * Stand-in for the native kernel's interpolation matrix, which the kernel fills in and reads
 * back; the Java side only creates it and hands it on.
 */
package com.zentaria.nativejni.mesh;

import com.zentaria.nativejni.NativeObject;

public class InterpolationMatrix extends NativeObject {
   public InterpolationMatrix() {
   }
}
