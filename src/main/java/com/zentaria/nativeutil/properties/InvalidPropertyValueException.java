package com.zentaria.nativeutil.properties;

import com.zentaria.util.exceptions.FlException;

/**
 * this is thrown when a property gets an invalid value set
 */
public class InvalidPropertyValueException extends FlException {

	/**
	 * the simplest constructor
	 *
	 * @param msg the detailed message
	 */
	public InvalidPropertyValueException(String msg) {
		super(msg);
	}

	/**
	 * constructor that also registers this exception with the given property
	 */
	public InvalidPropertyValueException(String msg, Property prop) {
		// The message is set before the exception registers itself on prop, so a null prop makes
		// construction throw NullPointerException.
		this(msg);
		prop.addPropertyParameter(this);
	}

	/**
	 * constructor with nested {@link FlException}
	 */
	public InvalidPropertyValueException(FlException cause) {
		super(cause);
	}

    protected InvalidPropertyValueException(String[][][][] constructorParams, Throwable throwable) {
        super(constructorParams, throwable);
    }
}
