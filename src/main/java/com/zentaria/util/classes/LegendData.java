package com.zentaria.util.classes;

/**
 * The legend settings of a plot style.
 */
public class LegendData {
}
