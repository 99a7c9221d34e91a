/*
 * Holds the data of one plot or probe callback for the listeners registered with
 * PlotCallbackDispatcher. All fields are set in the constructor, and the arrays are returned by
 * reference. indexOf resolves a header name to a column position.
 */
package com.zentaria.nativeutil;

import com.zentaria.util.methods.FlStringUtil;

public class PlotCallbackResult {

  private final String plotName;

  /* Index of the solution + 1 */
  private int iteration = -1;

  /* Set only for probe callbacks */
  private final double[][] values;

  private final double[][] coordinates;

  /* Header array */
  private final String[] names;

  private final String[] dataLabels;

  private final String callbackType;
  /**
   * Null for plot callbacks, which pass no extra names.
   */
  private final String[] extraNames;

  public PlotCallbackResult(String plotName, int iteration, double[][] values,
                            double[][] coordinates, String[] names, String[] dataLabels,
                            String callbackType, String[] extraNames) {

    this.plotName = plotName;
    this.iteration = iteration;
    this.values = values;
    this.coordinates = coordinates;
    this.names = names;
    this.dataLabels = dataLabels;
    this.callbackType = callbackType;
    this.extraNames = extraNames;
  }

  public String getPlotName() {
    if (plotName != null) {
      return plotName;
    }
    return null;
  }

  public String[] getDataLabels() {
    if (dataLabels != null) {
      return dataLabels;
    }
    return null;
  }

  public String[] getExtraNames() {
    if (extraNames != null) {
      return extraNames;
    }
    return null;
  }

  public int getIteration() {
    return iteration;
  }

  public double[][] getValues() {
    return values;
  }

  public double[][] getCoordinates() {
    return coordinates;
  }

  /**
   * Uses the first position that FlStringUtil.find reports for arg in the header array, or -1 when
   * it reports none.
   */
  public int indexOf(String arg) {

    int index = -1;
    int[] position = FlStringUtil.find(names, arg);
    if (position.length > 0) {
      index = position[0];
    }
    return index;
  }

  /**
   * Either "plotcallback" or "probecallback" when built by PlotCallbackDispatcher.
   */
  public String getCallbackType() {
    return callbackType;
  }
}
