/*
 * Holds a long value together with named bit ranges over it. addField turns each range into a
 * precomputed mask, and getFieldValue masks the stored value, then shifts it down to the range's
 * start.
 */
package com.cytania.util;

import java.util.Hashtable;

public class BitField {
	final static int[] masks = new int[64];

	static {
		for (int i = 0; i < masks.length; i++) {
			masks[i] = (1 << i);
		}
	}

	long bits;
	protected Hashtable fields = new Hashtable();

	public BitField(long value) {
		bits = value;
	}

	public long getValue() {
		return bits;
	}

	public void setValue(long value) {
		bits = value;
	}

	public void addField(int start, int length, String name) {
		fields.put(name, new BitHelper(start, length, name));
	}

	public void removeField(String name) {
		fields.remove(name);
	}

	public int getFieldValue(String name) {
		return getFieldValue(name, bits);
	}

	protected int getFieldValue(String name, long value) {
		BitHelper helper = (BitHelper) fields.get(name);
		// An unregistered name leaves helper null and throws NullPointerException. For example,
		// start 4 and length 3 give mask 0x70, so bits 0xF5 yield 0x70 >> 4 = 7.
		return (int) ((value & helper.mask) >> helper.start);
	}

	public static class BitHelper {

		int start;
		int length;
		long mask;
		protected String name;

		public BitHelper(int start, int length, String name) {
			this.start = start;
			this.length = length;
			this.name = name;
			for (int j = 0; j < length; j++) {
				mask |= masks[start + j];
			}
		}

		protected int getStart() {
			return start;
		}

		protected int getLength() {
			return length;
		}
	}
}
