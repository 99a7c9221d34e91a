package com.zentaria.util.methods;

/**
 * Where a color theme applies: the desktop, the graphics, or exported images.
 */
public enum ColorThemeCategory {
  DESKTOP, GRAPHICS, EXPORT
}
