/*
 * Stand-in for the native kernel's exchange list of double arrays, sized per entry. Addresses are
 * those of the plain-Java kernel (see NativeObject): array i starts after the arrays before it.
 */
package com.zentaria.nativejni.util;

import com.zentaria.nativejni.NativeObject;

public class Vector2DblExch extends NativeObject {
   private final double[][] arrays;

   public Vector2DblExch(int[] sizes) {
      arrays = new double[sizes.length][];
      for (int i = 0; i < sizes.length; i++) {
         arrays[i] = new double[sizes[i]];
      }
   }

   public void setArr(int i, double[] val) {
      System.arraycopy(val, 0, arrays[i], 0, arrays[i].length);
   }

   public double[] getArr(int i) {
      return arrays[i].clone();
   }

   public int getSize(int i) {
      return arrays[i].length;
   }

   public double getAdr(int i) {
      long offset = 0;
      for (int k = 0; k < i; k++) {
         offset += 8L * arrays[k].length;
      }
      return getAddress() + offset;
   }

   /** Stores the arrays under key; real tells the kernel whether they hold real values. */
   public void toProp(Prop prop, String key, boolean real) {
      prop.put(key, arrays);
   }
}
