/*
 * Stand-in for the native kernel's interpolation matrix: the weights that the kernel fills in,
 * one row per target point.
 */
package com.zentaria.nativejni.mesh;

import com.zentaria.nativejni.NativeObject;

public class InterpolationMatrix extends NativeObject {
   private double[][] weights = new double[0][];

   public InterpolationMatrix() {
   }

   public void setWeights(double[][] weights) {
      this.weights = weights;
   }

   public double[][] getWeights() {
      return weights;
   }
}
