/*
 * Stand-in for the native kernel's 2D geometry render object (see RenderDrawGeomJNI).
 */
package com.zentaria.nativejni.data;

public class RenderGeom2DJNI extends RenderDrawGeomJNI {
   public RenderGeom2DJNI(boolean ownsData) {
   }

   public RenderGeom2DJNI(int id) {
      super(id, "");
   }

   @Override
   public void getBoundingBox(float[] out) {
      super.getBoundingBox(out);
   }
}
