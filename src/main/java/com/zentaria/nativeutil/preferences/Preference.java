package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.properties.Property;
import com.zentaria.util.preferences.MigrationPolicy;

/**
 * Represents a preference in terms of its property, its settings and its migration policy.
 * <p>
 * Internally the preference builds on the {@link Property} system for storing settings.
 * </p>
 * 
 */
public class Preference {
  private final Property property;
  private final PreferenceInfo preferenceInfo;
  private final MigrationPolicy migrationPolicy;

  /**
   * Creates a new preference data type.
   * 
   * @param prop
   *          the property holding the value; must not be null.
   * @param info
   *          the preference info, which defines the settings of this preference.
   * @param migrationPolicy
   *          the migration policy of this preference; must not be null.
   */
  Preference(Property prop, PreferenceInfo info, MigrationPolicy migrationPolicy) {
    // The property is required because name, key, equality and hashing all read it. Info is not
    // checked here, but most getters dereference it and throw NullPointerException when it is
    // null.
    if (prop == null) {
      throw new NullPointerException("The property cannot be null.");
    }
    if (migrationPolicy == null) {
      throw new NullPointerException("The migrationPolicy cannot be null.");
    }

    this.property = prop;
    this.preferenceInfo = info;
    this.migrationPolicy = migrationPolicy;
  }

  /**
   * The preference name.
   */
  public String getName() {
    return property.getName();
  }

  /**
   * The key is the same string as the name.
   */
  public String getKey() {
    return getName();
  }

  public String getDescription() {
    return property.getDescription();
  }

  /**
   * @return true unless the preference info marks the preference as hidden.
   */
  public boolean isVisible() {
    return !preferenceInfo.isHidden2();
  }

  public boolean isEditable() {
    return preferenceInfo.isForced();
  }

  public boolean isReadOnly() {
    return preferenceInfo.isSystem();
  }

  public boolean isProtected() {
    return preferenceInfo.isPersisted();
  }

  public boolean isSynchronized() {
    return preferenceInfo.isServerSynced();
  }

  /**
   * @return the key of the system property that corresponds to this Preference
   */
  public String getSystemPropertyKey() {
    return preferenceInfo.getKey();
  }

  public boolean isPersisted() {
    return !preferenceInfo.isTransientOnly();
  }

  /**
   * @return the client/server type of this preference.
   */
  public PreferenceInfo.ClientServerType getClientServerType() {
    return preferenceInfo.getClientServerType();
  }

  /**
   * Gives package access to the property of the preference.
   * 
   * @return the Property instance
   */
  Property getProperty() {
    return property;
  }

  public String getString() {
    return property.getString();
  }

  public void setString(String value) {
    property.set(value);
  }

  /**
   * @return true if this preference contains an array of strings.
   */
  public boolean isStringArray() {
    // Compares against the property's declared type, not its current value.
    return property.getType().equals(Property.PropertyType.stringarray);
  }

  public boolean isTransient() {
    return preferenceInfo.isAdvanced();
  }

  /**
   * Sets the string array contents of the property.
   */
  public void setStringArray(String[] ss) {
    property.set(ss);
  }

  /**
   * @return true if the preference info has a visibility rule
   */
  boolean hasServerOverride() {
    // True exactly when the info carries a visibility rule. PreferenceSection.hasServerOverrides
    // builds on this.
    if (preferenceInfo.getVisibilityRule() != null) {
      return true;
    }
    return false;
  }

  public PreferenceInfo getPreferenceInfo() {
    return preferenceInfo;
  }

  public MigrationPolicy getMigrationPolicy() {
    return migrationPolicy;
  }

  @Override
  public String toString() {
    // Example: name a.b, description Desc and value 1 give "a.b (Desc) :1".
    return getKey() + " (" + getDescription() + ") :" + getString();
  }

  /**
   * Equality and hashing use only the name, so two preferences with the same name are equal
   * whatever their value, info or policy. PreferenceSection relies on this to reject duplicates.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Preference)) {
      return false;
    }
    Preference pref = (Preference) obj;
    return getName().equals(pref.getName());
  }

  @Override
  public int hashCode() {
    return getName().hashCode();
  }

}
