/*
 * Stand-in for the native kernel's editable 2D draw render object (see RenderDrawGeomJNI): lists of edges (control points and degree) and vertices with their modified flags. The kernel's sketch editing, which fills them, is not rebuilt: they stay empty.
 */
package com.zentaria.nativejni.data;

import java.util.ArrayList;

public class RenderDrawEdit2DJNI extends RenderDrawGeomJNI {
   private ArrayList<double[][]> edges = new ArrayList<>();
   private ArrayList<Integer> degrees = new ArrayList<>();
   private ArrayList<double[]> vertexData = new ArrayList<>();
   private ArrayList<Boolean> edgeModified = new ArrayList<>();
   private ArrayList<Boolean> vertexModified = new ArrayList<>();

   public RenderDrawEdit2DJNI(boolean ownsData) {
   }

   public RenderDrawEdit2DJNI(int id, String label) {
      super(id, label);
   }

   public void copyFrom(RenderDrawEdit2DJNI source) {
      loadState(source.saveState());
   }

   public int getNEdges() { return edges.size(); }

   public boolean isEdgeModified(int i) { return edgeModified.get(i); }

   public double[][] getEdgeData(int i) { return edges.get(i); }

   public int getEdgeDegree(int i) { return degrees.get(i); }

   public int getNVertices() { return vertexData.size(); }

   public boolean isVertexModified(int i) { return vertexModified.get(i); }

   public double[] getVertexData(int i) { return vertexData.get(i); }
}
