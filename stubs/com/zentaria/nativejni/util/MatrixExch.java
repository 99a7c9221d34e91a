/*
 * Stand-in for the native kernel's exchange matrix: dimensions, a real flag and the values in one
 * array (complex values as re, im pairs). Addresses are those of the plain-Java kernel (see
 * NativeObject).
 */
package com.zentaria.nativejni.util;

import com.zentaria.nativejni.NativeObject;

import java.util.Arrays;

public class MatrixExch extends NativeObject {
   private int[] dim;
   private boolean real;
   private double[] val;

   public MatrixExch(int[] dim) {
      this(dim, true);
   }

   public MatrixExch(int[] dim, boolean isReal) {
      this.dim = dim.clone();
      this.real = isReal;
      int n = isReal ? 1 : 2;
      for (int d : dim) {
         n *= d;
      }
      val = new double[n];
   }

   /** The matrix stored under key; both handles share its values. */
   public MatrixExch(Prop prop, String key) {
      MatrixExch m = (MatrixExch) prop.get(key);
      dim = m.dim;
      real = m.real;
      val = m.val;
   }

   public void toProp(Prop prop, String key) {
      prop.put(key, this);
   }

   public boolean isReal() { return real; }

   public int[] getDim() { return dim.clone(); }

   public double[] getVal() { return val.clone(); }

   public double[] getVal(int start, int len) { return Arrays.copyOfRange(val, start, start + len); }

   public void setVal(double[] v) { System.arraycopy(v, 0, val, 0, val.length); }

   public void setValBlock(double[] v, int start) { System.arraycopy(v, 0, val, start, v.length); }

   public void copy(MatrixExch src) {
      dim = src.dim.clone();
      real = src.real;
      val = src.val.clone();
   }

   public double getAdr() { return getAddress(); }

   /** Address of the value at offset i. */
   public double getAdr(int i) { return getAddress() + 8L * i; }
}
