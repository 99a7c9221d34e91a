/*
 * Stand-in for the native kernel's 1D geometry render object (see RenderDrawGeomJNI).
 */
package com.zentaria.nativejni.data;

public class RenderGeom1DJNI extends RenderDrawGeomJNI {
   public RenderGeom1DJNI(boolean ownsData) {
   }

   public RenderGeom1DJNI(int id) {
      super(id, "");
   }

   @Override
   public void getBoundingBox(float[] out) {
      super.getBoundingBox(out);
   }
}
