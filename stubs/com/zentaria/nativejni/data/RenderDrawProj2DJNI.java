/*
 * Stand-in for the native kernel's projected 2D draw render object (see RenderDrawGeomJNI).
 */
package com.zentaria.nativejni.data;

public class RenderDrawProj2DJNI extends RenderDrawGeomJNI {
   private final boolean ownsData;

   public RenderDrawProj2DJNI(boolean ownsData) {
      this.ownsData = ownsData;
   }

   public RenderDrawProj2DJNI(int id, String label) {
      super(id, label);
      this.ownsData = true;
   }

   @Override
   public void getBoundingBox(float[] out) {
      super.getBoundingBox(out);
   }
}
