/*
 * Stand-in for the native kernel's exchange sparse matrix: size n x m and a list of entries, each
 * a row index, a column index and a real and an imaginary value. getIdx gives {rows, columns}.
 * Addresses are those of the plain-Java kernel (see NativeObject).
 */
package com.zentaria.nativejni.util;

import com.zentaria.nativejni.NativeObject;

import java.util.Arrays;

public class SparseExch extends NativeObject {
   private final int n, m;
   private final boolean real;
   private int nnz;
   private int[] rows, cols;
   private double[] re, im;

   /** An empty n x m matrix with room for nnz entries. */
   public SparseExch(int n, int m, int nnz, boolean isReal) {
      this.n = n;
      this.m = m;
      this.real = isReal;
      rows = new int[nnz];
      cols = new int[nnz];
      re = new double[nnz];
      im = new double[nnz];
   }

   /** The matrix stored under key, sharing its entries. */
   public SparseExch(Prop prop, String key) {
      SparseExch s = (SparseExch) prop.get(key);
      n = s.n;
      m = s.m;
      real = s.real;
      nnz = s.nnz;
      rows = s.rows;
      cols = s.cols;
      re = s.re;
      im = s.im;
   }

   public void toProp(Prop prop, String key) {
      prop.put(key, this);
   }

   /** Appends entries; with sym, each off-diagonal entry is added mirrored as well. */
   public void addSparseMatrixVals(int[] i, int[] j, double[] v, boolean sym) {
      for (int k = 0; k < i.length; k++) {
         add(i[k], j[k], v[k]);
         if (sym && i[k] != j[k]) {
            add(j[k], i[k], v[k]);
         }
      }
   }

   private void add(int i, int j, double v) {
      if (nnz == rows.length) {
         int cap = Math.max(4, 2 * nnz);
         rows = Arrays.copyOf(rows, cap);
         cols = Arrays.copyOf(cols, cap);
         re = Arrays.copyOf(re, cap);
         im = Arrays.copyOf(im, cap);
      }
      rows[nnz] = i;
      cols[nnz] = j;
      re[nnz++] = v;
   }

   public boolean isReal() { return real; }

   public int getN() { return n; }

   public int getM() { return m; }

   public int getNnz() { return nnz; }

   public int[][] getIdx() { return getIdxBlock(0, nnz); }

   public double[] getReal() { return getRealBlock(0, nnz); }

   public double[] getImag() { return getImagBlock(0, nnz); }

   public int[][] getIdxBlock(int start, int len) {
      return new int[][] {Arrays.copyOfRange(rows, start, start + len), Arrays.copyOfRange(cols, start, start + len)};
   }

   public double[] getRealBlock(int start, int len) { return Arrays.copyOfRange(re, start, start + len); }

   public double[] getImagBlock(int start, int len) { return Arrays.copyOfRange(im, start, start + len); }

   /** Column pointers, row indices and values lie one after the other in the kernel's memory. */
   public double getColPtr() { return getAddress(); }

   public double getRow() { return getAddress() + 4L * (m + 1); }

   public double getAdr() { return getAddress() + 4L * (m + 1) + 4L * rows.length; }
}
