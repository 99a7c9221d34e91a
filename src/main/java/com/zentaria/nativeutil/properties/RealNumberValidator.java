package com.zentaria.nativeutil.properties;

import com.zentaria.nativeutil.parser.ParseUtil;

/**
 * Requires that the input string can be evaluated to a real number.
 */
public class RealNumberValidator extends Check {
	@Override
	public boolean isValid(String data) {
		// Only whether the string can be evaluated is tested; no bound is applied.
		return ParseUtil.isEvaluable(data);
	}

	@Override
	public String[] describeValid() {
		return new String[]{"Expected_a_real_number"};
	}
}
