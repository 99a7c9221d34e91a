/*
 * Validates numbers against the closed interval [lower, upper] fixed at construction, for scalars,
 * arrays and arrays of arrays; each array form applies the scalar test element by element. The
 * error methods return null when everything passes, otherwise a result sized like the input where
 * only the failing positions hold tooltip text. The description and tooltip text change form when
 * one bound is infinite.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

/**
 * Checker for range-restricted property.
 */
public class RangeValidator2 extends NumericValidator {

	private final double lower;
	private final double upper;
	
	
	public RangeValidator2(final double a, final double b) {
		if (Double.isNaN(a) || Double.isNaN(b)) {
			throw new RuntimeException("Bounds cannot be NaN");
		}
		// Equal bounds are allowed and admit exactly one value; NaN or reversed bounds throw.
		if (a <= b) {
			lower = a;
			upper = b;
		} else {
			throw new RuntimeException("Illegal bounds");
		}
	}
	
	/**
	 * Returns true if ok.
	 */
	@Override
	public boolean isValid(final double number) {
		// NaN fails both comparisons and so is never valid; an infinite bound leaves that side
		// open.
		return lowerBound() <= number && number <= upperBound();
	}
	
	@Override
	public boolean isValid(double[] array) {
		for (double v : array) {
			if (!isValid(v)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public String[][] getCheckError(double[][] array) {
		String[][] result = null;
		for (int i = 0; i < array.length; i++) {
			if (!isValid(array[i])) {
				// The outer array is allocated only at the first failing row, so rows that pass
				// stay null.
				if (result == null) {
					result = new String[array.length][];
				}
				result[i] = getCheckError(array[i]);
			}
		}
		return result;
	}
	
	@Override
    public String[] getCheckError(double[] array) {
        String[] err = null;
        for (int i = 0; i < array.length; i++) {
            if (!isValid(array[i])) {
                // e.g. {0, 5, 20} with bounds 1..10 gives {tooltip, null, tooltip}.
                if (err == null) {
                    err = new String[array.length];
                }
                err[i] = tooltipValid();
            }
        }
        return err;
    }

	@Override
	public String getCheckError(double value) {
		if (!isValid(value)) {
			return tooltipValid();
		}
		return null;
	}
	
	@Override
	public boolean isValid(double[][] array) {
		for (double[] v : array) {
			if (!isValid(v)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public String[] describeValid() {
		if (Double.isInfinite(lowerBound())) {
			return new String[] {"#x \u2264 " + FlStringUtil.valueOf(upperBound()) + "."};
		}
		if (Double.isInfinite(upperBound())) {
			return new String[] {"#x \u2265 " + FlStringUtil.valueOf(lowerBound()) + "."};
		}
		return new String[] {"#" + FlStringUtil.valueOf(lowerBound()) + " \u2264 x \u2264 " + FlStringUtil.valueOf(upperBound()) + "."};
	}
	
	@Override
	public String tooltipValid() {
		if (Double.isInfinite(lowerBound())) {
			return "Expected_a_real_number_less_than_or_equal_to_X#" + FlStringUtil.valueOf(upperBound());
		}
		if (Double.isInfinite(upperBound())) {
			if (lowerBound() == 0.0) {
				return "Expected_a_nonnegative_real_number";
			}
			return "Expected_a_real_number_greater_than_or_equal_to_X#" + FlStringUtil.valueOf(lowerBound());
		} 
		return "Expected_a_real_number_between_X_and_Y#" + FlStringUtil.valueOf(lowerBound()) + "#" + FlStringUtil.valueOf(upperBound());
	}
	
    /**
     * Bounds are read through these accessors everywhere, so a subclass overriding them changes
     * validation and messages together.
     */
    protected double lowerBound() {
		return lower;
	}
	
	protected double upperBound() {
		return upper;
	}
	
}
