/*
 * Stand-in for the native kernel's exchange table of int arrays, addressed by an {outer, inner}
 * index and sized per entry.
 */
package com.zentaria.nativejni.util;

import com.zentaria.nativejni.NativeObject;

public class Vector3IntExch extends NativeObject {
   private final int[][][] arrays;

   public Vector3IntExch(int[][] sizes) {
      arrays = new int[sizes.length][][];
      for (int i = 0; i < sizes.length; i++) {
         arrays[i] = new int[sizes[i].length][];
         for (int j = 0; j < sizes[i].length; j++) {
            arrays[i][j] = new int[sizes[i][j]];
         }
      }
   }

   /** The table stored under key. */
   public Vector3IntExch(Prop prop, String key) {
      arrays = (int[][][]) prop.get(key);
   }

   public void setArr(int[] index, int[] val) {
      System.arraycopy(val, 0, arrays[index[0]][index[1]], 0, arrays[index[0]][index[1]].length);
   }

   public int[] getArr(int[] index) {
      return arrays[index[0]][index[1]].clone();
   }

   public int getSize(int[] index) {
      return arrays[index[0]][index[1]].length;
   }

   public void toProp(Prop prop, String key) {
      prop.put(key, arrays);
   }
}
