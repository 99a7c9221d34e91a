package com.zentaria.util.methods;

/**
 * Whether users may manage the library roots in the libraries windows.
 */
public class LibraryRootUtil {

    /**
     * @return true: this plug-in puts no limit on managing library roots
     */
    public static boolean isEnabled() {
        return true;
    }
}
