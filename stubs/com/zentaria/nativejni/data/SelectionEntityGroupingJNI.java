/*
 * Stand-in for the native kernel's selection entity grouping. The grouping is done by the kernel's
 * renderer, which is not rebuilt, so it keeps nothing of what it is built with.
 */
package com.zentaria.nativejni.data;

public class SelectionEntityGroupingJNI {
   public SelectionEntityGroupingJNI(int sdim, EntityAngleInfoJNI angleInfo, double tolerance, int targetCode) {
   }
}
