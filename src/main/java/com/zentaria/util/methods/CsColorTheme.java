package com.zentaria.util.methods;

/**
 * A named color theme: its colors file and the standard theme it is based on.
 */
public class CsColorTheme {

  public static final String DEFAULT_THEME_NAME = ThemeColorFactory.Theme.DEFAULT.name();

  private final String name;
  private final String filePath;
  private final CsColorTheme base;
  private String label;

  public CsColorTheme(String name, String filePath, CsColorTheme base) {
    this.name = name;
    this.filePath = filePath;
    this.base = base;
  }

  /** A theme without a colors file. */
  public CsColorTheme(String name) {
    this(name, null, null);
  }

  public String getFilePath() {
    return filePath;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /** The label if one is set, else the name. */
  public String getDisplayName() {
    return label != null ? label : name;
  }
}
