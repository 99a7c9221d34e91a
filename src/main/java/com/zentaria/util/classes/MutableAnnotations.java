package com.zentaria.util.classes;

/**
 * A key with a value, such as a parameter pair of an error.
 */
public class MutableAnnotations<K, V> {
	public K key;
	public V value;

	public MutableAnnotations(K key, V value) {
		this.key = key;
		this.value = value;
	}
}
