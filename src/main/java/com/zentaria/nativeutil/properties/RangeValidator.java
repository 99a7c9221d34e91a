package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

/** RangeValidator Validator which does not care about physical dimensions
 * but imposes lower and upper bounds.
 */
public class RangeValidator extends NumericValidator {

    /** Constructor
     * @param lower lower bound of allowable range
     * @param lowerExclusive false if lower bound is allowed
     * @param upper upper bound of allowable range
     * @param upperExclusive false if upper bound is allowed
     */
    public RangeValidator(double lower, boolean lowerExclusive, double upper, boolean upperExclusive) {
        // Two infinite bounds are rejected only when both are inclusive.
        if (Double.isInfinite(lower) && !lowerExclusive && Double.isInfinite(upper) && !upperExclusive)
            throw new java.lang.RuntimeException("Both lower and upper bounds cannot be infinite.");
        if (Double.isNaN(lower) || Double.isNaN(upper)) throw new java.lang.RuntimeException("Bounds cannot be NaN");
        // Equal bounds are allowed only when both are inclusive. For example, (2, false, 2, false)
        // accepts just 2.
        if ((lower > upper) || (lower == upper && (lowerExclusive || upperExclusive) ) )
            throw new java.lang.RuntimeException("Illegal bounds");
        this.lower = lower;
        this.lowerExclusive = lowerExclusive;
        this.upper = upper;
        this.upperExclusive = upperExclusive;
    }

    /** Check whether this double value is allowable.  
     * @param value value to test
     * @return true if \a value is acceptable and false otherwise
     */
    @Override
    public boolean isValid(double value) {
        boolean isValid = true;
        // NaN fails every comparison, so a NaN value is never valid.
        if (lowerExclusive) isValid &= (lower < value); else isValid &= (lower <= value);
        if (upperExclusive) isValid &= (upper > value); else isValid &= (upper >= value);
        return isValid;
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

    /** Describe the set of allowed values.
     */
     @Override
     public String[] describeValid() {

        // With an infinite lower bound, only the upper condition is shown, e.g. an exclusive upper
        // bound 5 gives "#x < " followed by 5.
        if (Double.isInfinite(lower)) {
            String s;
            s = (upperExclusive)?"<":"<=";
            return new String[] {
                "#x " + s + " " + FlStringUtil.valueOf(upper)
             };
        }
        else if (Double.isInfinite(upper)) {
            String s = (lowerExclusive)?">":">=";
            return new String[] {
                "#x " + s + " " + FlStringUtil.valueOf(lower)
            };
        }
        else {
            // Both bounds are shown with "#" first. For example, an inclusive 0 and an exclusive 1
            // give "#", 0, " <= x < ", 1.
            String middle;
            middle = (lowerExclusive)?" <":" <=";
            middle += " x ";
            middle += (upperExclusive)?"< ":"<= ";
            return new String[] {
                 "#" +
                FlStringUtil.valueOf(lower) + middle +
                 FlStringUtil.valueOf(upper)
           };
        }
    }

    /** Return the message key describing the allowed range, followed by
     * the lower and upper bounds separated by \c "#".
     */
    
    @Override
    public String tooltipValid() {
        // The tip lists both bounds but does not say whether they are exclusive.
        String tip = "Expected_a_real_number_between_X_and_Y"
                 + "#" + FlStringUtil.valueOf(lower) + "#" + FlStringUtil.valueOf(upper);
        return tip;
    }

    @Override
    public String getCheckError(double _value) {
            if (!isValid(_value))
                return this.tooltipValid();
            return null;
    }

    @Override
    public String[] getCheckError(double[] _values) {
        // The result is null when every value is valid. Otherwise it is a full-length array with
        // null at the valid positions.
        String[] checkError = null;
        for (int k = 0; k < _values.length; ++k) {
            if (!isValid(_values[k])) {
                if (checkError == null) checkError = new String[_values.length];
                checkError[k] = this.tooltipValid();
            }
        }
        return checkError;
    }
        

    private final double lower;
    private final boolean lowerExclusive;
    private final double upper;
    private final boolean upperExclusive;
}
