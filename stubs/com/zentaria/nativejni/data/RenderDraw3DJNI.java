/*
 * Stand-in for the native kernel's 3D draw render object (see RenderDrawGeomJNI). The wireframe holds the same vertices with no faces.
 */
package com.zentaria.nativejni.data;

public class RenderDraw3DJNI extends RenderDrawGeomJNI {
   public enum Type3D {
      Curve
   }


   public RenderDraw3DJNI(boolean ownsData) {
   }

   public RenderDraw3DJNI(Type3D type, int id, String label) {
      super(id, label);
   }

   public void getWireframe(RenderDrawGeomJNI target) {
      target.setRenderData(vertices, new int[0][]);
   }

   public void duplicate(RenderDraw3DJNI target) {
      target.loadState(saveState());
   }
}
