package com.zentaria.util.interfaces;

/**
 * An item whose progress can be followed.
 */
public interface ProgressItem {
}
