package com.zentaria.util.methods;

/**
 * A color value of a plot or annotation style.
 */
public class CsColor {
}
