/*
 * Stand-in for the native kernel's radiation view factor data: the view factor matrix that the
 * kernel fills in, one row per face.
 */
package com.zentaria.nativejni.xmesh;

import com.zentaria.nativejni.NativeObject;

public class ViewFactorData extends NativeObject {
   private double[][] factors = new double[0][];

   public ViewFactorData() {
   }

   public void setFactors(double[][] factors) {
      this.factors = factors;
   }

   public double[][] getFactors() {
      return factors;
   }
}
