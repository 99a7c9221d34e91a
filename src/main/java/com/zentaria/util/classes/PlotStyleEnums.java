package com.zentaria.util.classes;

/**
 * Choices of plot style values.
 */
public class PlotStyleEnums {

  /** How a legend is drawn. */
  public enum LegendType {
  }

  /** How a color legend is shown. */
  public enum ColorLegendMode {
  }
}
