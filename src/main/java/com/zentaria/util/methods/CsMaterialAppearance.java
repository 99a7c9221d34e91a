package com.zentaria.util.methods;

/**
 * The material appearance of a plot style.
 */
public class CsMaterialAppearance {
}
