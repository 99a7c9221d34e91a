/*
 * Extends ArrayValidator with a minimum length and an optional element validator. Its descriptions
 * come from a DynamicLabelInfo, queried on every call, instead of a fixed list.
 */
package com.zentaria.nativeutil.properties;

public class DynamicDescProp
  extends ArrayValidator
{
  private final PropAnnotationInfo.DynamicLabelInfo descInfo;
  
  public DynamicDescProp(int minLength, PropAnnotationInfo.DynamicLabelInfo descInfo)
  {
    super(minLength);
    // A null descInfo is rejected at construction, so getDescriptions can rely on it.
    if (descInfo == null) {
      throw new RuntimeException("Invalid dynamic description info");
    }
    this.descInfo = descInfo;
  }
  
  public DynamicDescProp(int minLength, PropAnnotationInfo.DynamicLabelInfo descInfo, Check elementValidator)
  {
    super(minLength, elementValidator);
    if (descInfo == null) {
      throw new RuntimeException("Invalid dynamic description info object");
    }
    this.descInfo = descInfo;
  }
  
  @Override
  public String[] getDescriptions()
  {
    // Passes null to getStringArray and returns its result directly.
    return this.descInfo.getStringArray(null);
  }
}
