package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.MatrixUtil;

/** Base class for validators of numeric values. String values are parsed
 * as doubles; values that cannot be parsed are invalid.
 */
public abstract class NumericValidator extends Check {

    public NumericValidator() { }

    /** Check whether a single value (presented as string) of this property is valid. */
    @Override
    public boolean isValid(String value) {
        // Unparsable text makes the value invalid rather than raising an exception.
        try {
            return isValid(Double.parseDouble(value));
        }
        catch (NumberFormatException ee) {
            return false;
        }
    }

    /** Check whether a list of values (presented as string) of this property is valid. */
    @Override
    public boolean isValid(String[] values) {
        try {
            return isValid(MatrixUtil.parseDoubles(values));
        }
        catch (NumberFormatException ee) {
            return false;
        }
    }
    
    /** Check whether a list-of-lists of values (presented as string) of this property is valid. */
    @Override
    public boolean isValid(String[][] values) {
        // One unparsable entry in any row makes the whole matrix invalid.
        try {
            double[][] vals = new double[values.length][];
            for (int k = 0; k < values.length; ++k) {
                vals[k] = MatrixUtil.parseDoubles(values[k]);
            }
            return isValid(vals);
        }
        catch (NumberFormatException ee) {
            return false;
        }
    }

 }
