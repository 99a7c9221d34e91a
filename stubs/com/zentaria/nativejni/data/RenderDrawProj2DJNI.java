/*
 * Stand-in for the native kernel's projected 2D draw render object (see RenderDrawGeomJNI).
 */
package com.zentaria.nativejni.data;

public class RenderDrawProj2DJNI extends RenderDrawGeomJNI {
   public RenderDrawProj2DJNI(boolean ownsData) {
   }

   public RenderDrawProj2DJNI(int id, String label) {
      super(id, label);
   }

   @Override
   public void getBoundingBox(float[] out) {
      super.getBoundingBox(out);
   }
}
