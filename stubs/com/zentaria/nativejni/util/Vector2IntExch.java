/*
 * Stand-in for the native kernel's exchange list of int arrays, sized per entry. Addresses are
 * those of the plain-Java kernel (see NativeObject): array i starts after the arrays before it.
 */
package com.zentaria.nativejni.util;

import com.zentaria.nativejni.NativeObject;

public class Vector2IntExch extends NativeObject {
   private final int[][] arrays;

   public Vector2IntExch(int[] sizes) {
      arrays = new int[sizes.length][];
      for (int i = 0; i < sizes.length; i++) {
         arrays[i] = new int[sizes[i]];
      }
   }

   public void setArr(int i, int[] val) {
      System.arraycopy(val, 0, arrays[i], 0, arrays[i].length);
   }

   public int[] getArr(int i) {
      return arrays[i].clone();
   }

   public int getSize(int i) {
      return arrays[i].length;
   }

   public double getAdr(int i) {
      long offset = 0;
      for (int k = 0; k < i; k++) {
         offset += 4L * arrays[k].length;
      }
      return getAddress() + offset;
   }

   public void toProp(Prop prop, String key) {
      prop.put(key, arrays);
   }
}
