/*
 * Accepts numbers at or above a fixed minimum, checking single values, arrays and matrices element
 * by element, and gives a message key when a value fails.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

public class MinIntConstraint extends Check {

	final private int minimum;

	public MinIntConstraint(int minimum) {
		super();
		this.minimum = minimum;
	}

	public int getMinimum() {
		return minimum;
	}

	@Override
	public boolean isValid(int value) {
		if (value >= minimum)
			return true;
		else
			return false;
	}

	/**
	 * Floors before comparing, so with minimum 3 the value 2.9 fails while 3.5 passes.
	 */
	@Override
	public boolean isValid(double value) {
		if (Math.floor(value) >= minimum)
			return true;
		else
			return false;
	}

	/**
	 * An empty array passes, since no element can fail.
	 */
	@Override
	public boolean isValid(int[] values) {
		for (int value : values)
			if (!isValid(value))
				return false;
		return true;
	}
	
	@Override
	public boolean isValid(int[][] values) {
		for (int[] rowValues : values)
			if (!isValid(rowValues))
				return false;
		return true;
	}

	@Override
	public boolean isValid(double[] values) {
		for (double value : values)
			if (!isValid(value))
				return false;
		return true;
	}

	@Override
	public String[] describeValid() {
		return new String[] { "#x \u2265 " + FlStringUtil.valueOf(minimum) };
	}

	@Override
	public String tooltipValid() {
		// A minimum of zero gets its own key; any other minimum is appended after '#', so minimum
		// 5 gives a key ending in "#5".
		if (minimum == 0) {
			return "Expected_a_nonnegative_integer";
		} else {
			return "Expected_an_integer_greater_than_or_equal_to_X#" + FlStringUtil.valueOf(minimum);
		}
	}

	/**
	 * Null means valid; otherwise the tooltip key is returned.
	 */
	@Override
	public String getCheckError(double newValue) {
		return isValid(newValue) ? null : tooltipValid();
	}
}
