/*
 * Stand-in for the native kernel's mesh collection render object. No mesher fills it here: it
 * holds no mesh, so it has no space dimension (0).
 */
package com.zentaria.nativejni.data;

import com.zentaria.nativejni.FlNativeSerializable;

public class RenderMeshCollectionJNI extends FlNativeSerializable {
   public RenderMeshCollectionJNI(boolean ownsData) {
   }

   public RenderMeshCollectionJNI(int id) {
   }

   public int getSDim() {
      return 0;
   }
}
