package com.cytania.reader.ppm;

/**
 * Holds one byte and the index of the next bit to fetch
 * (used by PPMTokenizer.readBit).
 */
class BitBuffer {
	int currentByte;
	int bitIndex = -1;
}
