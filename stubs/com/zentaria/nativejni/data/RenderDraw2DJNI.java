/*
 * Stand-in for the native kernel's 2D draw render object (see RenderDrawGeomJNI); keeps the snap coordinates and feature data it is given.
 */
package com.zentaria.nativejni.data;

import java.util.HashMap;

public class RenderDraw2DJNI extends RenderDrawGeomJNI {
   /** The kernel's 2D draw object kinds; the Java side names none. */
   public enum Type2D {
   }

   private final boolean ownsData;
   private double[][] snapCoords;
   private final HashMap<Integer, Object[]> features = new HashMap<>();

   public RenderDraw2DJNI(boolean ownsData) {
      this.ownsData = ownsData;
   }

   public RenderDraw2DJNI(Type2D type, int id, String label) {
      super(id, label);
      this.ownsData = true;
   }

   @Override
   public void getBoundingBox(float[] out) {
      super.getBoundingBox(out);
   }

   public void setSnapCoord(double[][] snapCoords) {
      this.snapCoords = snapCoords;
   }

   public void setFeatureData(int featureId, int[] idx, double[] data) {
      features.put(featureId, new Object[] {idx, data});
   }
}
