package com.zentaria.util.interfaces;

/**
 * Marks a service type that the program registers in the ServiceRegistry.
 */
public interface ServiceMarker {
}
