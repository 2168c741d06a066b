/*
 * Wraps an int that can change after construction and exposes it through the Number conversions.
 * Equality and ordering compare it by intValue against any Number.
 */
package com.cytania.util;

/**
 * NOTE: not intended to be used with HashTable and the like
 */
public class MutableInteger extends Number {

	private int value;

	public MutableInteger(int value) {
		this.value = value;
	}

	public MutableInteger(String s) throws NumberFormatException {
		this.value = Integer.parseInt(s);
	}

	/**
	 * A non-Number argument fails the cast with ClassCastException.
	 */
	public int compareTo(Object o) {
		return compareTo((Number) o);
	}

	public int compareTo(Number anotherInteger) {
		return compare(value, anotherInteger.intValue());
	}

	private int compare(int i1, int i2) {
		// Yields only -1, 0 or 1; for example, compare(2, 9) is -1.
		return (i1 < i2 ? -1 : (i1 == i2 ? 0 : 1));
	}

	public boolean equals(Object obj) {
		// Any Number is compared by intValue, so a Double of 5.7 equals a value of 5.
		if ((obj != null) && (obj instanceof Number)) {
			return value == ((Number) obj).intValue();
		}
		return false;
	}

	public int hashCode() {
		return value;
	}

	public byte byteValue() {
		return (byte) value;
	}

	public short shortValue() {
		return (short) value;
	}

	public int intValue() {
		return value;
	}

	public long longValue() {
		return value;
	}

	public float floatValue() {
		return value;
	}

	public double doubleValue() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}

	public void setValue(byte value) {
		this.value = value;
	}

	public void setValue(short value) {
		this.value = value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	/**
	 * Wider arguments are narrowed by casts: a long keeps its low 32 bits, and setValue(3.9) or
	 * setValue(-3.9) stores 3 or -3.
	 */
	public void setValue(long value) {
		this.value = (int) value;
	}

	public void setValue(float value) {
		this.value = (int) value;
	}

	public void setValue(double value) {
		this.value = (int) value;
	}

	public Integer toInteger() {
		return new Integer(value);
	}
}
