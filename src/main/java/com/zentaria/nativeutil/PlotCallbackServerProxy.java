/*
 * Passes every callback operation and its arguments to the shared PlotCallbackDispatcher instance
 * and returns whether it handled the call.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.util.ICallbackEvalutor;

/**
 * relays plot callbacks 
 */
public class PlotCallbackServerProxy implements ICallbackEvalutor{

	private final PlotCallbackDispatcher plotServer = PlotCallbackDispatcher.getInstance();

	@Override
	public boolean eval(String operation, Object[] args){
		return this.plotServer.dispatchPlotCallback(operation, args);
	}
}
