/*
 * Stand-in for the native kernel's mesh, which the kernel's mesher fills in. The mesher is not
 * rebuilt: the mesh holds its space dimension and the vertex coordinates that the kernel's side
 * writes into it, and counts its vertices from them.
 */
package com.zentaria.nativejni.mesh;

import com.zentaria.nativejni.NativeObject;

public class Mesh extends NativeObject {
   private final int sdim;
   /** The vertex coordinates, sdim values a vertex. */
   private double[] coordinates = new double[0];

   public Mesh(int sdim) {
      this.sdim = sdim;
   }

   /** What the kernel fills in: the vertex coordinates, sdim values a vertex. */
   public void setMeshData(double[] coordinates) {
      this.coordinates = coordinates;
   }

   public int getNumMeshVtx() {
      return coordinates.length / sdim;
   }
}
