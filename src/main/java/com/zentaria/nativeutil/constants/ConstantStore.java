/*
 * Stores named raw parameter values and evaluates expressions against them. The constructor fills
 * the name-to-value map and hands that same map to a NativeExpressionEvaluator. The evaluate
 * methods delegate to that evaluator, and the other methods read the map.
 */
package com.zentaria.nativeutil.constants;

import com.zentaria.util.classes.ComplexValue;
import com.zentaria.util.methods.FlStringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConstantStore implements Iterable<String> {

        public static final String UNKNOWN_VARIABLE_NAME = "Unknown_variable_name";

        private final Map<String, String> parameterData = new HashMap<String, String>();

        /**
         * Arguments alternate name, value, name, value. An odd count makes the read of
         * parameterPairs[i+1] run past the end and throw. A repeated name keeps its last value.
         */
        public ConstantStore(String... parameterPairs) {
		for (int i=0; i<parameterPairs.length; i+=2) {
			this.parameterData.put(parameterPairs[i], parameterPairs[i+1]);
		}
		// The evaluator is built from the finished map, so it has to be created after the loop.
		this.evaluator = new NativeExpressionEvaluator(this.parameterData);
	}

	private final ExpressionEvaluator evaluator;

	public double evaluate(String str) {
		return evaluator.evaluate(str);
	}

	public ComplexValue evaluateComplex(String str) {
		return evaluator.evaluateComplex(str);
	}

        @Override
        public Iterator<String> iterator() {
            // Iterates parameter names only, in HashMap order, which is unspecified.
            return parameterData.keySet().iterator();
        }

        public String getRaw(String str) {
            return parameterData.get(str);
        }

	public boolean isNumberVar(String varName) {
            // Consults the list from FlStringUtil, not this store's own parameters.
            return FlStringUtil.getNumberVars().contains(varName);
	}
    
}
