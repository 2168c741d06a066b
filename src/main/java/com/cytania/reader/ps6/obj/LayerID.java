/*
 * Reads a fixed 16-byte record in order: a 4-byte signature, a 4-byte key, an int length and an
 * int id, each exposed through a getter.
 */
package com.cytania.reader.ps6.obj;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class LayerID {

	public final static String KEY;

	static{
		char[] s = "".toCharArray();
		for (int i = 0; i < s.length; ++i) {
			switch (i % 5) {
			case 0:
				s[i] ^= 26;
				break;
			case 1:
				s[i] ^= 61;
				break;
			case 2:
				s[i] ^= 73;
				break;
			case 3:
				s[i] ^= 41;
				break;
			default:
				s[i] ^= 84;
				break;
			}
		}

		KEY = new String(s).intern();
	}

	RandomAccessRO source;
	String signature;
	String key;
	int length;
	int id;

	public LayerID(RandomAccessRO source) throws IOException {

		this.source = source;

		// One 4-byte buffer serves both reads, because each String is built from it before the
		// next readFully overwrites it.
		byte[] key = new byte[4];

		source.readFully(key);
		signature = new String(key);

		source.readFully(key);
		this.key = new String(key);

		length = source.readInt();
		id = source.readInt();
	}

	public String getSignature() {
		return signature;
	}

	public String getKey() {
		return key;
	}

	public int getLength() {
		return length;
	}

	public int getId() {

		return id;
	}

}
