package com.zentaria.util.interfaces;

/**
 * A node holding named string attributes.
 */
public interface AttributeNode {
	/** @return the value of the attribute, or null if it is absent */
	String get(String attr);

	/** Sets the attribute; a null value removes it. */
	void set(String attr, String value);

	/** Removes the attribute and returns its old value. */
	String remove(String attr);
}
