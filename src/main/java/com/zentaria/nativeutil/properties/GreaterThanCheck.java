/*
 * Tests numbers for being strictly greater than a lower bound fixed at construction, applies the
 * one-value test element by element to arrays and two-dimensional arrays, and turns failures into
 * describe and tooltip strings.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.methods.FlStringUtil;

public class GreaterThanCheck extends NumericValidator {
	private final double lowerBound;

	public GreaterThanCheck(double bound) {
		// A NaN bound would make every comparison false, so no value could ever pass.
		if (Double.isNaN(bound))
			throw new RuntimeException("Bounds cannot be NaN");
		this.lowerBound = bound;
	}

	@Override
	public boolean isValid(double value) {
		// Strict test: a value equal to the bound fails, and a NaN value fails too.
		return value > this.lowerBound;
	}

	@Override
	public boolean isValid(double[] values) {
		for (double value : values) {
			if (!(isValid(value)))
				return false;
		}
		return true;
	}

	@Override
	public boolean isValid(double[][] values) {
		for (double[] value : values) {
			if (!(isValid(value)))
				return false;
		}
		return true;
	}

	@Override
	public String[] describeValid() {
		return new String[] { "#x > " + FlStringUtil.valueOf(this.lowerBound) + "." };
	}

	@Override
	public String tooltipValid()
	{
		if (this.lowerBound == 0.0d)
			return "Expected_a_positive_real_number";
		return "Expected_a_real_number_greater_than_X#" + FlStringUtil.valueOf(this.lowerBound);
	}

	@Override
	public String getCheckError(double x)
	{
		return !(isValid(x)) ? tooltipValid() : null;
	}

	@Override
	public String[] getCheckError(double[] values)
	{
		// Stays null when all entries pass; otherwise it has one slot per entry, null where the
		// entry is valid.
		String[] res = null;
		for (int row = 0; row < values.length; ++row) {
			if (!(isValid(values[row]))) {
				if (res == null)
					res = new String[values.length];
				res[row] = tooltipValid();
			}
		}
		return res;
	}
}
