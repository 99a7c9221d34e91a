/*
 * Stand-in for the native kernel's matrix inversion, computed in Java by Gauss-Jordan elimination
 * with partial pivoting; complex matrices are inverted through their real 2n x 2n form
 * [[A, -B], [B, A]].
 */
package com.zentaria.nativejni.util;

import com.zentaria.nativejni.FlNativeException;

public class NativeUtilJNI {

   public static void invert(double[][] a, double[][] inv) {
      int n = a.length;
      double[][] m = new double[n][2 * n];
      for (int i = 0; i < n; i++) {
         System.arraycopy(a[i], 0, m[i], 0, n);
         m[i][n + i] = 1;
      }
      for (int c = 0; c < n; c++) {
         int p = c;
         for (int r = c + 1; r < n; r++) {
            if (Math.abs(m[r][c]) > Math.abs(m[p][c])) {
               p = r;
            }
         }
         if (m[p][c] == 0) {
            throw new FlNativeException("Matrix_is_singular");
         }
         double[] t = m[p];
         m[p] = m[c];
         m[c] = t;
         double d = m[c][c];
         for (int j = 0; j < 2 * n; j++) {
            m[c][j] /= d;
         }
         for (int r = 0; r < n; r++) {
            double f = m[r][c];
            if (r != c && f != 0) {
               for (int j = 0; j < 2 * n; j++) {
                  m[r][j] -= f * m[c][j];
               }
            }
         }
      }
      for (int i = 0; i < n; i++) {
         System.arraycopy(m[i], n, inv[i], 0, n);
      }
   }

   public static void invert2(double[][] re, double[][] im, double[][] invRe, double[][] invIm) {
      int n = re.length;
      double[][] big = new double[2 * n][2 * n];
      for (int i = 0; i < n; i++) {
         for (int j = 0; j < n; j++) {
            big[i][j] = re[i][j];
            big[i][n + j] = -im[i][j];
            big[n + i][j] = im[i][j];
            big[n + i][n + j] = re[i][j];
         }
      }
      double[][] inv = new double[2 * n][2 * n];
      invert(big, inv);
      for (int i = 0; i < n; i++) {
         for (int j = 0; j < n; j++) {
            invRe[i][j] = inv[i][j];
            invIm[i][j] = inv[n + i][j];
         }
      }
   }
}
