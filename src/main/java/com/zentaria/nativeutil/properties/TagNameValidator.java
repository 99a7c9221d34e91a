package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

/**
 * Checks if the string value is valid as a tag.
 */
public class TagNameValidator extends IdentifierCheck
  {

  @Override
  public boolean isValid(String id)
    {
    // Dots are accepted by checking the name with each dot turned into an underscore.
    return FlStringUtil.checkValidTag(id.replace(".", "_"));
    }

  }
