/*
 * Wraps an existing Property together with a PreferenceInfo, presenting it as a Property with the
 * same type, description and check, possibly under a different name. When the PreferenceInfo
 * reports one of the six listed client/server types, every read is forwarded to the wrapped
 * property. Writes are forwarded the same way, except that for SERVER and CLIENT_SERVER_INDIVIDUAL
 * a wrapper whose name ends in "#server" drops them. Any other type makes reads and writes throw
 * IllegalStateException. The wrapped property holds the value, and the maintenance operations at
 * the end throw instead of acting.
 */
package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.properties.Property;
import com.zentaria.nativeutil.properties.PropertyAnnotationView;

/**
 * Both fields are final and set once, but the client/server type is read from info again on each
 * call rather than cached.
 */
public class ClientServerProperty2 extends Property implements PropertyBinding {
    /**
     * Receives every forwarded read and write, and getProperty hands it out to callers.
     */
    private final Property delegate;
    /**
     * Supplies the client/server type checked by each get and set, and the key returned by
     * getSystemPropertyKey.
     */
    private final PreferenceInfo info;

    /**
     * Reuses the wrapped property's own name, so a "#server" suffix on it carries over to the
     * wrapper and can suppress writes.
     */
    public ClientServerProperty2(Property property, PreferenceInfo info) {
        this(property.getName(), property, info);
    }

    /**
     * Type, description and check are copied from property so that they match the wrapped
     * property; only the name is free, for example one ending in "#server".
     */
    public ClientServerProperty2(String name, Property property, PreferenceInfo info) {
        super(property.getType(), name, property.getDescription(), property.getCheck());
        this.delegate = property;
        this.info = info;
    }

    @Override
    public String getSystemPropertyKey() {
        return info.getKey();
    }

    @Override
    public void set(String value) {
        // The first four types always forward; the other two forward only when the name lacks the
        // "#server" suffix, and otherwise the call returns without effect or error.
        switch (info.getClientServerType()) {
            case CLIENT_SERVER_SYNCHRONIZED:
            case CLIENT:
            case DOT_NET_CLIENT:
            case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
                delegate.set(value);
                break;
            case SERVER:
            case CLIENT_SERVER_INDIVIDUAL:
                // For example, a wrapper named "speed#server" over a SERVER property ignores
                // set("5"), while one named "speed" forwards it.
                if (!getName().endsWith("#server")) {
                    delegate.set(value);
                }
                break;
            default:
                // Reached for a type constant not listed above; a null type fails earlier with
                // NullPointerException, as any switch on a null enum does.
                throw new IllegalStateException("Unknown client/server property type.");
        }
    }

    @Override
    public void set(String[] value) {
        // Same routing as set(String), applied to array values.
        switch (info.getClientServerType()) {
            case CLIENT_SERVER_SYNCHRONIZED:
            case CLIENT:
            case DOT_NET_CLIENT:
            case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
                delegate.set(value);
                break;
            case SERVER:
            case CLIENT_SERVER_INDIVIDUAL:
                if (!getName().endsWith("#server")) {
                    delegate.set(value);
                }
                break;
            default:
                throw new IllegalStateException("Unknown client/server property type.");
        }
    }

    @Override
    public void set(boolean value) {
        // Same routing again for boolean values; the wrapped property decides how the boolean is
        // stored.
        switch (info.getClientServerType()) {
            case CLIENT_SERVER_SYNCHRONIZED:
            case CLIENT:
            case DOT_NET_CLIENT:
            case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
                delegate.set(value);
                break;
            case SERVER:
            case CLIENT_SERVER_INDIVIDUAL:
                if (!getName().endsWith("#server")) {
                    delegate.set(value);
                }
                break;
            default:
                throw new IllegalStateException("Unknown client/server property type.");
        }
    }

    @Override
    public String getString() {
        String value;
        // Reads are never filtered by name: all six types forward, so a "#server" wrapper still
        // reports the value it refused to change.
        switch (info.getClientServerType()) {
            case CLIENT_SERVER_SYNCHRONIZED:
            case CLIENT:
            case SERVER:
            case DOT_NET_CLIENT:
            case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
            case CLIENT_SERVER_INDIVIDUAL:
                value = delegate.getString();
                break;
            default:
                throw new IllegalStateException("Unknown client/server property type.");
        }
        return value;
    }

    @Override
    public String[] getStringArray() {
        String[] value;
        switch (info.getClientServerType()) {
            case CLIENT_SERVER_SYNCHRONIZED:
            case CLIENT:
            case SERVER:
            case DOT_NET_CLIENT:
            case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
            case CLIENT_SERVER_INDIVIDUAL:
                value = delegate.getStringArray();
                break;
            default:
                throw new IllegalStateException("Unknown client/server property type.");
        }
        return value;
    }

    @Override
    public boolean getBoolean() {
        boolean value;
        switch (info.getClientServerType()) {
            case CLIENT_SERVER_SYNCHRONIZED:
            case CLIENT:
            case SERVER:
            case DOT_NET_CLIENT:
            case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
            case CLIENT_SERVER_INDIVIDUAL:
                value = delegate.getBoolean();
                break;
            default:
                throw new IllegalStateException("Unknown client/server property type.");
        }
        return value;
    }

    @Override
    public double getDouble() {
        double value;
        switch (info.getClientServerType()) {
            case CLIENT_SERVER_SYNCHRONIZED:
            case CLIENT:
            case SERVER:
            case DOT_NET_CLIENT:
            case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
            case CLIENT_SERVER_INDIVIDUAL:
                value = delegate.getDouble();
                break;
            default:
                throw new IllegalStateException("Unknown client/server property type.");
        }
        return value;
    }

    @Override
    public int getInt() {
        int value;
        switch (info.getClientServerType()) {
            case CLIENT_SERVER_SYNCHRONIZED:
            case CLIENT:
            case SERVER:
            case DOT_NET_CLIENT:
            case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
            case CLIENT_SERVER_INDIVIDUAL:
                value = delegate.getInt();
                break;
            default:
                throw new IllegalStateException("Unknown client/server property type.");
        }
        return value;
    }

    @Override
    public PropertyAnnotationView getAnnotations() {
        PropertyAnnotationView value;
        switch (info.getClientServerType()) {
            case CLIENT_SERVER_SYNCHRONIZED:
            case CLIENT:
            case SERVER:
            case DOT_NET_CLIENT:
            case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
            case CLIENT_SERVER_INDIVIDUAL:
                value = delegate.getAnnotations();
                break;
            default:
                throw new IllegalStateException("Unknown client/server property type.");
        }
        return value;
    }

    @Override
    public String describeValid() {
        // Forwarded with no type check, so it works even for a type that the other methods reject.
        return delegate.describeValid();
    }

    @Override
    public Property getProperty() {
        // Returns the wrapped property itself, which lets callers write to it without the
        // "#server" filter.
        return delegate;
    }

    // ----------------- Operations not supported by this wrapper -----------------

    @Override
    public Property.ResetType getResetType() {
        // Every method from here on always throws UnsupportedOperationException. Callers must not
        // reset, sync, recreate or serialize this wrapper, or ask it for getKey; getSystemPropertyKey
        // returns the PreferenceInfo key.
        throw new UnsupportedOperationException("Implement me if you need me.");
    }

    @Override
    public void resetToDefault() {
        throw new UnsupportedOperationException("Implement me if you need me.");
    }

    @Override
    protected void syncValue() {
        throw new UnsupportedOperationException("Implement me if you need me.");
    }

    @Override
    public void recreateTransientData() {
        throw new UnsupportedOperationException("Implement me if you need me.");
    }

    @Override
    public void toProp(PropertyBag propertyBag) {
        throw new UnsupportedOperationException("Implement me if you need me.");
    }

    @Override
    public String getKey() {
        throw new UnsupportedOperationException("Implement me if you need me.");
    }
}
