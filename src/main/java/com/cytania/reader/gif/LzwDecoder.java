/*
 * Decodes the LZW-compressed pixel indices of one GIF page into page.palettes, one byte per pixel,
 * row by row. Codes are taken least-significant bit first from a 32-bit buffer, which is refilled
 * a byte at a time from page.imageDataBlocks in list order. Each code is expanded backwards
 * through prefix and suffix tables into a stack. writePixels then places the pixels, storing each
 * finished row and following the interlaced row order when the descriptor asks for it. blockIndex
 * and pass start at zero and decode does not reset them.
 */
package com.cytania.reader.gif;

import java.awt.Point;

/**
 * Implements LZW decoding for GIF files
 */
class LzwDecoder {
	GIFPage page;

	int xStart, yStart;

	int width, height;

	private byte[] dataBlock = new byte[255];

	private int blockLength;

	private int bitCount;

	private int blockPos;

	private int clearCode;

	private int endCode;

	private int bitBuffer;

	private boolean endOfData = false;

	private int pass; // for interlaced pictures

	int blockIndex;

	/**
	 * @param page
	 *            {@link GIFPage} to fill
	 */
	public LzwDecoder(GIFPage page) {
		this.page = page;
	}

	/**
	 * fills {@link GIFPage#palettes}
	 */
	void decode() {
		xStart = 0;
		yStart = 0;

		int maskSize;

		width = page.descriptor.width;
		height = page.descriptor.height;
		page.palettes = new byte[height][width];

		Point pos = new Point(0, 0);

		// The palettes are allocated before this check, so an out-of-range code size leaves a page
		// of all index 0.
		if (page.lzwMinimumCodeSize < 0 || page.lzwMinimumCodeSize > 11) {
			return;
		}

		byte[] rowBuf = new byte[width];
		dataBlock = nextBlock();
		if (dataBlock == null) {
			return;
		}
		blockLength = dataBlock.length;
		bitCount = 0;
		blockPos = 0;
		endOfData = false;

		int tableSize;

		initBitBuffer();
		// Example: a minimum code size of 8 gives clear code 256 and end code 257. The first free
		// table entry is then 258, and codes start 9 bits wide.
		clearCode = 1 << page.lzwMinimumCodeSize;
		endCode = clearCode + 1;

		int previousCode = -1;
		// 4096 entries cover every 12-bit code, the widest code width this decoder grows to.
		int[] prefixTable = new int[4096];
		byte[] suffixTable = new byte[4096];
		byte[] firstCharTable = new byte[4096];
		int[] lengthTable = new int[4096];
		byte[] stack = new byte[4096];

		resetTable(prefixTable, suffixTable, firstCharTable, lengthTable);
		tableSize = (1 << page.lzwMinimumCodeSize) + 2;
		maskSize = page.lzwMinimumCodeSize + 1;
		int mask = (1 << maskSize) - 1;
		int code;

		while (true) {
			code = readCode(maskSize, mask);

			if (code == clearCode) {
				resetTable(prefixTable, suffixTable, firstCharTable,
						lengthTable);
				tableSize = (1 << page.lzwMinimumCodeSize) + 2;
				maskSize = page.lzwMinimumCodeSize + 1;
				mask = (1 << maskSize) - 1;
				code = readCode(maskSize, mask);

				if (code == endCode)
					return;
			} else {
				if (code == endCode)
					return;

				// A code equal to tableSize is still accepted. It names the entry about to be
				// built from the previous string.
				if (code > tableSize)
					return;

				// No entry is added for the very first code, because there is no previous string
				// yet. A full table stops adding entries, but codes already in it are still
				// decoded.
				if (tableSize < 4096 && previousCode >= 0) {
					// a code not yet in the table repeats the first character of the previous string
					int ch = code < tableSize ? code : previousCode;

					// The new entry is the previous string extended by one character. That
					// character is the first character of the current code's string, or of the
					// previous string when the code is not yet in the table.
					prefixTable[tableSize] = previousCode;
					suffixTable[tableSize] = firstCharTable[ch];

					firstCharTable[tableSize] = firstCharTable[previousCode];

					lengthTable[tableSize] = lengthTable[previousCode] + 1;
					tableSize++;
					// Codes widen once the table fills the current width. For example, 9-bit codes
					// become 10-bit when tableSize reaches 512. The widening stops at 12 bits,
					// because 4096 fails the second test.
					if ((tableSize == 1 << maskSize) && (tableSize < 4096)) {
						maskSize++;
						mask = (1 << maskSize) - 1;
					}
				} else if (code >= tableSize) {
					return;
				}
			}

			// The prefix chain yields characters from last to first, so the stack is filled from
			// index length-1 down to 0 and ends up in output order.
			int ch = code;
			int length = lengthTable[ch];
			for (int index = length - 1; index >= 0; index--) {
				stack[index] = suffixTable[ch];
				ch = prefixTable[ch];
			}
			writePixels(stack, length, pos, rowBuf);
			previousCode = code;
		}
	}

	/**
	 * Preloads up to four bytes into bitBuffer, with the first byte in the lowest bits. When a
	 * block runs out, k-- retries the same byte slot with the next block. Running out of blocks
	 * sets endOfData and leaves the remaining bits zero.
	 */
	private void initBitBuffer() {
		bitBuffer = 0;
		for (int k = 0; k < 4; k++) {
			if (blockPos >= blockLength) {
				dataBlock = nextBlock();
				if (dataBlock == null) {
					blockLength = 0;
					endOfData = true;
					return;
				}
				blockLength = dataBlock.length;
				blockPos = 0;
				k--;
				continue;
			}
			bitBuffer |= (dataBlock[blockPos++] & 0xff) << (8 * k);
		}
	}

	private byte[] nextBlock() {
		if (blockIndex < page.imageDataBlocks.size()) {
			return (byte[]) page.imageDataBlocks.elementAt(blockIndex++);
		} else {
			return null;
		}
	}

	/**
	 * Extracts maskSize bits starting at bit bitCount, then shifts whole consumed bytes out and
	 * appends each new byte at bits 24-31. The << 24 needs no 0xff mask, because the sign-extended
	 * upper bits of the byte are shifted out.
	 */
	private int readCode(int maskSize, int mask) {
		int code = 0;
		// After the data ends, bitCount no longer drops back below 8. Once a code would run past
		// bit 31, the end code is returned instead, which stops decode.
		if (bitCount + maskSize > 32)
			return endCode;
		code = (bitBuffer >> bitCount) & mask;
		bitCount += maskSize;
		while (bitCount >= 8 && !endOfData) {
			bitBuffer >>>= 8;
			bitCount -= 8;
			if (blockPos >= blockLength) {
				dataBlock = nextBlock();
				if (dataBlock == null) {
					blockLength = 0;
					endOfData = true;
					return code;
				}
				blockLength = dataBlock.length;
				blockPos = 0;
			}
			bitBuffer |= dataBlock[blockPos++] << 24;
		}
		return code;
	}

	private void resetTable(int[] prefixTable, byte[] suffixTable,
			byte[] firstCharTable, int[] lengthTable) {
		// Root codes map to themselves with length 1. All higher entries, including the clear and
		// end codes, get prefix -1 and length 1 until decode fills them.
		int size = 1 << page.lzwMinimumCodeSize;
		for (int i = 0; i < size; i++) {
			prefixTable[i] = -1;
			suffixTable[i] = (byte) i;
			firstCharTable[i] = (byte) i;
			lengthTable[i] = 1;
		}
		for (int i = size; i < 4096; i++) {
			prefixTable[i] = -1;
			lengthTable[i] = 1;
		}
	}

	/**
	 * xStart is 0, so pixels go into rowBuf at pos.x. A completed row is copied into
	 * palettes[pos.y], and pixels arriving after the last row or after pass 3 are dropped.
	 */
	private Point writePixels(byte[] stack, int length, Point pos, byte[] rowBuf) {
		if (pass < 0 || pass > 3)
			return pos;
		for (int index = 0; index < length; index++) {
			if (pos.y < 0 || pos.y >= height || pos.x >= width)
				return pos;
			if (pos.x >= xStart) {
				rowBuf[pos.x - xStart] = stack[index];
			}
			pos.x++;
			if (pos.x == width) {
				System.arraycopy(rowBuf, 0, page.palettes[pos.y], 0, width);
				pos.x = 0;
				// Interlaced rows advance by the current pass's step. When that passes the bottom,
				// the next pass begins at its starting row from interlacePasses, and rows stop
				// being written after pass 3.
				if (page.descriptor.isInterlaced()) {
					pos.y += GIFPage.interlaceRowSteps[pass];
					while (pos.y >= height) {
						pass++;
						if (pass > 3)
							return pos;
						pos.y = GIFPage.interlacePasses[pass];
					}
				} else {
					pos.y++;
				}
			}
		}
		return pos;
	}
}
