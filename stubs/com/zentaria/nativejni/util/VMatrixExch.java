/*
 * Stand-in for the native kernel's exchange list of matrices (see MatrixExch).
 */
package com.zentaria.nativejni.util;

import com.zentaria.nativejni.NativeObject;

import java.util.Arrays;

public class VMatrixExch extends NativeObject {
   private final MatrixExch[] list;

   /** nExch empty entries of vDim dimensions each. */
   public VMatrixExch(int nExch, int vDim) {
      list = new MatrixExch[nExch];
      for (int i = 0; i < nExch; i++) {
         list[i] = new MatrixExch(new int[vDim]);
      }
   }

   /** The list stored under key; both handles share its entries. */
   public VMatrixExch(Prop prop, String key) {
      list = ((VMatrixExch) prop.get(key)).list;
   }

   public void toProp(Prop prop, String key) {
      prop.put(key, this);
   }

   public int getLen() { return list.length; }

   public boolean isReal(int i) { return list[i].isReal(); }

   public int[] getDim(int i) { return list[i].getDim(); }

   public double[] getVal(int i) { return list[i].getVal(); }

   public double[] getValBlock(int i, int start, int len) { return list[i].getVal(start, len); }

   public void setDim(int[] dim, boolean real, int i) { list[i] = new MatrixExch(dim, real); }

   public void setVal(double[] val, int i) { list[i].setVal(val); }

   public void setVal(MatrixExch m, int i) { list[i].copy(m); }

   public double getAdr(int i) { return list[i].getAdr(); }

   /** Each matrix as rows of its values: dim[0] rows (one row when it has no dimensions). */
   public double[][][] getVMatrix() {
      double[][][] res = new double[list.length][][];
      for (int i = 0; i < list.length; i++) {
         double[] v = list[i].getVal();
         int[] dim = list[i].getDim();
         int rows = dim.length > 0 && dim[0] > 0 ? dim[0] : 1;
         int cols = v.length / rows;
         res[i] = new double[rows][];
         for (int r = 0; r < rows; r++) {
            res[i][r] = Arrays.copyOfRange(v, r * cols, (r + 1) * cols);
         }
      }
      return res;
   }
}
