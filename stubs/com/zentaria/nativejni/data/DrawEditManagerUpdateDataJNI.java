/*
 * Stand-in for the native kernel's sketch draw-edit update data: plain fields that the edit state fills in (see DrawEditManagerStateJNI).
 * What only the sketch solver fills in (constraints, entity dimension, marking type) keeps its initial value: the solver is not rebuilt.
 */
package com.zentaria.nativejni.data;

import com.zentaria.nativejni.FlNativeSerializable;

public class DrawEditManagerUpdateDataJNI extends FlNativeSerializable {
   int[] constraintTypes = new int[0];
   boolean selectionDiff;
   int objectID = -1;
   int edim;
   int markingType;
   int[] deselectEnt = new int[0];
   int[] selectEnt = new int[0];
   int revision;

   public DrawEditManagerUpdateDataJNI() {
   }

   public int getNumConstraintsToCreate() { return constraintTypes.length; }

   public int getConstraintType(int i) { return constraintTypes[i]; }

   public boolean isSelectionDiff() { return selectionDiff; }

   public int getObjectID() { return objectID; }

   public int getEDim() { return edim; }

   public int getMarkingType() { return markingType; }

   public int[] getDeselectEnt() { return deselectEnt; }

   public int[] getSelectEnt() { return selectEnt; }

   /** Sizes the sketch solver's vectors; the solver is not rebuilt, so nothing is kept. */
   public void setGenericRepVecSize(int i, int size) {
   }
}
