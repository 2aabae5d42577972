package com.utils.map;

import java.util.Iterator;

/**
 * A {@link java.util.LinkedHashMap} that also gives its first and last keys.
 * Built access-ordered (accessOrder true), the first key is the least recently
 * used entry and the last key the most recently used one.
 */
public class LinkedHashMap<K, V> extends java.util.LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	public LinkedHashMap(int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}

	/**
	 * Returns the first key in iteration order, or null when the map is empty.
	 */
	public K firstKey() {
		Iterator<K> it = keySet().iterator();
		return it.hasNext() ? it.next() : null;
	}

	/**
	 * Returns the last key in iteration order, or null when the map is empty.
	 */
	public K lastKey() {
		K last = null;
		for (K key : keySet())
			last = key;
		return last;
	}
}
