package com.zentaria.util.methods;

import com.zentaria.util.interfaces.ServiceMarker;

/**
 * Told when a service type is registered in or removed from the ServiceRegistry.
 */
public interface ServiceListener {

  <T extends ServiceMarker> void serviceRegistered(Class<T> clazz);

  <T extends ServiceMarker> void serviceUnregistered(Class<T> clazz);
}
