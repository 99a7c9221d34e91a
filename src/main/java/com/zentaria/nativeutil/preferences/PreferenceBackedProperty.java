package com.zentaria.nativeutil.preferences;

import com.zentaria.nativeutil.PropertyBag;
import com.zentaria.nativeutil.properties.Property;

/**
 * A Property whose value is read from and written to {@link Preferences}, using the name of a
 * wrapped Property as the preference key. Validation descriptions are taken from the wrapped
 * Property; most other operations are unsupported.
 */
public class PreferenceBackedProperty extends Property {

  /**
   * The wrapped property supplies the preference key, the type, the check and the validation text.
   * Its value is read only as a fallback.
   */
  private final Property wrapped;

  /**
   * Creates a new Property that takes its type and check from the wrapped Property.
   */
  public PreferenceBackedProperty(String type, String name, Property wrapped, PreferenceInfo info) {
    super(wrapped.getType(), type, name, wrapped.getCheck());
    this.wrapped = wrapped;
  }

  /**
   * Writes under the wrapped property's name, not this property's own name. When the non-forced
   * and forced instances are the same, the value is discarded without any error.
   */
  @Override
  public void set(String value) {
    Preferences preferencesInstance = Preferences.getInstance(false);

    // Only write through when the non-forced instance differs from the forced one.
    if (preferencesInstance != Preferences.getInstance(true)) {
      preferencesInstance.setPreference(wrapped.getName(), value);
    }
  }

  @Override
  public String getString() {
    Preferences preferencesInstance = Preferences.getInstance(false);

    // Only read from the preferences when the non-forced instance differs from the forced one.
    if (preferencesInstance != Preferences.getInstance(true)) {
      // Reads and writes share the wrapped property's name as key, so a value set here is read
      // back here.
      return preferencesInstance.getPreference(wrapped.getName());
    } else {
      // Otherwise fall back to the value of the wrapped property.
      return wrapped.getString();
    }
  }

  @Override
  public String describeValid() {
    return wrapped.describeValid();
  }

  /**
   * Unsupported.
   */
  @Override
  public ResetType getResetType() {
    throw new UnsupportedOperationException("Implement me if you need me.");
  }

  /**
   * Unsupported.
   */
  @Override
  public void resetToDefault() {
    throw new UnsupportedOperationException("Implement me if you need me.");
  }

  /**
   * Unsupported.
   */
  @Override
  protected void syncValue() {
    throw new UnsupportedOperationException("Implement me if you need me.");
  }

  @Override
  public void recreateTransientData() {
    throw new UnsupportedOperationException("Implement me if you need me.");
  }

  /**
   * Unsupported.
   */
  @Override
  public void toProp(PropertyBag pb) {
    throw new UnsupportedOperationException("Implement me if you need me.");
  }

  /**
   * Unsupported.
   */
  @Override
  public String getKey() {
    throw new UnsupportedOperationException("Implement me if you need me.");
  }

  /**
   * Always unchecked, whatever the wrapped property's unit check is.
   */
  @Override
  public UnitCheckType getUnitCheckType() {
    return UnitCheckType.UNCHECKED;
  }

}
