package com.cytania.reader.ppm;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Reads characters, integers and bits from PNM data.
 */
class PPMTokenizer {

	/**
	 * Reads one char. If it starts a comment, the comment is skipped and the
	 * line end char is returned.
	 */
	static char readCharSkippingComment(RandomAccessRO ras) throws
			IOException {
		char ch = (char) ras.read();
		boolean inComment = ch == '#';

		while (inComment) {
			ch = (char) ras.read();
			if (ch == '\n' || ch == '\r' || ch == (char) -1) {
				inComment = false;
			}
		}

		return ch;
	}

	/**
	 * Parse ASCII string to integer value. Integer values are separated by
	 * whitespaces, new line or commented out lines.
	 *
	 * @param ras RandomAccess
	 * @return integer value
	 * @throws IOException
	 */
	static int readInt(RandomAccessRO ras) throws IOException {
		char ch = readNonWhitespace(ras);
		if (ch < '0' || ch > '9') {
			throw new IOException(errorPrefix + ch);
		}
		int pixelInt = 0;
		while (ch >= '0' && ch <= '9') {
			pixelInt = pixelInt * 10 + ch - '0';
			ch = readCharSkippingComment(ras);
		}
		return pixelInt;
	}

	/**
	 * Reads an ASCII sample and scales it from 0..maxValue to 0..255.
	 */
	static int readSample(RandomAccessRO ras, int maxValue) throws IOException {
		return (readInt(ras) * 0xff + (maxValue >> 1)) / maxValue;
	}

	static char readNonWhitespace(RandomAccessRO ras) throws IOException {
		while (true) {
			char ch = readCharSkippingComment(ras);

			if ((ch == ' ') || (ch == '\t') || (ch == '\n') || (ch == '\r')) {
				continue;
			}

			return ch;
		}
	}

	static boolean readBit(BitBuffer buffer, RandomAccessRO ras) throws IOException {
		if (buffer.bitIndex == -1) {
			buffer.currentByte = ras.read();
			buffer.bitIndex = 7;
		}
		return ((buffer.currentByte >> buffer.bitIndex--) & 1) != 0;
	}

	private static String errorPrefix;
	static {
		String v = "";

		char[] encrypted = v.toCharArray();
		int n = encrypted.length;
		for (int i = 0; i < n; i++) {
			char c = encrypted[i];
			int k;
			switch (i % 5) {
				case 0: k = 105; break;
				case 1: k = 122; break;
				case 2: k = 118; break;
				case 3: k = 81; break;
				default: k = 28; break;
			}
			c = (char) (c ^ k);
			encrypted[i] = c;
		}
		String value = new String(encrypted);
		errorPrefix = value.intern();
	}
}
