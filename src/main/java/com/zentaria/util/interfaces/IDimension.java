package com.zentaria.util.interfaces;

/**
 * A physical dimension, as the exponents of the base quantities (see BaseDimensions).
 */
public interface IDimension {
  int[] getDim();
}
