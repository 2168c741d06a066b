/*
 * Parses an international text chunk. Both constructors hand the chunk bytes to parseFields, which
 * walks them as a zero-terminated keyword, compression flag and method bytes, then zero-terminated
 * language tag and translated keyword. It takes the rest as UTF-8 text, inflated through ZipUtils
 * when the flag is 1. findByte finds each terminator, and the stream constructor calls fillData
 * first so data is set.
 */
package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * iTXt International textual data
 */
public class iTXtchunk extends AbstractChunk implements PNGTextChunk {
	public static final String NAME = decode("");
	public static final int MAX_KEYWORD_LENGTH = 79;

	/**
	 * Keyword
	 */
	String keyword;
	/**
	 * compression text? true : false
	 */
	boolean compressed;
	/**
	 * compression method
	 */
	int compressionMethod;
	/**
	 * language tag
	 */
	String languageTag;
	/**
	 * translated keyword
	 */
	String translatedKeyword;

	/**
	 * Offset of the text within data; it is set only for uncompressed text and otherwise stays 0.
	 */
	int textStart;
	/**
	 * text string
	 */
	String text;

	public iTXtchunk(int type, byte[] bytes, long off) throws IOException {
		super(type, bytes, off);
		parseFields();
	}

	public iTXtchunk(final int type, final RandomAccessRO rnd, final long off, final int length) throws IOException {
		super(type, rnd, off, length);
		fillData();
		parseFields();
	}

	/**
	 * Undoes the XOR scrambling of a string constant.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 46;
					break;
				case 2:
					mask = 40;
					break;
				case 3:
					mask = 31;
					break;
				default:
					mask = 29;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	private void parseFields() throws IOException {
		int off = 0;
		int len = 0;

		// With no zero byte, findByte returns -1, and the String constructor gets a negative
		// length and throws IndexOutOfBoundsException.
		int p = findByte((byte) 0, data, off);
		keyword = new String(data, off, p - off, StandardCharsets.ISO_8859_1);

		// Only a flag byte of exactly 1 counts as compressed; for keyword "Title", the terminator
		// is at 5, the flag at 6 and the method at 7, so the language tag starts at 8.
		compressed = data[p + 1] == 1;
		compressionMethod = data[p + 2];

		off = p + 3;
		p = findByte((byte) 0, data, off);
		// No charset is passed here, so the platform default decodes the tag.
		languageTag = new String(data, off, p - off);

		off = p + 1;
		p = findByte((byte) 0, data, off);
		translatedKeyword = new String(data, off, p - off, StandardCharsets.UTF_8);

		off = p + 1;
		// The text has no terminator and runs to the end of data.
		if (compressed) {
			len = data.length - off;
			text = new String(ZipUtils.decompress(data,off, len), StandardCharsets.UTF_8);
		} else {
		    textStart = off;
			len = data.length - off;
			text = new String(data, off, len, StandardCharsets.UTF_8);
		}
	}

	/**
	 * Returns the index of the first occurrence of b at or after i, or -1 if there is none.
	 */
	private static int findByte(byte b, byte[] data, int i) {
        // Linear scan from i; a start at or past the end returns -1 at once.
        for (int j = i;; j++) {
		    if (j >= data.length) {
		        return -1;
		    }
		    if (data[j] == b) {
		        return j;
		    }
		}
	}

	public String getKeyword() {
		return keyword;
	}

	public String getLanguageTag() {
		return languageTag;
	}

	public String getTranslatedKeyword() {
		return translatedKeyword;
	}

	public String getText() {
		return text;
	}
}
