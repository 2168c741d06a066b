package com.cytania.reader.ps6;

import static com.cytania.reader.ps6.PSDCompositeTest.b;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytania.reader.ImageChannel;
import com.cytania.reader.ps6.obj.UnicodeLayerName;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class PSDLayerTest {

	// a 3x2 layer at left 2, top 1 with transparency, red, green, blue and a user mask
	static final int[] IDS = {-1, 0, 1, 2, -2};
	/**
	 * Planes follow the order of IDS: transparency first, then red, green and blue, then the user
	 * mask, whose 9s never reach the ARGB result.
	 */
	static final byte[][] PLANES = {b(255, 128, 0, 255, 255, 255), b(1, 2, 3, 4, 5, 6), b(7, 8, 9, 10, 11, 12),
			b(13, 14, 15, 16, 17, 18), b(9, 9, 9, 9, 9, 9)};

	static PSDReader rgb(boolean rle, int count) throws IOException {
		// Top 1, left 2, bottom 3, right 5 gives a 3x2 layer at left 2, top 1.
		byte[] layers = PsdBuilder.layerSection(new int[]{1, 2, 3, 5}, "L1", IDS, PLANES, rle, count);
		// The composite is 6x4, so each of its three raw planes needs 24 bytes.
		return new PSDReader(PsdBuilder.psd(3, 8, 6, 4, null, null, layers, rle, new byte[24], new byte[24], new byte[24]));
	}

	@Test
	void decodesEachLayerAsAnImage() throws IOException {
		PSDReader reader = rgb(false, 1);
		// One layer plus the composite.
		assertEquals(2, reader.getImageCount());
		assertEquals("L1", reader.getImageName(0));
		assertEquals(3, reader.getWidth(0));
		assertEquals(2, reader.getHeight(0));
		assertEquals(2, reader.getImageLeft(0));
		assertEquals(1, reader.getImageTop(0));
		// Alpha comes from the transparency plane, e.g. the second pixel is alpha 128, red 2,
		// green 8, blue 14, so 0x8002080e.
		int[] argb = {0xff01070d, 0x8002080e, 0x0003090f, 0xff040a10, 0xff050b11, 0xff060c12};
		assertArrayEquals(argb, (int[]) reader.getAsArray(0, true));
		// RLE channels, and a negative layer count (alpha in the merged image)
		assertArrayEquals(argb, (int[]) rgb(true, -1).getAsArray(0, true));
		// one channel shown as grey: the second, red
		assertArrayEquals(new int[]{0xff010101, 0xff020202, 0xff030303, 0xff040404, 0xff050505, 0xff060606},
				(int[]) reader.getAsArray(0, 1, true));
	}

	@Test
	void givesTheChannelsOfALayer() throws IOException {
		PSDReader reader = rgb(true, 1);
		byte[][] planes = (byte[][]) reader.getAsArray(0, false);
		// The user mask plane is left out: four planes come back, not five.
		assertArrayEquals(new byte[][]{PLANES[0], PLANES[1], PLANES[2], PLANES[3]}, planes);
		ImageChannel[] channels = reader.getChannels(0);
		assertEquals(4, channels.length);
		// The transparency channel comes first and carries the type 1L << 24.
		assertEquals(1L << 24, channels[0].type);
		assertArrayEquals(PLANES[3], channels[3].data);
	}

	@Test
	void showsTheCmykPlanesAsRgba() throws IOException {
		byte[][] planes = {b(255, 0), b(1, 2), b(3, 4), b(5, 6), b(7, 8)};
		byte[] layers = PsdBuilder.layerSection(new int[]{0, 0, 1, 2}, "c", new int[]{-1, 0, 1, 2, 3}, planes, false, 1);
		PSDReader reader = new PSDReader(PsdBuilder.psd(4, 8, 2, 1, null, null, layers, false, planes[1], planes[2],
				planes[3], planes[4]));
		int[] cmyk = {0x07010305, 0x08020406};
		// The planes are packed untouched, K in the top byte, then C, M and Y, e.g. 7, 1, 3, 5
		// gives 0x07010305; the transparency plane plays no part, and the composite (image 1)
		// gives the same ints.
		assertArrayEquals(cmyk, (int[]) reader.getAsArray(0, 0x78, true));
		assertArrayEquals(cmyk, (int[]) reader.getAsArray(1, 0x78, true));
	}

	@Test
	void givesTheHighBytesOf16BitLayerChannels() throws IOException {
		byte[] plane = b(0x11, 0x22, 0x33, 0x44);
		byte[] layers = PsdBuilder.layerSection(new int[]{0, 0, 1, 2}, "g", new int[]{0}, new byte[][]{plane}, false, 1);
		PSDReader reader = new PSDReader(PsdBuilder.psd(1, 16, 2, 1, null, null, layers, false, plane));
		// Two 16-bit samples per row keep only their high bytes, 0x11 and 0x33.
		assertArrayEquals(new byte[][]{b(0x11, 0x33)}, (byte[][]) reader.getAsArray(0, false));
		assertArrayEquals(b(0x11, 0x33), reader.getChannels(0)[0].data);
	}

	@Test
	void readsAUnicodeLayerName() throws IOException {
		// 8BIM luni, the length, the count of UTF-16 characters, then the characters; a record follows
		byte[] record = b('8', 'B', 'I', 'M', 'l', 'u', 'n', 'i', 0, 0, 0, 10, 0, 0, 0, 3, 0, 'L', 0, 0xe9, 0x4e, 0x2d,
				0, 0, 0, 7);
		RandomAccessRO ro = new UIOStreamBuilder(record).setByteOrder(19789).create();
		// The length 10 covers the 4-byte count and three 2-byte characters.
		assertEquals("L\u00e9\u4e2d", new UnicodeLayerName(ro).getUnicodeLayerName());
		// The trailing 7 shows the reader stopped exactly at the end of the name record.
		assertEquals(7, ro.readInt());
	}
}
