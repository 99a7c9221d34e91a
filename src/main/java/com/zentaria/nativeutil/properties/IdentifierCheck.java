package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

/**
 * Check for properties that should hold valid identifiers.
 */
public class IdentifierCheck extends Check {
  /**
   * Checks if the input is a valid identifier.
   * 
   * @param input the string to check
   * @return true if the input is valid, else false
   */
  @Override
  public boolean isValid(String input) {
    return FlStringUtil.checkValidTag(input);
  }

  /**
   * Checks if an array input contains only valid identifiers.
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
    // The same description is returned for every input.
    return new String[] {"A_valid_identifier"};
  }
}
