/*
 * Declares a named source that takes OptimizationState data for plotting.
 */
package com.zentaria.nativeutil;

public interface PlotSource {

   void setData(OptimizationState data);

   String getName();
}
