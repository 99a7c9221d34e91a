/*
 * Handles the "PlotCallbackServer" and "ProbeCallbackServer" callbacks. It builds one
 * PlotCallbackResult and hands it to every registered Labeled listener whose label equals the plot
 * name. Plot callbacks carry only an iteration and a plot name, while probe callbacks also need
 * value, coordinate, header, label and extra-name arrays. Any failure comes out as an FlException
 * with a results-problem message prefixed.
 */
package com.zentaria.nativeutil;

import com.zentaria.util.exceptions.FlException;

import java.util.ArrayList;

public class PlotCallbackDispatcher {

  private static PlotCallbackDispatcher instance;
  /**
   * Created by the first addListener call. clearListeners empties it but keeps it allocated.
   */
  private ArrayList<Labeled> listeners;

  public static PlotCallbackDispatcher getInstance() {
    if (instance == null) {
      instance = new PlotCallbackDispatcher();
    }
    return instance;
  }

  public void addListener(Labeled listener) {
    if (listeners == null) {
      listeners = new ArrayList<Labeled>();
    }
    listeners.add(listener);
  }

  public void clearListeners() {
    if (listeners != null) {
      listeners.clear();
    }
  }

  public boolean dispatchPlotCallback(String resource, Object[] params) {
    if (!resource.equals("PlotCallbackServer") && !resource.equals("ProbeCallbackServer")) {
      return false;
    }

    try {

      /* Iteration is index of solution + 1 */
      int iteration = (Integer) params[0] + 1;
      String plotName = (String) params[1];

      double[][] values = null;
      double[][] coord = null;
      String[] header = null;
      String[] dataLabels = null;
      String[] extraNames = null;
      String callbackType = "plotcallback";

      // Probe callbacks need at least seven parameters, at indices 0 to 6. A probe call with two
      // or fewer parameters fails here.
      if (resource.equals("ProbeCallbackServer")) {

        callbackType = "probecallback";
        if (params.length > 2) {
          values = (double[][]) params[2];
          coord = (double[][]) params[3];
          header = (String[]) params[4];
          dataLabels = (String[]) params[5];
          extraNames = (String[]) params[6];
        } else {
          throw new FlException("Problem_encountered_during_results_while_solving");

        }
      }

      PlotCallbackResult result = new PlotCallbackResult(plotName, iteration,
              values, coord, header, dataLabels, callbackType, extraNames);
      // Labels are compared to plotName with equals, so a listener whose label is null causes a
      // NullPointerException, which is then wrapped below.
      if (listeners != null) {
        for (Labeled listener : listeners) {
          if (listener.getLabel().equals(plotName)) {
            listener.setParameters(result);
          }
        }
      }
    } catch (FlException e) {
      e.prependMessage("Problem_encountered_during_results_while_solving");
      throw e;

    } catch (Throwable t) {
      FlException e = new FlException(t);
      e.prependMessage("Problem_encountered_during_results_while_solving");
      throw e;
    }
    return true;
  }
}
