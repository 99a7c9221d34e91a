/*
 * Accepts a number only when it is at most a fixed upper bound, and uses that bound in its
 * descriptions, tooltips and check errors.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

public class UpperBoundValidator extends com.zentaria.nativeutil.properties.NumericValidator
{
	private final double upperBound;

	public UpperBoundValidator(double upperBound)
	{
		// Every comparison with NaN is false, so a NaN bound would reject every value.
		if (Double.isNaN(upperBound))
		{
			throw new RuntimeException("Bounds cannot be NaN");
		}
		
		this.upperBound = upperBound;
	}

	@Override
	public boolean isValid(double val)
	{
		// The bound is inclusive: with a bound of 5, the value 5 passes and 5.1 fails. A NaN value
		// always fails.
		return val <= upperBound;
	}

	@Override
	public String[] describeValid()
	{
		return new String[] { "#x <= " + FlStringUtil.valueOf(upperBound) };
	}

	@Override
	public String tooltipValid()
	{
		return "Expected_a_real_number_less_than_or_equal_to_X#" + FlStringUtil.valueOf(upperBound);
	}

	@Override
	public String getCheckError(double val)
	{
		// Null means the value passes.
		return !isValid(val) ? tooltipValid() : null;
	}
}
