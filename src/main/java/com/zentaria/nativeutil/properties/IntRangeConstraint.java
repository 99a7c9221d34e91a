package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

/**
 * Provides a constraint on int values to lie in a given range.
 * 
 */
public class IntRangeConstraint extends Check {

	private final int lowerBound;
	private final int upperBound;

	/**
	 * Creates a new constraint on integers to lie within a given range.
	 * 
	 * @param lowerBound the lower bound.
	 * @param upperBound the upper bound.
	 */
	public IntRangeConstraint(int lowerBound, int upperBound) {
		// Equal bounds are allowed and admit exactly one value. Reversed bounds fail at
		// construction.
		if (lowerBound > upperBound)
			throw new RuntimeException("Illegal bounds");
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;
	}

	/**
	 * @return the lowerBound
	 */
	public int getLowerBound() {
		return lowerBound;
	}

	/**
	 * @return the upperBound
	 */
	public int getUpperBound() {
		return upperBound;
	}

	@Override
	public boolean isValid(int value) {
		if (getLowerBound() <= value && value <= getUpperBound())
			return true;
		else
			return false;
	}

	@Override
	public boolean isValid(int[] values) {
		// An empty array is valid.
		for (int value : values) {
			if (!isValid(value))
				return false;
		}
		return true;
	}
	
	@Override
	public boolean isValid(int[][] values) {
		for (int[] rowValues : values) {
			if (!isValid(rowValues))
				return false;
		}
		return true;
	}

	@Override
	public boolean isValid(double value) {
		// The double is compared directly, so 2.5 passes for bounds [1, 3]. NaN fails both
		// comparisons and is invalid.
		if (getLowerBound() <= value && value <= getUpperBound())
			return true;
		else
			return false;
	}

	@Override
	public String[] describeValid() {
		return new String[] { "#" + FlStringUtil.valueOf(getLowerBound()) + " \u2264 x \u2264 " + FlStringUtil.valueOf(getUpperBound()) };
	}

}
