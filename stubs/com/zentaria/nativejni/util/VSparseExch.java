/*
 * Stand-in for the native kernel's read-only exchange list of sparse matrices (see SparseExch).
 */
package com.zentaria.nativejni.util;

public class VSparseExch {
   private final SparseExch[] list;

   /** The list stored under key. */
   public VSparseExch(Prop prop, String key) {
      list = (SparseExch[]) prop.get(key);
   }

   public int getLen() { return list.length; }

   public boolean isReal(int i) { return list[i].isReal(); }

   public int getN(int i) { return list[i].getN(); }

   public int getM(int i) { return list[i].getM(); }

   public int getNnz(int i) { return list[i].getNnz(); }

   public int[][] getIdx(int i) { return list[i].getIdx(); }

   public double[] getReal(int i) { return list[i].getReal(); }

   public double getColPtr(int i) { return list[i].getColPtr(); }

   public double getRow(int i) { return list[i].getRow(); }

   public double getAdr(int i) { return list[i].getAdr(); }
}
