/*
 * Stand-in for the native kernel's sketch draw-edit manager state. It keeps the feature bytes and a revision counter; selections are written into the update data. The sketch solver itself (constraints) is not rebuilt: no constraints are ever asked for.
 */
package com.zentaria.nativejni.data;

import java.util.HashMap;

public class DrawEditManagerStateJNI {
   private final HashMap<Integer, byte[]> features = new HashMap<>();
   private int revision;
   private int[] selected = new int[0];

   public DrawEditManagerStateJNI() {
   }

   /** Visibility is for the kernel's renderer, which is not rebuilt: it is not kept. */
   public void setVisibleObjectIDs(int[][] visible, int[] sizes) {
   }

   public void setVisibleAndConstructionObjectIDs(int[][] visible, int[] sizes, int[] construction) {
   }

   public void clearCGHandlerState() {
      selected = new int[0];
   }

   public void clearFreeDrawEditState() {
      features.clear();
   }

   public void setFeatureByteData(int i, byte[] data) {
      features.put(i, data);
   }

   public byte[] getFeatureByteData(int i) {
      return features.get(i);
   }

   public void featureDeleteUnused(int[] used) {
      features.keySet().removeIf(k -> java.util.Arrays.stream(used).noneMatch(u -> u == k));
   }

   /** Fills in the current selection and returns the revision. */
   public int getEventData(boolean nodeGroup, boolean enterGroup, DrawEditManagerUpdateDataJNI data) {
      data.selectEnt = selected;
      data.revision = revision;
      return revision;
   }

   public void setRevision(DrawEditManagerUpdateDataJNI data) {
      data.revision = ++revision;
   }

   /** Applies data of the current revision; stale data is refused. */
   public boolean applyEventData(DrawEditManagerUpdateDataJNI data) {
      if (data.revision != revision) {
         return false;
      }
      selected = data.selectEnt;
      return true;
   }

   /** posStatus[i] != 0 selects posIds[i], 0 deselects it. */
   public void getSelectionDiffEventData(DrawEditManagerUpdateDataJNI data, int tag, int sub1, int sub2, int[] posIds, int[] posStatus) {
      java.util.List<Integer> sel = new java.util.ArrayList<>();
      java.util.List<Integer> desel = new java.util.ArrayList<>();
      for (int i = 0; i < posIds.length; i++) {
         (posStatus[i] != 0 ? sel : desel).add(posIds[i]);
      }
      data.selectionDiff = true;
      data.objectID = tag;
      data.selectEnt = sel.stream().mapToInt(Integer::intValue).toArray();
      data.deselectEnt = desel.stream().mapToInt(Integer::intValue).toArray();
   }

   public void getSymbolSelectEventData(DrawEditManagerUpdateDataJNI data, int[] posIds, int tag) {
      data.selectionDiff = false;
      data.objectID = tag;
      data.selectEnt = posIds;
   }
}
