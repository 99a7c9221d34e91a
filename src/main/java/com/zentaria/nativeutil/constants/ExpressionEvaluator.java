package com.zentaria.nativeutil.constants;

import com.zentaria.util.classes.ComplexValue;

//Evaluates expressions to real or complex values.
public interface ExpressionEvaluator {

	/**
	 * Real and complex forms evaluate the same expression string.
	 */
	public double evaluate(String nameStr);

	public ComplexValue evaluateComplex(String nameStr);
}
