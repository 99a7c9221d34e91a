/*
 * Provides an allowed-values check whose descriptions come from a DynamicLabelInfo with a fixed
 * prefix in front. The static descriptions are used for any position the dynamic list does not
 * cover.
 */
package com.zentaria.nativeutil.properties;

public class PrefixedDescProp extends AllowedValuesCheck
{
  private final PropAnnotationInfo.DynamicLabelInfo descriptionInfo;
  private String prefix;
  
  public PrefixedDescProp(String[] allowedValues, String[] descriptions, PropAnnotationInfo.DynamicLabelInfo descriptionInfo, String prefix)
  {
    super(allowedValues, descriptions);
    if (descriptionInfo == null) {
      throw new RuntimeException("Description info cannot be null.");
    }
    this.descriptionInfo = descriptionInfo;
    if (prefix == null) {
      // A null prefix becomes an empty string, so concatenation never inserts "null".
      this.prefix = "";
    } else {
      this.prefix = prefix;
    }
  }
  
  @Override
  public String[] getDescriptions()
  {
    // The result length follows the static descriptions, not the dynamic list. For example, with 3
    // static descriptions, 2 dynamic entries and prefix "p", this gives p+d0, p+d1 and the third
    // static description. Dynamic entries past the static length are dropped.
    String[] result = new String[this.descriptions.length];
    String[] infoDescriptions = this.descriptionInfo.getStringArray(null);
    for (int i = 0; i < this.descriptions.length; i++) {
      if (i < infoDescriptions.length) {
        result[i] = (this.prefix + infoDescriptions[i]);
      } else {
        result[i] = this.descriptions[i];
      }
    }
    return result;
  }
}
