package com.zentaria.util.methods;

/**
 * The standard color themes.
 */
public class ThemeColorFactory {

  /**
   * The name of each constant is the theme's name and the base name of its colors file.
   */
  public enum Theme {
    LIGHT, DARK, DEFAULT
  }

  /**
   * The standard theme of the given name, letter case ignored; any other name, such as a user
   * theme, gives DEFAULT.
   */
  public static Theme parseTheme(String name) {
    for (Theme t : Theme.values()) {
      if (t.name().equalsIgnoreCase(name)) {
        return t;
      }
    }
    return Theme.DEFAULT;
  }
}
