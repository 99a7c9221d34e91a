/*
 * Restricts an integer property to a fixed set of values. Either constructor fills an int list
 * with the allowed values, while the superclass keeps them as strings. Validity is a membership
 * test on the list, and the description is built from the stored strings.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;

public class AllowedIntProperty extends AllowedValuesCheck {
  com.zentaria.util.classes.IntList allowedInts = new com.zentaria.util.classes.IntList();

  public AllowedIntProperty(String[] allowedValues, String[] description) throws FlException {
    super(allowedValues, description);
    // String values are parsed here, so an entry that is not an integer fails construction with
    // the parser's exception.
    int[] ai = ParseUtil.toIntArray(allowedValues);
    this.allowedInts.add(ai);
  }

  public AllowedIntProperty(int[] allowedValues, String[] description) throws FlException {
    super(FlStringUtil.valueOf(allowedValues), description);
    this.allowedInts.add(allowedValues);
  }

  @Override
  public boolean isValid(int val) {
    return this.allowedInts.contains(val);
  }

  @Override
  public int[] getAllowedInts() {
    return this.allowedInts.toArray();
  }

  @Override
  public String[] describeValid() {
    // For allowed values 1, 2 and 5 this yields the single string "#1,2,5".
    return new String[] { 
      "#" + FlStringUtil.delimitedString(getAllowedValues(), ",") };
  }
}
