package com.zentaria.util.interfaces;

/**
 * Where a file operation takes place.
 */
public enum FileScope {
    /** On the file system of this process. */
    DEFAULT
}
