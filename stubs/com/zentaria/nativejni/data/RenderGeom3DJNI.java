/*
 * Stand-in for the native kernel's 3D geometry render object (see RenderDrawGeomJNI). It keeps the ids of the faces and edges that the kernel reports unmeshed.
 */
package com.zentaria.nativejni.data;

import com.zentaria.nativejni.util.Prop;

public class RenderGeom3DJNI extends RenderDrawGeomJNI {
   private final boolean ownsData;
   private int[] unmeshedFaces = new int[0];
   private int[] unmeshedEdges = new int[0];

   public RenderGeom3DJNI(boolean ownsData) {
      this.ownsData = ownsData;
   }

   public RenderGeom3DJNI(int id) {
      super(id, "");
      this.ownsData = true;
   }

   /** What the kernel fills in when it meshes the geometry. */
   public void setUnmeshed(int[] faces, int[] edges) {
      unmeshedFaces = faces;
      unmeshedEdges = edges;
   }

   public void getUnmeshedFaces(Prop target) {
      target.setVectorInt("target", unmeshedFaces);
   }

   public void getUnmeshedEdges(Prop target) {
      target.setVectorInt("target", unmeshedEdges);
   }
}
