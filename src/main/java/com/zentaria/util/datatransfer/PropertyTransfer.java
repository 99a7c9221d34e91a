package com.zentaria.util.datatransfer;

/**
 * Hands system properties on to the other side of a client/server link. This plug-in has no such
 * link, so nothing is sent.
 */
public class PropertyTransfer {

    public static void setProperty(String key, String value) {
    }
}
