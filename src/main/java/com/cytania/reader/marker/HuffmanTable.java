package com.cytania.reader.marker;

import com.cytania.uio.RandomAccess;

import java.io.IOException;

public class HuffmanTable {
	public byte Tc;
	public byte Th;
	int bitCounts[] = new int[17]; // bitCounts[i] - how many codes of size
									// i there are

	public int HUFFVAL[] = new int[256]; // list of symbol values

	// for decoding
	public int[] VALPTR = new int[17];// list of offsets
	public int[] MINCODE = new int[17];
	public int[] MAXCODE = new int[18];
	public int tableLength;

	public HuffmanTable(byte class_index, byte tableIndex) {
		Tc = class_index;
		Th = tableIndex;
	}

	public HuffmanTable(byte class_index, byte table_index, int bitLengths[], int huffVals[]) {
		Tc = class_index;
		Th = table_index;
		System.arraycopy(bitLengths, 0, bitCounts, 0, bitCounts.length);
		System.arraycopy(huffVals, 0, HUFFVAL, 0, huffVals.length);
		tableLength = huffVals.length + bitCounts.length;
	}

	public void writeTable(RandomAccess writer) throws IOException {
		writer.write(Th & 0x0f | Tc << 4 & 0xf0);

		// index 0 is unused, counts for code sizes 1..16 are written
		for (int i = 1; i < bitCounts.length; i++) {
			writer.write(bitCounts[i]);
		}

		for (int i = 0; i < tableLength - bitCounts.length; i++) {
			writer.write(HUFFVAL[i]);
		}

	}
}
