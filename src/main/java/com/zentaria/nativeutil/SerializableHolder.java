package com.zentaria.nativeutil;

import com.zentaria.nativejni.SerializableProxy;
import com.zentaria.util.exceptions.FlException;

/**
 * Takes a {@link NativeSerializable} instance and makes it available to native
 * code.
 * 
 * To suppress the connection between native code and this object,
 * call {@link #release()} after use.
 */
public class SerializableHolder {

	private SerializableProxy proxy;
	private NativeSerializable serializable;

	public SerializableHolder(NativeSerializable serializable)
			throws FlException {
		this.serializable = serializable;
		// The proxy exposes the native representation of the object to native code.
		this.proxy = new SerializableProxy(serializable.getNativeRep());
	}

	public SerializableProxy getProxy() {
		return proxy;
	}
	
	/**
	 * Fetches the state from the proxy and returns the original object.
	 * @throws FlException 
	 */
	public NativeSerializable getSerializable() throws FlException {
		// Pulls the native state into the held object before returning that same instance.
		proxy.getSerializable();
		return serializable;
	}

	/**
	 * Call at most once. Afterwards getProxy returns null and getSerializable fails.
	 */
	public void release() {
		this.proxy.cleanup(proxy.getCPointer());
		this.proxy = null;
		this.serializable = null;
	}

}
