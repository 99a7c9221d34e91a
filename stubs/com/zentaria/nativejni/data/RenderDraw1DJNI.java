/*
 * Stand-in for the native kernel's 1D draw render object (see RenderDrawGeomJNI).
 */
package com.zentaria.nativejni.data;

public class RenderDraw1DJNI extends RenderDrawGeomJNI {
   /** The kernel's 1D draw object kinds; the Java side names none. */
   public enum Type1D {
   }


   public RenderDraw1DJNI(boolean ownsData) {
   }

   public RenderDraw1DJNI(Type1D type, int id, String label) {
      super(id, label);
   }

   @Override
   public void getBoundingBox(float[] out) {
      super.getBoundingBox(out);
   }

   /** Snapping is done by the kernel's renderer, which is not rebuilt: the coordinates are not kept. */
   public void setSnapCoord(double[][] snapCoords) {
   }
}
