/*
 * Accepts only the exact string "default" and describes it by the key "Default_size"; isValid
 * throws on a null string.
 */
package com.zentaria.nativeutil.properties;

/** Check for default size on a property.
 *
 */
public class DefaultSizeCheck extends Check {
    
    @Override
    public String[] getAllowedValues() {
        return new String[]{"default"};
    }

    @Override
    public String[] getDescriptions() {
        return new String[]{ "Default_size" };
    }

    @Override
    public boolean isValid(String s) {
        return s.equals("default");
    }

    @Override
    public String[] describeValid() {
        return getDescriptions();
    }
  
}
