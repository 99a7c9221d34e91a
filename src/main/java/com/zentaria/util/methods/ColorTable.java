package com.zentaria.util.methods;

/**
 * A color table of a plot style.
 */
public class ColorTable {
}
