package com.zentaria.util.interfaces;

/**
 * The form that a path is converted to.
 */
public enum PathStyle {
    /** The form of the platform this process runs on. */
    DEFAULT
}
