package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.properties.Property;
import com.zentaria.nativeutil.properties.PropValueCopy;
import com.zentaria.nativeutil.properties.PropertyGroup;

/**
 * A property that forwards to a base property according to the client/server type given by its
 * preference info.
 */

public class ClientServerProperty extends PropertyGroup implements PropertyBinding {

  private final PropertyGroup baseProperty;
  /**
   * May be null. In that case applyValue ignores values, while the getters and
   * getSystemPropertyKey throw NullPointerException.
   */
  private final PreferenceInfo info;

  public ClientServerProperty(PropertyGroup prop, PreferenceInfo pinfo) {
    // Name, description, default and check are copied from the base property.
    super(prop.getName(), prop.getDescription(), prop.getDefault(), prop.getCheck());
    this.baseProperty = prop;
    this.info = pinfo;
  }

  @Override
  protected void applyValue(PropValueCopy val, String value, boolean isdefault) {

    if (info == null) {
      return;
    }
    // Based on the client/server type direct the property update to the desired place.
    switch (info.getClientServerType()) {
    case CLIENT:
    case CLIENT_SERVER_SYNCHRONIZED:
    case DOT_NET_CLIENT:
    case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
      // Put the value into the base property
      baseProperty.set(value);
      break;
    case SERVER:
    case CLIENT_SERVER_INDIVIDUAL:
      // The server variant of the property does not update the base property.
      if (!getName().endsWith("#server")) {
        baseProperty.set(value);
      }
      break;

    // A client/server type not listed here throws, as it does in both getters. A new type
    // therefore needs all three switches updated.
    default:
      throw new IllegalStateException("Unknown client/server property type.");
    }

  }

  /**
   * Returns the string value of the base property for the known client/server types.
   * 
   */
  @Override
  public String getString() {

    switch (info.getClientServerType()) {
    case CLIENT:
    case SERVER:
    case CLIENT_SERVER_INDIVIDUAL:
    case CLIENT_SERVER_SYNCHRONIZED:
    case DOT_NET_CLIENT:
    case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
      return baseProperty.getString();
    default:
      throw new IllegalStateException("Unknown client/server property type.");
    }
  }

  /**
   * Returns the boolean value of the base property for the known client/server types.
   * 
   */
  @Override
  public boolean getBoolean() {
    switch (info.getClientServerType()) {
    case CLIENT:
    case SERVER:
    case CLIENT_SERVER_INDIVIDUAL:
    case CLIENT_SERVER_SYNCHRONIZED:
    case DOT_NET_CLIENT:
    case DOT_NET_CLIENT_SERVER_INDIVIDUAL:
      return baseProperty.getBoolean();
    default:
      throw new IllegalStateException("Unknown client/server property type.");
    }
  }

  /**
   * Exposes the base property.
   */
  @Override
  public Property getProperty() {
    // Returns the base property, not this wrapper.
    return baseProperty;
  }

  @Override
  public String getSystemPropertyKey() {
    return info.getKey();
  }
}
