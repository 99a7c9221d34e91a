/*
 * Stand-in for the native kernel's entity angle info, which only the kernel's renderer reads: it
 * keeps nothing of the draw/geometry object it is built from.
 */
package com.zentaria.nativejni.data;

public class EntityAngleInfoJNI {
   public EntityAngleInfoJNI(RenderDrawGeomJNI geom) {
   }
}
