/*
 * Stand-in for the native kernel's mesh: a space dimension and the vertex coordinates that the
 * kernel's mesher fills in.
 */
package com.zentaria.nativejni.mesh;

import com.zentaria.nativejni.NativeObject;

public class Mesh extends NativeObject {
   private final int sdim;
   private double[][] vertices = new double[0][];

   public Mesh(int sdim) {
      this.sdim = sdim;
   }

   /** What the kernel fills in: one row of sdim coordinates per vertex. */
   public void setVertices(double[][] vertices) {
      this.vertices = vertices;
   }

   public int getNumMeshVtx() {
      return vertices.length;
   }
}
