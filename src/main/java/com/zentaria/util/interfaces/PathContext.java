package com.zentaria.util.interfaces;

/**
 * On whose behalf a path is checked.
 */
public enum PathContext {
    /** For this process, on its own file system. */
    DEFAULT
}
