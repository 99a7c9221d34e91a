package com.zentaria.util.interfaces;

/**
 * Scope that resolves axis names for axisymmetric models; unit checks expand expressions in it.
 */
public interface AxisResolver extends ScopeHolder {
}
