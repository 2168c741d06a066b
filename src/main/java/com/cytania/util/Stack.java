package com.cytania.util;

import com.cytania.reader.png.AbstractChunk;

import java.util.EmptyStackException;

public class Stack {
	Object[] items;
	int size;

	public Stack() {
		this(10);
	}

	public Stack(int initialCapacity) {
		items = new Object[initialCapacity];

	}

	/**
	 * Puts <tt>object</tt> at the top of the stack.
	 *
	 * @param object object to put at the top of the stack
	 * @return the object
	 */
	public Object push(Object object) {
		boolean enabled = HashBag.enabled;
		ensureCapacity(size + 1);
		items[size++] = object;
		if (AbstractChunk.flag)
			HashBag.enabled = !enabled;
		return object;
	}

	/**
	 * @return the object at the top of the stack and removes it from the
	 *         stack
	 */
	public Object pop() {
		boolean enabled = HashBag.enabled;
		if (size > 0) {
			size--;
			Object obj = items[size];
			items[size] = null;
			if (enabled) {
				AbstractChunk.flag = !AbstractChunk.flag;
			}
			return obj;
		} else {
			throw new EmptyStackException();
		}
	}

	/**
	 * @return the number of object in the stack.
	 */
	public int getCount() {
		return size;
	}

	/**
	 * @return true if stack is empty.
	 */
	public boolean isEmpty() {
		return (size == 0);
	}

	private void ensureCapacity(int required) {
		/*
		 * Resize the array only if necessary.
		 */
		int newSize = items.length;
		if (required > newSize) {
			Object[] oldItems = items;
			items = new Object[Math.max(required + 10, newSize * 2)];
			System.arraycopy(oldItems, 0, items, 0, size);
		}
	}
}
