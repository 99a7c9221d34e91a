/*
 * Carries one evaluation between OptimizationEvaluator and a PlotSource. The inputs are fixed at
 * construction, and the result slots are filled by the PlotSource through setters and read back by
 * the evaluator after setData. Arrays are stored and returned by reference, so a change through a
 * getter alters the shared array.
 */
package com.zentaria.nativeutil;

public class OptimizationState {

  private final double[][] inputMatrix;
  /**
   * True when the caller supplied a non-empty solution vector.
   */
  private final boolean gradientEnabled;
  /**
   * True when the caller supplied a non-empty solution matrix.
   */
  private final boolean hessianEnabled;
  private final double[] lowerBounds;
  private final double[] upperBounds;
  private final int mode;

  /**
   * Result slots are null until set. The evaluator reads solutionIndices and auxIndices with one
   * entry per input row whenever a solution vector is requested.
   */
  private int[] solutionIndices;
  private double[] solutionVector;
  private double[][] solutionMatrix;
  private double[][][] solutionTensor;
  private int[] auxIndices;

  public OptimizationState(double[][] inputMatrix, boolean gradientEnabled,
                           boolean hessianEnabled, double[] lowerBounds,
                           double[] upperBounds, int mode) {
    this.inputMatrix = inputMatrix;
    this.gradientEnabled = gradientEnabled;
    this.hessianEnabled = hessianEnabled;
    this.lowerBounds = lowerBounds;
    this.upperBounds = upperBounds;
    this.mode = mode;
  }

  public double[][] getInputMatrix() {
    return inputMatrix;
  }

  public int getMode() {
    return mode;
  }

  public double[] getLowerBounds() {
    return lowerBounds;
  }

  public double[] getUpperBounds() {
    return upperBounds;
  }

  public double[] getSolutionVector() {
    return solutionVector;
  }

  public double[][] getSolutionMatrix() {
    return solutionMatrix;
  }

  public double[][][] getSolutionTensor() {
    return solutionTensor;
  }

  public int[] getSolutionIndices() {
    return solutionIndices;
  }

  public int[] getAuxIndices() {
    return auxIndices;
  }

  public boolean isGradientEnabled() {
    return gradientEnabled;
  }

  public boolean isHessianEnabled() {
    return hessianEnabled;
  }

  public void setSolutionVector(double[] solutionVector) {
    this.solutionVector = solutionVector;
  }

  public void setSolutionMatrix(double[][] solutionMatrix) {
    this.solutionMatrix = solutionMatrix;
  }

  public void setSolutionTensor(double[][][] solutionTensor) {
    this.solutionTensor = solutionTensor;
  }

  public void setSolutionIndices(int[] solutionIndices) {
    this.solutionIndices = solutionIndices;
  }

  public void setAuxIndices(int[] auxIndices) {
    this.auxIndices = auxIndices;
  }
}
