/*
 * Adapts the native evaluator to ExpressionEvaluator. The native side is built once from the
 * variable map. Each failure it reports as FlNativeException is rethrown wrapped in
 * CsParserException, so callers handle only the parser exception type.
 */
package com.zentaria.nativeutil.constants;

import com.zentaria.nativejni.FlNativeException;
import com.zentaria.nativejni.constants.NativeEvaluator;
import com.zentaria.util.classes.ComplexValue;
import com.zentaria.util.exceptions.CsParserException;

import java.util.Map;

public class NativeExpressionEvaluator implements ExpressionEvaluator {
	
	private final NativeEvaluator nativeEvaluator;
	
	public NativeExpressionEvaluator(Map<String, String> vars) {
		this.nativeEvaluator = new NativeEvaluator(vars);
	}

	@Override
	public double evaluate(String nameStr) {
            try {
                return this.nativeEvaluator.eval(nameStr);
            } catch(FlNativeException e) {
                // Wrapping keeps the native exception as the cause while matching the unchecked
                // type the interface's callers expect.
                throw new CsParserException(e);
            }
	}

	@Override
	public ComplexValue evaluateComplex(String nameStr) {
            try {
                return this.nativeEvaluator.evalComplex(nameStr);
            } catch(FlNativeException e) {
                throw new CsParserException(e);
            }
	}
	
}
