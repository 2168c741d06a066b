package com.cytania.reader.ps6;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class PSDCompositeTest {

	/**
	 * Opaque black and opaque white as ARGB ints, the form getAsArray(..., true) returns.
	 */
	static final int K = 0xff000000, W = 0xffffffff;

	static int[] composite(byte[] psd) throws IOException {
		PSDReader reader = new PSDReader(psd);
		// The composite is the last image, after any layers, so its index is the image count minus
		// one.
		return (int[]) reader.getAsArray(reader.getImageCount() - 1, true);
	}

	/**
	 * Keeps only the low 8 bits of each int, so values up to 255 and 0xe9 fit a signed byte.
	 */
	static byte[] b(int... v) {
		byte[] bytes = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			bytes[i] = (byte) v[i];
		}
		return bytes;
	}

	@Test
	void decodesTheCompositeOfEachColorMode() throws IOException {
		// RGB, raw and RLE
		int[] rgb = {0xff102030, 0xff405060, 0xff708090, 0xffa0b0c0};
		byte[] r = b(0x10, 0x40, 0x70, 0xa0), g = b(0x20, 0x50, 0x80, 0xb0), bl = b(0x30, 0x60, 0x90, 0xc0);
		assertArrayEquals(rgb, composite(PsdBuilder.psd(3, 8, 2, 2, null, null, null, false, r, g, bl)));
		assertArrayEquals(rgb, composite(PsdBuilder.psd(3, 8, 2, 2, null, null, null, true, r, g, bl)));
		// bitmap: a set bit is black
		assertArrayEquals(new int[]{K, W, W, K}, composite(PsdBuilder.psd(0, 1, 2, 2, null, null, null, false, b(0x80, 0x40))));
		// grey, 8 and 16 bit (the high byte)
		int[] grey = {0xff000000, 0xff808080, 0xffc8c8c8, 0xffffffff};
		assertArrayEquals(grey, composite(PsdBuilder.psd(1, 8, 2, 2, null, null, null, false, b(0, 128, 200, 255))));
		// Only the high byte of each 16-bit sample counts, so the low bytes 0xff, 1, 2 and 255
		// must leave the result equal to the 8-bit grey.
		assertArrayEquals(grey, composite(PsdBuilder.psd(1, 16, 2, 2, null, null, null, true,
				b(0, 0xff, 128, 1, 200, 2, 255, 255))));
		// duotone, with colour data whose length is no multiple of 3, and multichannel (the first channel), as grey
		assertArrayEquals(grey, composite(PsdBuilder.psd(8, 8, 2, 2, new byte[10], null, null, false, b(0, 128, 200, 255))));
		assertArrayEquals(grey, composite(PsdBuilder.psd(7, 8, 2, 2, null, null, null, false, b(0, 128, 200, 255),
				b(1, 2, 3, 4))));
		// indexed: 256 reds, then greens, then blues
		byte[] palette = new byte[768];
		for (int i = 0; i < 4; i++) {
			palette[i] = (byte) (i * 16);
			palette[256 + i] = (byte) (i * 32);
			palette[512 + i] = (byte) (i * 64);
		}
		// Each index picks one entry from each third, e.g. index 2 gives red 32, green 64, blue
		// 128, so 0xff204080.
		assertArrayEquals(new int[]{0xff204080, 0xff000000, 0xff3060c0, 0xff102040},
				composite(PsdBuilder.psd(2, 8, 2, 2, palette, null, null, false, b(2, 0, 3, 1))));
		// CMYK, stored inverted: white, cyan, black, red
		assertArrayEquals(new int[]{W, 0xff00ffff, K, 0xffff0000}, composite(PsdBuilder.psd(4, 8, 2, 2, null, null, null,
				true, b(255, 0, 255, 255), b(255, 255, 255, 0), b(255, 255, 255, 0), b(255, 255, 0, 255))));
		// Lab: white, black, mid grey on the sRGB curve (L* 50 is 119), and b* -128 (stored 0) is blue
		int[] lab = composite(PsdBuilder.psd(9, 8, 4, 1, null, null, null, false, b(255, 0, 128, 128),
				b(128, 128, 128, 128), b(128, 128, 128, 0)));
		assertEquals(K, lab[1]);
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue((lab[0] >> shift & 0xff) >= 250, Integer.toHexString(lab[0]));
			// L* 50 must come out within 3 of 119 in each of the three colour bytes.
			assertEquals(119, lab[2] >> shift & 0xff, 3, Integer.toHexString(lab[2]));
		}
		// The blue byte must be larger than the red byte.
		assertTrue((lab[3] & 0xff) > (lab[3] >> 16 & 0xff), Integer.toHexString(lab[3]));
	}

	@Test
	void regionOfInterestGivesItsRows() throws IOException {
		PSDReader reader = new PSDReader(PsdBuilder.psd(1, 8, 2, 3, null, null, null, false, b(1, 2, 3, 4, 5, 6)));
		// Rows 1 and 2 of the 2x3 grey image, so only the samples 3 to 6 come back.
		reader.setROI(0, new Rectangle(0, 1, 2, 2));
		assertArrayEquals(new int[]{0xff030303, 0xff040404, 0xff050505, 0xff060606}, (int[]) reader.getAsArray(0, true));
	}
}
