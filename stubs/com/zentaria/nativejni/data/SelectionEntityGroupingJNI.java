/*
 * Stand-in for the native kernel's selection entity grouping: holds the values it is built with.
 */
package com.zentaria.nativejni.data;

public class SelectionEntityGroupingJNI {
   private final int sdim;
   private final EntityAngleInfoJNI angleInfo;
   private final double tolerance;
   private final int targetCode;

   public SelectionEntityGroupingJNI(int sdim, EntityAngleInfoJNI angleInfo, double tolerance, int targetCode) {
      this.sdim = sdim;
      this.angleInfo = angleInfo;
      this.tolerance = tolerance;
      this.targetCode = targetCode;
   }

   public int getSDim() {
      return sdim;
   }

   public int getTargetCode() {
      return targetCode;
   }
}
