package com.zentaria.util.methods;

/**
 * The color class of a selection decoration.
 */
public class CsColorClass {
}
