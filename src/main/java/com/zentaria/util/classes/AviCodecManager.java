package com.zentaria.util.classes;

import com.zentaria.nativejni.util.AnimatorUtilJNI;

/**
 * Access to the AVI codecs that the program can write animations with.
 */
public class AviCodecManager {

  public static class Codecs {

    /**
     * Returns the names of the installed AVI compressors, as the native animator utility reports
     * them.
     *
     * @return the installed codecs
     */
    public static String[] getInstalled() {
      return new AnimatorUtilJNI().getAVICompressors();
    }
  }
}
