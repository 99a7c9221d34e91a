/*
 * Package-private names of preference categories and of the sections within them, passed to
 * getCategory and getSection to fetch a section; a category and a section may share a name, as
 * tempfiles does.
 */
package com.zentaria.nativeutil.preferences;

/**
 * Names of preference categories and sections.
 * 
 */
public class PreferenceKeys {

  // Some categories
  static final String TEMPFILES_CATEGORY = "tempfiles";
  static final String LIVELINKS_CATEGORY = "livelinks";
  static final String GRAPHICS_CATEGORY = "graphics";
  static final String GRAPHICS_INTERACTION_CATEGORY = "graphicsinteraction";
  static final String CLUSTER_CATEGORY = "cluster";

  // Define a few sections names
  static final String TEMPFILES_SECTION = "tempfiles";
  static final String RECOVERY_SECTION = "recovery";

  static final String RENDERING_SECTION = "rendering";
  static final String MATLAB_SECTION = "matlab";
  static final String MOUSE_SECTION = "mouse";

  static final String PROCESSOR_SECTION = "processor";

}
