package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

/**
 * Check for properties that can hold empty values or valid identifiers.
 */
public class OptionalIdentifierCheck extends Check {
  /**
   * Checks if the input is blank or a valid identifier.
   * 
   * @param input the string to check
   * @return true if the input is valid, else false
   */
  @Override
  public boolean isValid(String input) {
    // Input that is empty or only whitespace is accepted. Non-blank input goes to the tag check
    // untrimmed, so surrounding spaces count. A null input throws on trim.
    if ((input.trim().length() != 0) && !FlStringUtil.checkValidTag(input)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Checks if an array input contains only valid values.
   * 
   * @param inputs the string array to check
   * @return true if all inputs are valid, else false
   */
  @Override
  public boolean isValid(String[] inputs) {
    // This stops at the first invalid entry, and an empty array counts as valid.
    for (String input : inputs) {
      if (!isValid(input)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Describes the condition that must be satisfied for the input to be valid.
   * 
   * @return an array of words
   */
  @Override
  public String[] describeValid() {
    // This is the same description as in IdentifierCheck, even though blank input is also accepted
    // here.
    return new String[] {"A_valid_identifier"};
  }
}
