/*
 * Stand-in for the native kernel's radiation view factor data, which the kernel fills in and
 * reads back; the Java side only creates it and hands it on.
 */
package com.zentaria.nativejni.xmesh;

import com.zentaria.nativejni.NativeObject;

public class ViewFactorData extends NativeObject {
   public ViewFactorData() {
   }
}
