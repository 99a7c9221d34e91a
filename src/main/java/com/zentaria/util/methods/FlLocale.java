package com.zentaria.util.methods;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of message keys. A key may carry arguments after '#' ("Key#arg1#arg2"), and text that
 * starts with '#' is literal. No resource with texts ships with the library, so a key comes back
 * as it is, with its arguments.
 */
public final class FlLocale {

    /** The resource names that the program offers as languages. */
    private static final Locale[] RESOURCES = { Locale.US };

    /** The locale from cs.locale (e.g. "en_US"), else the JVM's default. */
    public static Locale getLocale() {
        String name = System.getProperty("cs.locale");
        if (name == null || name.isEmpty())
            return Locale.getDefault();
        String[] parts = name.split("_", 3);
        return parts.length == 1 ? new Locale(parts[0]) : parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }

    public static String getString(String key) {
        if (key == null)
            return null;
        return key.startsWith("#") ? key.substring(1) : key;
    }

    /** With english, the English text, as in log files; no resource holds other texts. */
    public static String getString(String key, boolean english) {
        return getString(key);
    }

    public static String getErrorString(String key) {
        return getString(key);
    }

    public static boolean hasResource(String key) {
        return false;
    }

    /** Row 0: the resource names; row 1: their descriptions, as literal texts. */
    public static String[][] getResourceNamesAndDescrs() {
        String[][] result = new String[2][RESOURCES.length];
        for (int i = 0; i < RESOURCES.length; i++) {
            result[0][i] = RESOURCES[i].toString();
            result[1][i] = "#" + RESOURCES[i].getDisplayName(RESOURCES[i]);
        }
        return result;
    }

    /** The current date and time, in the format of the locale. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getLocale()).format(new Date());
    }
}
