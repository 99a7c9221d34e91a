/*
 * Stand-in for the native kernel's animation utilities. The kernel lists the AVI compressors that
 * the operating system has installed; the plain-Java kernel can use none, so its list is empty.
 */
package com.zentaria.nativejni.util;

public class AnimatorUtilJNI {
   public String[] getAVICompressors() {
      return new String[0];
   }
}
