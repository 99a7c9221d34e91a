package com.zentaria.util.methods;

import java.lang.reflect.Array;

/**
 * Instances of the classes that plug-ins register at an extension point.
 */
public class PluginUtil {

    /**
     * @return the instances registered at the extension point; none are registered in this
     *         plug-in, so the typed array is empty
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] getPluginInstances(String extensionPoint, Class<T> type) {
        return (T[]) Array.newInstance(type, 0);
    }
}
