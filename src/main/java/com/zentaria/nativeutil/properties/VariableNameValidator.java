/*
 * Check that accepts only text FlStringUtil treats as a variable name, for single strings, rows
 * and matrices alike; a shared instance is available through getInstance.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.FlStringUtil;

public class VariableNameValidator extends Check {
    private static Check instance = new VariableNameValidator();
    
    public static Check getInstance() {
        return instance;
    }

    @Override
    public String[] describeValid() {
        return new String [] { "Must_be_a_valid_variable_name" }; // NOI18N
    }

    @Override
    public boolean isValid(String value) {
        return FlStringUtil.isVariableName(value);
    }
    
    @Override
    public boolean isValid(String[] values) {
        // Every entry must pass, so an empty array or an empty matrix is valid.
        for (String value: values)
            if (!isValid(value))
                return false;
        return true;
    }
    
    @Override
    public boolean isValid(String[][] values) {
      for (String[] value : values) {
        if (!isValid(value))
            return false;
      }
      return true;
    }

    @Override
    public void setRefreshDependProps(String... dependProps) {
        // Only the shared instance refuses dependent properties; other instances pass them to the
        // parent check.
        if (this == instance)
            throw new FlException("Cannot set dependent properties for singleton instance.");
        super.setRefreshDependProps(dependProps);
    }
}
