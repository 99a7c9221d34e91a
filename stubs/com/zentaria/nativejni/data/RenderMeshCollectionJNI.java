/*
 * Stand-in for the native kernel's mesh collection render object; holds its id and space dimension.
 */
package com.zentaria.nativejni.data;

import com.zentaria.nativejni.FlNativeSerializable;

public class RenderMeshCollectionJNI extends FlNativeSerializable {
   private final boolean ownsData;
   private int id = -1;
   private int sdim;

   public RenderMeshCollectionJNI(boolean ownsData) {
      this.ownsData = ownsData;
   }

   public RenderMeshCollectionJNI(int id) {
      this.ownsData = true;
      this.id = id;
   }

   /** What the kernel sets when it fills the collection with meshes. */
   public void setSDim(int sdim) {
      this.sdim = sdim;
   }

   public int getSDim() {
      return sdim;
   }
}
