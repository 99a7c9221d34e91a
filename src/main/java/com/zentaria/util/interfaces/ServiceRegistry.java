package com.zentaria.util.interfaces;

import com.zentaria.util.methods.ServiceListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Services that the program hands to the plug-in, one per type.
 */
public enum ServiceRegistry {
    INSTANCE;

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final List<ServiceListener> listeners = new CopyOnWriteArrayList<>();

    public <T> void register(Class<T> type, T service) {
        services.put(type, service);
        if (ServiceMarker.class.isAssignableFrom(type)) {
            for (ServiceListener l : listeners) {
                l.serviceRegistered(type.asSubclass(ServiceMarker.class));
            }
        }
    }

    /**
     * The listener is told of each later registration of a ServiceMarker type.
     */
    public void addListener(Class<ServiceListener> type, ServiceListener listener) {
        listeners.add(listener);
    }

    public boolean hasService(Class<?> type) {
        return services.containsKey(type);
    }

    /**
     * @return the service of the type, or null
     */
    public Object getService(Class<?> type) {
        return services.get(type);
    }
}
