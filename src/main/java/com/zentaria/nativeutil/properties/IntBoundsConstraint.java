package com.zentaria.nativeutil.properties;

import java.util.Arrays;

import com.zentaria.util.methods.FlStringUtil;

/**
 * Accepts ints in [lowerBound, upperBound] and also -1. Bound order is not checked, so reversed
 * bounds leave -1 as the only valid value.
 */
public class IntBoundsConstraint extends Check {

	private final int lowerBound;
	private final int upperBound;

	public IntBoundsConstraint(int lowerBound, int upperBound) {
		super();
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	@Override
	public String[] getAllowedValues() {
		return FlStringUtil.valueOf(getAllowedInts());
	}

	@Override
	public int[] getAllowedInts() {
		return Arrays.stream(new int[] { 6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 24 }).filter(v -> isValid(v)).toArray();
	}

	@Override
	public String[] getDescriptions() {
		return getAllowedValues();
	}

	@Override
	public boolean isValid(String expr) {
		try {
			// Only plain decimal integers parse. "7.0", " 7" and null throw NumberFormatException
			// and give false.
			return isValid(Integer.parseInt(expr));
		} catch (NumberFormatException e) {
		}
		return false;
	}

	/**
	 * Returns {@code true} if {@code value} is valid or {@code false} otherwise. A value is valid if its value lies in
	 * the range <code>[lowerBound..upperBound]</code> or if it is equal to the special negative value -1.
	 * 
	 * @param value a numeric value.
	 * @return {@code true} if {@code value} is compatible with this constraint or {@code false} otherwise.
	 */
	@Override
	public boolean isValid(int value) {
		if (value == -1 || (value >= lowerBound && value <= upperBound))
			return true;
		else
			return false;
	}

	@Override
	public boolean isValid(double value) {
		// Floors first, so 8.9 is checked as 8. -0.5 floors to -1, which is accepted as the
		// special value.
		return isValid((int) Math.floor(value));
	}

	@Override
	public boolean isValid(int[] values) {
		for (int value : values)
			if (!isValid(value))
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
		return new String[] { "#" + FlStringUtil.valueOf(lowerBound) + " \u2264 x \u2264 " + FlStringUtil.valueOf(upperBound) };
	}

	@Override
	public String tooltipValid() {
		return "Expected_an_integer_greater_than_or_equal_to_X#" + FlStringUtil.valueOf(lowerBound);
	}

	/**
	 * Get the error message for <code>newValue</code>.
	 * 
	 * @param newValue a value.
	 * @return the error message for the value, or {@code null} if it is valid.
	 */
	@Override
	public String getCheckError(double newValue) {
		// null means the value is valid. Otherwise the tooltip text is the error.
		return isValid(newValue) ? null : tooltipValid();
	}
}
