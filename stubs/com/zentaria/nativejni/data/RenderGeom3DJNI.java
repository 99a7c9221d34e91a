/*
 * Stand-in for the native kernel's 3D geometry render object (see RenderDrawGeomJNI). No mesher
 * runs here, so no face or edge is reported unmeshed.
 */
package com.zentaria.nativejni.data;

import com.zentaria.nativejni.util.Prop;

public class RenderGeom3DJNI extends RenderDrawGeomJNI {
   public RenderGeom3DJNI(boolean ownsData) {
   }

   public RenderGeom3DJNI(int id) {
      super(id, "");
   }

   public void getUnmeshedFaces(Prop target) {
      target.setVectorInt("target", new int[0]);
   }

   public void getUnmeshedEdges(Prop target) {
      target.setVectorInt("target", new int[0]);
   }
}
