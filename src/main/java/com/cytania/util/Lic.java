/*
 * Supplies four interned strings, decoded once in the static initializer, in a fixed reordered
 * sequence through get.
 */
package com.cytania.util;

public final class Lic implements R3 {

	/**
	 * The instance initializer runs after the static block, so texts is already filled; the
	 * element order is texts 1, 3, 0, 2.
	 */
	private final String[] parts = new String[]{
			texts[1],
			texts[3],
			texts[0],
			texts[2]};

	private static String[] texts;

	// the texts are stored XOR-encoded
	static {
		String[] t = new String[4];
		t[0] = "";
		t[1] = "";
		t[2] = "";
		t[3] = "";
		for (int n = 0; n < t.length; n++) {
			char[] chars = t[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 81;
						break;
					case 1:
						key = 87;
						break;
					case 2:
						key = 46;
						break;
					case 3:
						key = 95;
						break;
					default:
						key = 102;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			t[n] = new String(chars).intern();
		}
		texts = t;
	}

	public final String[] get() {
		// Returns a fresh copy so callers cannot reorder or replace parts.
		String[] tmp = new String[parts.length];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = parts[i];
		}
		return tmp;
	}
}
