/*
 * Stand-in for the native kernel's entity angle info: holds the draw/geometry object it was built from.
 */
package com.zentaria.nativejni.data;

public class EntityAngleInfoJNI {
   private final RenderDrawGeomJNI geom;

   public EntityAngleInfoJNI(RenderDrawGeomJNI geom) {
      this.geom = geom;
   }
}
