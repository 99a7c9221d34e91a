package com.zentaria.util.methods;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Instances of the classes that plug-ins register at an extension point.
 */
public class PluginUtil {

    /**
     * @return instances of the classes that the plug-ins on the class path declare for the type
     *         (META-INF/services), in the order they are found
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] getPluginInstances(String extensionPoint, Class<T> type) {
        List<T> instances = new ArrayList<>();
        ServiceLoader.load(type).forEach(instances::add);
        return instances.toArray((T[]) Array.newInstance(type, 0));
    }
}
