/*
 * A single-string property with string unit checking. The array and matrix setters accept only
 * shapes holding exactly one string and unwrap it, and a null argument to any of them stores the
 * empty string. applyValue checks the value, assigns it, records its unit error and, when
 * recording, releases the change and fires side effects.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.PropertyBag;

public class StringProperty extends StringPropertyBase {

  public StringProperty(String name, String descr, String value) {
    super(Property.PropertyType.string, name, descr, value);
  }

  public StringProperty(String name, String descr, String value, Check check) {
    super(Property.PropertyType.string, name, descr, value, check);
  }

  @Override
  public Property.UnitCheckType getUnitCheckType() {
    return Property.UnitCheckType.CHECKED_STRING;
  }

  @Override
  protected String reEvalUnitError(int edim, int index) {
    return this.lookupUnitError(edim, index, this.getUnitErrorFor(this.getString()));
  }

  @Override
  protected void applyValue(PropValueCopy change, String value, boolean record) {
    this.checkStringValue(value);
    // The value is assigned before its unit error is recorded.
    this.assignValue(change, value, false);
    this.setStringUnitError(change, value);
    if (record) {
      this.releasePropValueCopy(change);
      this.activateSideEffects();
    }
  }

  @Override
  public void set(String[] value) {
    if (value == null) {
      this.set("");
    } else {
      // Arrays of length zero or more than one are rejected.
      if (value.length == 1) {
        this.set(value[0]);
      } else {
        this.throwInvalidValue();
      }
    }
  }

  @Override
  public void set(String[][] value) {
    if (value == null) {
      this.set("");
    } else {
      // Only a 1x1 matrix is accepted; e.g. {{a}} stores a, while {{a,b}} or an empty outer array
      // is rejected.
      if ((value.length == 1) && (value[0] != null) && (value[0].length == 1)) {
        this.set(value[0][0]);
      } else {
        this.throwInvalidValue();
      }
    }
  }

  @Override
  public void set(double[] value) {
    if (value == null) {
      this.set("");
    } else {
      // Non-null numeric arrays go through the base class conversion.
      super.set(value);
    }
  }

  @Override
  public void set(double[][] value) {
    if (value == null) {
      this.set("");
    } else {
      super.set(value);
    }
  }

  @Override
  public void set(int[] value) {
    if (value == null) {
      this.set("");
    } else {
      super.set(value);
    }
  }

  @Override
  public boolean isValid(int edim, int index) {
    // Validation runs between mute and unmute, with unmute in finally so the property is never
    // left muted; any exception from checkStringValue or the unit check returns false.
    this.mute();
    try {
      String value = this.getString();
      this.checkStringValue(value);
      this.check.getUnitError(value, this.getEdim());
    } catch (Exception ee) {
      return false;
    } finally {
      this.unmute();
    }
    return true;
  }

  @Override
  public void toProp(PropertyBag pn) {
    pn.setString(this.getName(), this.getString());
  }

  @Override
  public String describeValid() {
    return "A_string";
  }

  @Override
  public String getKey() {
    // The key is the raw string itself.
    return this.getString();
  }
}
