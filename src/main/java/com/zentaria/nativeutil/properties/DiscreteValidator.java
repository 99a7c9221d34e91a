package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

/** Discrete Validator, examining a set of allowable double values.
 */
public class DiscreteValidator extends Check {
    /** Constructor
     * @param lowerBound values equal to or above this bound are acceptable
     * @param allowedValues set of allowed values
     * @param descriptions descriptions for each value
     */
    public DiscreteValidator(double lowerBound, double[] allowedValues, String[] descriptions) {
        if (Double.isNaN(lowerBound)) throw new java.lang.RuntimeException("Bounds cannot be NaN");
        // Allowed values and descriptions are paired by index, so their lengths must match.
        if (allowedValues.length != descriptions.length)
            throw new java.lang.RuntimeException("Wrong number of numbers or descriptions");
        this.lowerBound = lowerBound;
        this.allowedValues = allowedValues;
        // The descriptions are copied here and again in getDescriptions, so callers never hold the
        // stored array.
        this.descriptions = descriptions.clone();
    }
    
    /** Implement a boolean check whether this double value is allowable.
     * @param value value to test
     * @return true if \a value is acceptable and false otherwise
     */
   @Override
   public boolean isValid(double value) {
        // Only the lower bound is checked; the allowed values play no part. NaN is accepted.
        if (Double.isNaN(value) || value >= lowerBound)
            return true;
        return false;
    }
    
    /** Implement a description of range of acceptable values as a string.
     * @return string suitable for contextual tip
     */
   @Override
   public String[] describeValid() {
        return new String[] { "#x >= " + FlStringUtil.valueOf(lowerBound) };
    }

   @Override
   public String[] getAllowedValues() {
       String[] ret = new String[this.allowedValues.length];
       int i=0;
       for(Double d : this.allowedValues)
           ret[i++] = FlStringUtil.valueOf(d);
       return ret;
   }

   @Override
   public String[] getDescriptions() {
       return this.descriptions.clone();
   }

    
    /**
     * The strict comparison lets the earlier entry win ties. For example, allowed {1, 4} and v =
     * 2.5 give 1. With no allowed values, or with NaN input, v itself is returned formatted.
     */
    public String nearestAllowedValue(double v) {
        double diff = Double.POSITIVE_INFINITY;
        String value = FlStringUtil.valueOf(v);
        for(Double d : this.allowedValues) {
            if (Math.abs(d-v) < diff) 
            {diff = Math.abs(d-v); value = FlStringUtil.valueOf(d);}
        }
        return value;
    }
    private final double lowerBound;
    private final double[] allowedValues;
    private final String[] descriptions;
}
