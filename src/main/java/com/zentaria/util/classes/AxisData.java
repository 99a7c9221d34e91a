package com.zentaria.util.classes;

/**
 * The axis settings of a plot style.
 */
public class AxisData {
}
