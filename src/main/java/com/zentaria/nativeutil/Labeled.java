/*
 * Declares a label getter and a setter taking a plot callback result.
 */
package com.zentaria.nativeutil;

public interface Labeled {
   public String getLabel();

   public void setParameters(final PlotCallbackResult result);
   
}
