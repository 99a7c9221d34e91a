/*
 * Serves view factor data to native code as C pointers, keyed by a colon-separated string.
 * GetViewFactor returns an object stored by the registered ViewFactorProvider. When the provider
 * has none, it returns a fresh ViewFactorData and caches it under the key for native code to fill.
 * ProvideViewFactor removes that entry and, if it is found, stores it with the provider.
 * CreateViewFactor caches an empty object without consulting the provider.
 */
package com.zentaria.nativeutil;

import com.zentaria.nativejni.util.ICallbackEvalutor;
import com.zentaria.nativejni.xmesh.ViewFactorData;
import com.zentaria.util.methods.FlStringUtil;

import java.util.HashMap;

/**
 * Implementation of the callback-interface to retrieve and provide view factor information. 
 **/
public class ViewFactorProxy implements ICallbackEvalutor{
	
	private final HashMap<String, ViewFactorData> viewFactorCache;
	/**
	 * Shared by all instances and set through registerLookup.
	 */
	static ViewFactorProvider lookup;
	
	public ViewFactorProxy(){
		super();
		this.viewFactorCache = new HashMap<>();
	}

	@Override
	public boolean eval(String name, Object[] args){
		switch(name){
		case "GetViewFactor":
			String key = (String)args[0];
			// Keys have the form geomTag:viewFactorTag:radiationDefName, and the first two parts
			// must parse as longs; for example "12:3:rad1" gives tags 12 and 3 and the name rad1.
			String[] tokens = FlStringUtil.splitIntoTokens(key, ":");
			long geomTag = Long.parseLong(tokens[0]);
			long viewFactorTag = Long.parseLong(tokens[1]);
		    String radiationDefName = tokens[2];
            NativeSerializable viewFactors = lookup.getViewFactors(geomTag, radiationDefName, viewFactorTag);
            if(viewFactors != null){
            	args[1] = viewFactors.getNativeRep().getCPointer();         	
            } else {
            	ViewFactorData viewFactorData = new ViewFactorData();
            	args[1] = viewFactorData.getCPointer();
            	viewFactorCache.put(key, viewFactorData);
            }
			break;
			
		case "ProvideViewFactor":
			key = (String)args[0];
            tokens = FlStringUtil.splitIntoTokens(key, ":");
			geomTag = Long.parseLong(tokens[0]);
			viewFactorTag = Long.parseLong(tokens[1]);
		    radiationDefName = tokens[2];
            ViewFactorData viewFactorData = viewFactorCache.remove(key);
            if (viewFactorData != null) {
                lookup.setViewFactors(geomTag, radiationDefName, viewFactorTag, viewFactorData);
            }
			break;
		
		case "CreateViewFactor":
			key = (String)args[0];
			viewFactorData = new ViewFactorData();
 	        args[1] = viewFactorData.getCPointer();
			viewFactorCache.put(key, viewFactorData);
            break;
			
		default:
			return false;
		}
		return true;
	}
	
	public static void registerLookup(ViewFactorProvider viewFactorLookup) {
		ViewFactorProxy.lookup = viewFactorLookup;
	}

}
