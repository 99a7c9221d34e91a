package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;

/**
 * This checks whether a value is among a given set of allowed values.
 *
 */

public class AllowedValuesCheck extends Check implements AllowedValuesProvider {

  /** receives every value that is checked, if set */
  protected LicenseCheck licenseCheck;

  private LinkedHashSet<String> allowedValueSet;
  private String[] allowedValues;
  /** these describe the allowed values */
  protected String[] descriptions;

  /**
   * A check with allowed values that also passes each checked value
   * to the given license check.
   *
   * @param allowedValues
   * @param descriptions
   * @param licenseCheck
   */
  public AllowedValuesCheck(String[] allowedValues, String[] descriptions, LicenseCheck licenseCheck) {
    this(allowedValues, descriptions);
    this.licenseCheck = licenseCheck;
  }

  /**
   * A check with allowed values
   * @param allowedValues list of allowed values
   * @param descriptions descriptions of these
   */
  public AllowedValuesCheck(String[] allowedValues, String[] descriptions) {
    if (allowedValues == null) {
      throw new RuntimeException("The allowed values must not be null.");
    }
    if (descriptions == null) {
      throw new RuntimeException("Descriptions must not be null.");
    }
    // Descriptions are paired by index with the allowed values.
    if (descriptions.length != allowedValues.length) {
      throw new RuntimeException("The number of values and descriptions must be the same.");
    }
    this.descriptions = descriptions;

    // short lists are kept as an array, longer ones in an ordered set
    if(allowedValues.length<15) {
      // Cloned, so later changes to the caller's array do not alter the check.
      this.allowedValues = allowedValues.clone();
    } else {
      // With 15 or more values the set drops duplicates and keeps first-seen order, so
      // getAllowedValues may then return fewer entries than descriptions.
      LinkedHashSet<String> values = new LinkedHashSet<String>(Arrays.asList(allowedValues));
      this.allowedValueSet = values;
    }
  }

  /**
   * Starts with no allowed values, so isValid rejects every string unless getAllowedValues is
   * overridden.
   */
  protected AllowedValuesCheck() {
    this.allowedValues = new String[0];
    this.descriptions = new String[0];
  }

  /**
   * licenseCheck sees every checked string, accepted or not, before membership is tested.
   */
  @Override public boolean isValid(String s) {
    if (licenseCheck != null) {
      licenseCheck.setText(s);
    }
    return FlStringUtil.contains(getAllowedValues(), s);
  }

  /**
   * Stops at the first rejected entry, so later entries never reach licenseCheck. An empty array
   * is valid.
   */
  @Override public boolean isValid(String[] strings) {
    for (String s: strings) {
      if (!isValid(s)) {
        return false;
      }
    }
    return true;
  }

  @Override public boolean isValid(String[][] strings) {
    for (String[] s : strings) {
      if (!isValid(s)) {
        return false;
      }
    }
    return true;
  }

  @Override public String[] getAllPossibleAllowedValues() {
    return getAllowedValues();
  }

  /**
   * Returns a fresh array in both storage forms, so callers cannot change the allowed values.
   */
  @Override public String[] getAllowedValues() {
    if(allowedValues!=null) {
      return allowedValues.clone();
    }
    return allowedValueSet.toArray(new String[allowedValueSet.size()]);
  }

  @Override public String[] getDescriptions() {
    return descriptions;
  }

  @Override public String[] describeValid() {
    return new String[]{"#\"" + FlStringUtil.delimitedString(getAllowedValues(), "\", \"") + "\""};
  }
}
