package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

/** LowerBoundValidator.
 * Validator requiring a lower bound with no upper bound.
 */
public class LowerBoundValidator extends NumericValidator {

    public LowerBoundValidator(double bound) {
        // A NaN bound would make every comparison false, so it is refused.
        if (Double.isNaN(bound)) throw new java.lang.RuntimeException("Bounds cannot be NaN");
        this.bound = bound;
    }

    /** Check whether this double value is allowable.  
     * @param value value to test
     * @return true if \a value is acceptable and false otherwise
     */
    @Override
    public boolean isValid(double value) {
        // A NaN value fails this comparison and is invalid.
        if (value >= bound)
            return true;
        return false;
    }
    /** Check whether this double vector is allowable.  
     * @param value value to test
     * @return true if \a value is acceptable and false otherwise
     */
    @Override
    public boolean isValid(double[] value) {
        // An empty vector is valid.
        for (double d : value)
            if (!isValid(d))
                return false;
        return true;
    }

    @Override
    public String[] describeValid() {
        return new String[] { "#x >= " + FlStringUtil.valueOf(bound) };
    }

    @Override
    public String tooltipValid() {
        // A zero bound uses a dedicated key that takes no argument.
        if (bound == 0.0)
            return "Expected_a_nonnegative_real_number";
        else
            return "Expected_a_real_number_greater_than_or_equal_to_X" + "#" + FlStringUtil.valueOf(bound);
    }

    @Override
    public String getCheckError(double _value) {
            if (!isValid(_value))
                return tooltipValid();
            return null;
    }


    @Override
    public String[] getCheckError(double[] _values) {
        // The result is null when every value is valid. Otherwise it has the input's length, with
        // null at the valid positions.
        String[] checkError = null;
        for (int k = 0; k < _values.length; ++k) {
            if (!isValid(_values[k])) {
                if (checkError == null) checkError = new String[_values.length];
                checkError[k] = tooltipValid();
            }
        }
        return checkError;
    }

    protected double bound;
}
