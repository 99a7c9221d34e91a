package com.zentaria.systemutils;

import java.util.Arrays;

/**
 * Text forms of string arrays.
 */
public class StringArrayUtil {

    /**
     * @return the elements in braces, e.g. "{a, b}"
     */
    public static String toText(String[] values) {
        return values == null ? "null" : "{" + String.join(", ", Arrays.asList(values)) + "}";
    }
}
