/*
 * Models the JPEG end-of-image marker. It is built over a read-only stream at the stream's
 * position or at a given offset. Its length is set to zero because the marker carries no payload.
 * It writes itself back as two bytes: the marker prefix, then the EOI code.
 */
package com.cytania.reader.marker;

import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class EOIMarker extends Marker {
	public static final String NAME;

	static {
		NAME = decode("");
	}

	public EOIMarker(RandomAccessRO b) throws IOException {
		super(b);
		length = 0;
	}

	public EOIMarker(RandomAccessRO b, long offset) throws IOException {
		super(b, offset);
		length = 0;
	}

	public String getName() {
		return NAME;
	}

	public void writeMarker(RandomAccess resultantFile) throws IOException {
		// EOI marker 0xFFD9
		resultantFile.write(JFIFConstants.MARKER);
		resultantFile.write(JFIFConstants.EOI);
	}

	// XOR each char with a key that repeats every 5 positions
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 44;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 59;
				break;
			case 3:
				key = 87;
				break;
			default:
				key = 74;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the canonical String instance, so equal results share one object.
		return new String(chars).intern();
	}
}
