/*
 * Reads the color mode data section: a 4-byte length, then that many bytes split into three equal
 * planes of length / 3 bytes, read one plane after another. The planes are merged into an opaque
 * ARGB table, where entry j takes byte j of the first, second and third plane as red, green and
 * blue. For example a length of 768 gives 256 entries. The stream is left just past the section.
 */
package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * Color Mode data section of PSD/PSB File.
 */
public class ColorModeData {
	long startOffset;
	int length;

	Object[] channels;

	int[] colors;

	public ColorModeData(RandomAccessRO ras) throws IOException {
		startOffset = ras.getFilePointer();
		length = ras.readInt();

		channels = new Object[3];
		boolean firstResult = true;
		int i = 0;
		while (true) {
			if (firstResult) {
				if (i < channels.length) {
					firstResult = false;
				} else {
					break;
				}
			} else {
				// A zero length gives three empty planes and no read, so colors ends up empty too.
				channels[i] = new byte[length / 3];
				if (length > 0) {
					//read all channel data
					ras.readFully((byte[]) channels[i]);
				}
				firstResult = true;
				i++;
			}
		}

		colors = new int[length / 3];
		boolean secondResult = true;
		int j = 0;
		while (true) {
			if (secondResult) {
				if (j < colors.length) {
					secondResult = false;
				} else {
					break;
				}
			} else {
				colors[j] = 0xff000000
						| ((((byte[]) channels[0])[j] & 0xff) << 16)
						| ((((byte[]) channels[1])[j] & 0xff) << 8)
						| (((byte[]) channels[2])[j] & 0xff);
				secondResult = true;
				j++;
			}
		}
		// Skips the 4-byte length field plus the declared length, which also passes over the one
		// or two bytes left when length is not a multiple of 3.
		ras.seek(startOffset + 4 + length);
	}
}
