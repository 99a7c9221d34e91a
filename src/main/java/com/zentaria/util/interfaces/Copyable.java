package com.zentaria.util.interfaces;

/**
 * An object that makes copies of itself.
 */
public interface Copyable<T> {
	T clone();
}
