/*
 * Keeps a list of allowed strings and their descriptions as two hidden string-array properties
 * inside a PropSet, named baseName + "val" and baseName + "descr". It then validates values
 * against that list. Every check reads the list back from the PropSet at call time, so changing
 * those properties changes what is accepted. An empty allowed list accepts any value.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

public class AllowedValuesProp extends Check
{
  /**
   * The set that holds the two hidden properties. Each lookup below goes through it.
   */
  PropSet props = null;
  /**
   * Prefix for the two property names. For example, "mode" gives "modeval" and "modedescr".
   */
  String baseName = null;
  
  public AllowedValuesProp(PropSet props, String baseName, String[] allowedValues, String[] descriptions)
  {
    this.props = props;
    this.baseName = baseName;
    Property descrProp = new StringArrayProperty(baseName + "descr", "Description_of_" + baseName, descriptions);
    
    // Both properties are hidden and only carry data for this check.
    descrProp.annotate().markHidden();
    props.registerProp(descrProp);
    Property valProp = new StringArrayProperty(baseName + "val", "Allowed_values_of_" + baseName, allowedValues);
    
    valProp.annotate().markHidden();
    props.registerProp(valProp);
    // Lists both hidden properties as the ones this check depends on, so a refresh covers them.
    setRefreshDependProps(new String[] { baseName + "descr", baseName + "val" });
  }
  
  @Override
  public boolean isValid(String value)
  {
    // No allowed values means no restriction, so any value passes.
    if (this.props.getFromAllProperty(this.baseName + "val").getStringArray().length == 0) {
      return true;
    }
    String[] arrayOfString;
    int i = (arrayOfString = this.props.getFromAllProperty(this.baseName + "val").getStringArray()).length;
    for (int j = 0; j < i; j++)
    {
      String allowedVal = arrayOfString[j];
      // Matching is exact and case-sensitive through equals.
      if (value.equals(allowedVal)) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public boolean isValid(String[] values)
  {
    // With an empty allowed list, every array passes, including an empty one.
    if (this.props.getFromAllProperty(this.baseName + "val").getStringArray().length == 0) {
      return true;
    }
    String[] str;
    int i = (str = values).length;
    // Each element must match some allowed value. The first element with no match makes the whole
    // array invalid, and an empty values array is valid.
    for (int j = 0; j < i; j++)
    {
      String stringValue = str[j];
      boolean valid = false;
      String[] arrayOfString1;
      int i1 = (arrayOfString1 = this.props.getFromAllProperty(this.baseName + "val").getStringArray()).length;
      for (int k = 0; k < i1; k++)
      {
        String allowedVal = arrayOfString1[k];
        if (stringValue.equals(allowedVal))
        {
          valid = true;
          break;
        }
      }
      if (!valid) {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public String[] getAllowedValues()
  {
    return this.props.getFromAllProperty(this.baseName + "val").getStringArray();
  }
  
  @Override
  public String[] getDescriptions()
  {
    return this.props.getFromAllProperty(this.baseName + "descr").getStringArray();
  }
  
  @Override
  public String[] describeValid()
  {
    // Produces one string that starts with "#". For allowed values a and b it reads #"a", "b".
    return new String[] { "#\"" + FlStringUtil.delimitedString(getAllowedValues(), "\", \"") + "\"" };
  }
}
