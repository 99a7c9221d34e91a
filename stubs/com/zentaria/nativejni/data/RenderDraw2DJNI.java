/*
 * Stand-in for the native kernel's 2D draw render object (see RenderDrawGeomJNI). Snap
 * coordinates and feature data are for the kernel's renderer, which is not rebuilt: they are not kept.
 */
package com.zentaria.nativejni.data;

public class RenderDraw2DJNI extends RenderDrawGeomJNI {
   /** The kernel's 2D draw object kinds; the Java side names none. */
   public enum Type2D {
   }

   public RenderDraw2DJNI(boolean ownsData) {
   }

   public RenderDraw2DJNI(Type2D type, int id, String label) {
      super(id, label);
   }

   @Override
   public void getBoundingBox(float[] out) {
      super.getBoundingBox(out);
   }

   public void setSnapCoord(double[][] snapCoords) {
   }

   public void setFeatureData(int featureId, int[] idx, double[] data) {
   }
}
