/*
 * Stand-in for the native kernel's mesh, which the kernel's mesher fills in. The mesher is not
 * rebuilt, so the mesh has no vertices.
 */
package com.zentaria.nativejni.mesh;

import com.zentaria.nativejni.NativeObject;

public class Mesh extends NativeObject {
   public Mesh(int sdim) {
   }

   public int getNumMeshVtx() {
      return 0;
   }
}
