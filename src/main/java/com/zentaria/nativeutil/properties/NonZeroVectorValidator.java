/*
 * Check that accepts a vector when at least one component is nonzero. Single values are checked as
 * one-element vectors, strings are parsed as doubles, and errors reuse the tooltip key.
 */
package com.zentaria.nativeutil.properties;

public class NonZeroVectorValidator extends Check {

    public NonZeroVectorValidator() { }

    @Override
    public String[] describeValid() {
        return new String[] {"Expected_a_nonzero_vector"};
    }   
    
    @Override
    public boolean isValid(double value) {
        return isValid(new double[] {value});
    }

    @Override
    public boolean isValid(double[] values) {
        // An empty array has no nonzero entry and is invalid.
        for (double value : values)
            if (value != 0)
                return true;
        return false;
    }

    @Override
    public boolean isValid(String value) {        
        return isValid(new String[] {value});
    }

    @Override
    public boolean isValid(String[] values) {
        for (String value : values)
            try {
                // The first nonzero entry accepts and the first unparsable one rejects, whichever
                // comes first, so {"0","x","1"} is invalid while {"1","x"} is valid.
                if (Double.parseDouble(value) != 0)
                    return true;
            } catch(NumberFormatException ex) {
                return false;
            }
        return false;
    }

    @Override
    public String tooltipValid() {
        return "Expected_a_nonzero_vector";  // NOI18N
    }

    @Override
    public String getCheckError(double value) {
        return isValid(value) ? null : tooltipValid();
    }

    @Override
    public String[] getCheckError(double[] values) {
        // Valid input gives null; invalid input gives the same message for each element.
        String[] result = null;
        if (!isValid(values)) {
            result = new String[values.length];
            for (int i = 0; i < result.length; i++)
                result[i] = tooltipValid();
        }
        return result;
    }
}
