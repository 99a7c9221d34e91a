/*
 * Stand-in for the native kernel's post-processing render object. It holds what it is built with
 * (plot type, info types and data indices, object id), string properties, and groups of
 * vertices, normals, element and boundary indices and data values. The kernel's plot evaluation,
 * which fills in groups with data, is not rebuilt: the only groups are copies of the geometries
 * given to fill(). Bounding box, min/max, scaling, translation and deformation are computed from the
 * groups; the intersection searches of the renderer are not rebuilt and are refused with an
 * FlNativeException.
 */
package com.zentaria.nativejni.data;

import com.zentaria.nativejni.FlNativeSerializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class RenderPostDataJNI extends FlNativeSerializable {

   public enum PlotType {
      Arrow2D, Arrow3D, ArrowEdge2D, ArrowEdge3D, BoundingBox2D3D, Comet2D, Comet3D, Contour2D, Contour3D,
      CoordSys2D, CoordSys3D, Edge2D, Edge3D, Edge3DRibbon, Edge2DTube, Edge3DTube, Ellipse3D,
      FilledContourInteractive3D, FilledContourInteractiveFillOutside3D, Graph, GraphFilled, Image2D, Image3D,
      Interactive, Isosurface, IsosurfaceInteractive, Marker2D, Marker3D, Mesh2D, Mesh3D, Point2D, Point3D,
      Principal2D, Principal3D, Shape2D, Shape3D, Slice, Sphere2D, Sphere3D, SphereEdge2D, SphereEdge3D,
      Surface2D, Surface3D, SurfaceSlit3D
   }

   public enum InfoType {
      Color, Color2, DeformX, DeformY, DeformZ, Height, Mesh, Radius, Matrix11, Matrix12, Matrix13, Matrix21,
      Matrix22, Matrix23, Matrix31, Matrix32, Matrix33, Parameter, TextureU, TextureV, VectorX, VectorY, VectorZ,
      IsoLevel
   }

   /** One group of elements with its own vertices and data. */
   private static class Group implements java.io.Serializable {
      float[][] vertices = new float[0][];
      float[][] normals = new float[0][];
      int[][] elements = new int[0][];
      int[][] boundary = new int[0][];
      HashMap<InfoType, float[]> data = new HashMap<>();
   }

   private PlotType type;
   private InfoType[] infoTypes;
   private int[] indices;
   private int objectID;
   private final LinkedHashMap<String, String> properties = new LinkedHashMap<>();
   private ArrayList<Group> groups = new ArrayList<>();

   public RenderPostDataJNI(PlotType type, InfoType[] infoTypes, int[] indices, int objID) {
      this.type = type;
      this.infoTypes = infoTypes;
      this.indices = indices;
      this.objectID = objID;
   }

   /** Images are drawn by the kernel's renderer, which is not rebuilt: they are not kept. */
   public void addImage(int colorexpr) {
   }

   /** Takes copies of the render vertices and elements of the geometry as one group. */
   public void fill(RenderDrawGeomJNI geom) {
      Group g = new Group();
      g.vertices = Arrays.stream(geom.vertices).map(float[]::clone).toArray(float[][]::new);
      g.elements = Arrays.stream(geom.elements).map(int[]::clone).toArray(int[][]::new);
      groups.add(g);
   }

   public void clear() {
      groups.clear();
   }

   public int getObjectID() { return objectID; }

   public void setObjectID(int id) { objectID = id; }

   public void setProperty(String key, String value) { properties.put(key, value); }

   public String getProperty(String key) { return properties.get(key); }

   public PlotType getType() { return type; }

   /** From the plot type's name: 3 for 3D and volume plots, 1 for a graph, else 2. */
   public int getSDim() {
      String n = type.name();
      if (n.endsWith("3D") || n.startsWith("Isosurface") || type == PlotType.Slice || type == PlotType.Interactive) {
         return 3;
      }
      return type == PlotType.Graph ? 1 : 2;
   }

   public int getGroups() { return groups.size(); }

   public float[][] getVertices(int grp) { return groups.get(grp).vertices; }

   public float[][] getNormals(int grp) { return groups.get(grp).normals; }

   public int[][] getElementIndices(int grp) { return groups.get(grp).elements; }

   public int[][] getBoundaryIndices(int grp) { return groups.get(grp).boundary; }

   /** Number of vertices of each element. */
   public int[] getVertexElements(int grp) {
      int[][] el = groups.get(grp).elements;
      int[] res = new int[el.length];
      for (int i = 0; i < el.length; i++) {
         res[i] = el[i].length;
      }
      return res;
   }

   public InfoType[] getDataTypes() { return infoTypes; }

   public float[] getData(InfoType t, int grp) { return groups.get(grp).data.get(t); }

   public boolean hasData(InfoType t, int grp) { return groups.get(grp).data.containsKey(t); }

   public double[] getDataMinMax(InfoType t, int grp) {
      double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
      for (float v : groups.get(grp).data.getOrDefault(t, new float[0])) {
         min = Math.min(min, v);
         max = Math.max(max, v);
      }
      return new double[] {min, max};
   }

   /** Min and max per coordinate over all groups: {xmin, xmax, ymin, ymax, ...}. */
   public float[] getBoundingBox() {
      int sdim = getSDim();
      float[] box = new float[2 * sdim];
      for (int k = 0; k < sdim; k++) {
         box[2 * k] = Float.MAX_VALUE;
         box[2 * k + 1] = -Float.MAX_VALUE;
      }
      for (Group g : groups) {
         for (float[] v : g.vertices) {
            for (int k = 0; k < Math.min(sdim, v.length); k++) {
               box[2 * k] = Math.min(box[2 * k], v[k]);
               box[2 * k + 1] = Math.max(box[2 * k + 1], v[k]);
            }
         }
      }
      return box;
   }

   /** Scales the data of the info types at the given data indices. */
   public void scaleData(int[] colorexprs, double scale) {
      for (int c : colorexprs) {
         for (int i = 0; i < indices.length; i++) {
            if (indices[i] == c) {
               for (Group g : groups) {
                  float[] d = g.data.get(infoTypes[i]);
                  for (int j = 0; d != null && j < d.length; j++) {
                     d[j] *= scale;
                  }
               }
            }
         }
      }
   }

   public double[][] findLineTriangleIntersections(double[] q0, double[] dir, InfoType main, InfoType second) {
      throw RenderDrawGeomJNI.notRebuilt("findLineTriangleIntersections");
   }

   public double[][] findLineSphereIntersections(double[] p, double[] q, double r) { throw RenderDrawGeomJNI.notRebuilt("findLineSphereIntersections"); }

   public double[][] findLineIsosurfaceIntersections(double[] p, double[] q, double[] lev) { throw RenderDrawGeomJNI.notRebuilt("findLineIsosurfaceIntersections"); }

   public void findPlaneIntersections(double[] q0, double[] dir, RenderPostDataJNI target) {
      throw RenderDrawGeomJNI.notRebuilt("findPlaneIntersections");
   }

   /** Moves each vertex by its DeformX/Y/Z data. */
   public void deform() {
      InfoType[] d = {InfoType.DeformX, InfoType.DeformY, InfoType.DeformZ};
      for (Group g : groups) {
         for (int k = 0; k < d.length; k++) {
            float[] def = g.data.get(d[k]);
            for (int i = 0; def != null && i < g.vertices.length && k < g.vertices[i].length; i++) {
               g.vertices[i][k] += def[i];
            }
         }
      }
   }

   public void translate(double[] offset) {
      for (Group g : groups) {
         for (float[] v : g.vertices) {
            for (int k = 0; k < Math.min(v.length, offset.length); k++) {
               v[k] += offset[k];
            }
         }
      }
   }
}
