/*
 * Passes every callback operation and its arguments to the shared OptimizationEvaluator instance
 * and returns whether it handled the call.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.util.ICallbackEvalutor;

/**
 * Evaluator for optimization callbacks
 */
public class OptimCallbackEvaluatorProxy implements ICallbackEvalutor{

	private final OptimizationEvaluator optimizer = OptimizationEvaluator.getInstance();

	@Override
	public boolean eval(String operation, Object[] args){
		return this.optimizer.evaluateOptimCallback(operation, args);
	}
}
