package com.cytania.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HashBag {
	private final Hashtable map = new Hashtable();
	public static boolean enabled;

	// /////////////////////////////////////////////////////////////////////////////
	// Size
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the number of unique keys that are contained by this multi-map.
	 *
	 * @return the number of unique keys contained by this HashBag.
	 */
	public int size() {
		return map.size();
	}

	/**
	 * @return true if this HashBag does not contain any keys.
	 */
	public boolean isEmpty() {
		return map.isEmpty();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Views
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * @return a new Enumeration of keys
	 */
	public Enumeration keys() {
		return map.keys();
	}

	// /////////////////////////////////////////////////////////////////////////////
	// Access Operations
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * @param key   key to get a value for
	 * @param index index of value to be returned
	 * @return the value at a given index for <tt>key</tt> or null if there are
	 *         no such key in this HashBag
	 */
	public Object get(Object key, int index) {
		Vector vector = (Vector) map.get(key);
		if (vector != null) {
			return vector.elementAt(index);
		}
		return null;
	}

	/**
	 * Adds <tt>value</tt> at the end of a list of values for <tt>key</tt>.
	 * <p/>
	 * If there are no list of values for <tt>key</tt>, new <tt>Vector</tt> gets created and added for <tt>key</tt>.
	 *
	 * @param key   key to put a value for
	 * @param value value to add
	 */
	public void put(Object key, Object value) {
		Vector vector = (Vector) map.get(key);
		if (vector == null) {
			vector = new Vector(1);
			map.put(key, vector);
		}
		vector.addElement(value);
	}

	/**
	 * Removes all values for <tt>key</tt>.
	 *
	 * @param key key to remove values for
	 * @return array of removed values or a zero length array if there are no such key
	 */
	public Object[] remove(Object key) {
		Vector vector = (Vector) map.remove(key);
		if (vector == null) {
			return new Object[0];
		}
		Object[] result = new Object[vector.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = vector.elementAt(i);
		}
		return result;
	}

	/**
	 * Removes value for <tt>key</tt> at <tt>index</tt>.
	 *
	 * @param key   key to remove values for
	 * @param index index of value to remove
	 * @return removed value or <tt>null</tt> if there are no such key
	 */
	public Object remove(Object key, int index) {
		Vector vector = (Vector) map.get(key);
		if (vector != null) {
			Object o = vector.elementAt(index);
			vector.removeElementAt(index);
			if (vector.size() == 0) {
				map.remove(key);
			}
			return o;
		}
		return null;
	}

	public boolean remove(Object key, Object value) {
		Vector vector = (Vector) map.get(key);
		if (vector == null) {
			return false;
		}
		try {
			return vector.removeElement(value);
		} finally {
			if (vector.size() == 0) {
				map.remove(key);
			}
		}
	}

	public int getCount(Object key) {
		Vector vector = (Vector) map.get(key);
		if (vector != null) {
			return vector.size();
		}
		return 0;
	}

	/**
	 * @param value value to check for
	 * @return <code>true</code> if at least one key is mapped to <tt>value</tt>.
	 */
	public boolean contains(Object value) {
		for (Enumeration e1 = map.keys(); e1.hasMoreElements(); ) {
			Object key = e1.nextElement();
			Vector vector = (Vector) map.get(key);
			if (vector.contains(value)) {
				return true;
			}
		}
		return false;
	}
}
