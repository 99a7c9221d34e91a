package com.zentaria.util.interfaces;

/**
 * Service that answers the callbacks of an external cosimulation.
 */
public interface CosimCallbackManager extends ServiceMarker {

  /**
   * Fills output and parameter in place for time t.
   *
   * @return null on success, else the error text
   */
  String cosimCallback(double t, double[] solution, double[] toSolution, double[] output, double[] parameter);
}
