/*
 * Stand-in for the native kernel's draw/geometry render object. It holds the id, the label and the
 * render vertices and elements that the kernel would fill in; bounding boxes, closest points,
 * ball queries and element counts are computed from those. The geometry kernel itself (measures,
 * line, plane, disk, box and cylinder queries, projections, normals) is not rebuilt: those are
 * refused with an FlNativeException.
 */
package com.zentaria.nativejni.data;

import com.zentaria.nativejni.FlNativeException;
import com.zentaria.nativejni.FlNativeSerializable;

import java.util.ArrayList;
import java.util.List;

public abstract class RenderDrawGeomJNI extends FlNativeSerializable {
   private int id;
   private String label = "";
   /** Render vertices, one row of coordinates each, and elements as vertex index rows. */
   protected float[][] vertices = new float[0][];
   protected int[][] elements = new int[0][];

   protected RenderDrawGeomJNI() {
   }

   protected RenderDrawGeomJNI(int id, String label) {
      this.id = id;
      this.label = label;
   }

   public int getId() { return id; }

   public void setId(int id) { this.id = id; }

   public String getLabel() { return label; }

   public void setLabel(String label) { this.label = label; }

   /** What the kernel fills in when it builds the object. */
   public void setRenderData(float[][] vertices, int[][] elements) {
      this.vertices = vertices;
      this.elements = elements;
   }

   /** A query of the geometry kernel, which is not part of this library. */
   static FlNativeException notRebuilt(String query) {
      return new FlNativeException("Geometry_kernel_not_available", new String[] {"No geometry kernel answers " + query + "."});
   }

   public double getMeasure(int dim, int[] ids) { throw notRebuilt("getMeasure"); }

   public double getBndMeasure(int dim, int[] ids) { throw notRebuilt("getBndMeasure"); }

   public double[][] findLineIntersections(double[] coord, double[] normal) { throw notRebuilt("findLineIntersections"); }

   /** Writes the nearest vertex into out and returns its index, -1 when there is none. */
   public int findClosestPoint(double[] p, int[] domains, double[] out) {
      int best = -1;
      double bestDist = Double.MAX_VALUE;
      for (int i = 0; i < vertices.length; i++) {
         double d = dist2(vertices[i], p);
         if (d < bestDist) {
            bestDist = d;
            best = i;
         }
      }
      for (int k = 0; best >= 0 && k < out.length; k++) {
         out[k] = k < vertices[best].length ? vertices[best][k] : 0;
      }
      return best;
   }

   public void findPlaneIntersections(double[] coord, double[] normal, RenderPostDataJNI target) {
      throw notRebuilt("findPlaneIntersections");
   }

   public void getRenderPlane(RenderDrawProj2DJNI target, double[][] base, boolean ignoreUnmeshed, boolean ignoreInner, boolean onlyCurves, boolean useCustomIdx, int[] idx, int[] domIdx) {
      throw notRebuilt("getRenderPlane");
   }

   public float[] calcProjectedBox(double[][] base, boolean b, int[] i1, int[] i2) { throw notRebuilt("calcProjectedBox"); }

   /** Min and max per coordinate: {xmin, xmax, ymin, ymax, ...}. */
   public float[] getBoundingBox() {
      int sdim = vertices.length > 0 ? vertices[0].length : 0;
      float[] box = new float[2 * sdim];
      for (int k = 0; k < sdim; k++) {
         box[2 * k] = Float.MAX_VALUE;
         box[2 * k + 1] = -Float.MAX_VALUE;
         for (float[] v : vertices) {
            box[2 * k] = Math.min(box[2 * k], v[k]);
            box[2 * k + 1] = Math.max(box[2 * k + 1], v[k]);
         }
      }
      return box;
   }

   protected void getBoundingBox(float[] out) {
      float[] box = getBoundingBox();
      System.arraycopy(box, 0, out, 0, Math.min(box.length, out.length));
   }

   public double[] getBoundingBox(int meshID, int[] ents) {
      float[] box = getBoundingBox();
      double[] res = new double[box.length];
      for (int i = 0; i < box.length; i++) {
         res[i] = box[i];
      }
      return res;
   }

   /** Vertices within (inside) or outside the ball. */
   public int[] findEntitiesInBall(double[] c, double r, int meshID, boolean inside, int[] dim) {
      List<Integer> found = new ArrayList<>();
      for (int i = 0; i < vertices.length; i++) {
         if ((dist2(vertices[i], c) <= r * r) == inside) {
            found.add(i);
         }
      }
      return found.stream().mapToInt(Integer::intValue).toArray();
   }

   public boolean isInBall(double[] c, double r, int meshID, boolean inside, int[] dim) {
      return findEntitiesInBall(c, r, meshID, inside, dim).length > 0;
   }

   public int[] findEntitiesInDisk(double r, double[] loc, double a, double b, double c, double d, int meshID, boolean inside, int[] dim) { throw notRebuilt("findEntitiesInDisk"); }

   public boolean isInDisk(double r, double[] loc, double a, double b, double c, double d, int meshID, boolean inside, int[] dim) { throw notRebuilt("isInDisk"); }

   public int[] findEntitiesInBox(double[] loc, int meshID, boolean inside, int[] dim) { throw notRebuilt("findEntitiesInBox"); }

   public boolean isInBox(double[] loc, int meshID, boolean inside, int[] dim) { throw notRebuilt("isInBox"); }

   public int[] findEntitiesInCylinder(double r, double[] loc, double[] axis, double[] normal, double x1, double y1, double z1, double x2, double y2, double z2, int meshID, boolean inside, int[] dim) { throw notRebuilt("findEntitiesInCylinder"); }

   public boolean isInCylinder(double r, double[] loc, double[] axis, double[] normal, double x1, double y1, double z1, double x2, double y2, double z2, int meshID, boolean inside, int[] dim) { throw notRebuilt("isInCylinder"); }

   public int getMLRenderVtxSize() { return vertices.length; }

   /** Elements of two vertices. */
   public int getMLRenderEdgSize() { return countElements(2); }

   /** Elements of three vertices. */
   public int getMLRenderTriSize() { return countElements(3); }

   private int countElements(int size) {
      int n = 0;
      for (int[] e : elements) {
         n += e.length == size ? 1 : 0;
      }
      return n;
   }

   public float[][] getMLRenderData(int[][] indices) { return vertices; }

   public float[][] getRenderVertices(int meshID, int[] domains) { return vertices; }

   public int[][] getRenderElements(int meshID, int[] domains) { return elements; }

   public float[][] getRenderNormals(int[] domains) { throw notRebuilt("getRenderNormals"); }

   public int getSizeInMemory() { return saveState().length; }

   /** A deep copy of the same class, with its own pointer. */
   public Object cloneCPtr() {
      try {
         RenderDrawGeomJNI copy = getClass().getDeclaredConstructor(boolean.class).newInstance(true);
         copy.loadState(saveState());
         return copy;
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   private static double dist2(float[] v, double[] p) {
      double s = 0;
      for (int k = 0; k < Math.min(v.length, p.length); k++) {
         s += (v[k] - p[k]) * (v[k] - p[k]);
      }
      return s;
   }
}
