package com.cytania.reader.j2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.ps6.PSDReader;
import com.cytania.reader.ps6.PsdBuilder;
import com.cytania.reader.ps6.PsdMetadataReader;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Dimension;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MetadataUtils2Test {

	static final byte[] ICC = ICC_Profile.getInstance(ColorSpace.CS_GRAY).getData();

	static byte[] jpeg() throws IOException {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpeg", plain);
		byte[] jpeg = plain.toByteArray();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(jpeg, 0, 2); // SOI
		out.writeShort(0xFFE2);
		out.writeShort(2 + 14 + ICC.length);
		out.writeBytes("ICC_PROFILE");
		out.write(new byte[]{0, 1, 1});
		out.write(ICC);
		out.write(jpeg, 2, jpeg.length - 2);
		return bytes.toByteArray();
	}

	/** A 1x1 grey TIFF whose Photoshop tag (34377) holds the image resource 1039, or whose tag 34675 holds the profile. */
	static byte[] tiff(int tag) throws IOException {
		byte[] irb = tag == 34377 ? PsdBuilder.irb(1039, ICC) : ICC;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x4D4D002A);
		out.writeInt(8);
		int[][] entries = {{256, 3, 1, 1 << 16}, {257, 3, 1, 1 << 16}, {258, 3, 1, 8 << 16}, {259, 3, 1, 1 << 16},
				{262, 3, 1, 1 << 16}, {273, 4, 1, 134}, {277, 3, 1, 1 << 16}, {278, 3, 1, 1 << 16}, {279, 4, 1, 1},
				{tag, 7, irb.length, 136}};
		out.writeShort(entries.length);
		for (int[] e : entries) {
			out.writeShort(e[0]);
			out.writeShort(e[1]);
			out.writeInt(e[2]);
			out.writeInt(e[3]);
		}
		out.writeInt(0);
		out.writeShort(0x8000); // the pixel, and a pad byte
		out.write(irb);
		return bytes.toByteArray();
	}

	static byte[] psd(int mode, byte[] resources, byte[]... planes) throws IOException {
		return PsdBuilder.psd(mode, 8, 2, 1, null, resources, null, false, planes);
	}

	@Test
	void findsTheIccProfile(@TempDir File dir) throws IOException {
		byte[] psd = psd(1, PsdBuilder.irb(1039, ICC), new byte[2]);
		File jpegFile = new File(dir, "icc.jpg");
		Files.write(jpegFile.toPath(), jpeg());

		assertArrayEquals(ICC, MetadataUtils2.getICCProfile(new JpegReader(jpeg())).getData());
		assertArrayEquals(ICC, MetadataUtils2.getICCProfile(new TiffReader(tiff(34377))).getData());
		assertArrayEquals(ICC, MetadataUtils2.getICCProfile(new TiffReader(tiff(34675))).getData());
		assertArrayEquals(ICC, MetadataUtils2.getICCProfile(new PsdMetadataReader(new UIOStreamBuilder(psd).create()))
				.getData());
		assertArrayEquals(ICC, MetadataUtils2.getICCProfile(psd).getData());
		assertArrayEquals(ICC, MetadataUtils2.getICCProfile(jpegFile).getData());
		assertArrayEquals(ICC, MetadataUtils2.getICCProfile(new UIOStreamBuilder(tiff(34377)).create()).getData());
		assertEquals(null, MetadataUtils2.getICCProfile(new byte[8]));
	}

	@Test
	void makesBufferedImages() throws IOException {
		PSDReader reader = new PSDReader(psd(3, null, new byte[]{10, 20}, new byte[]{30, 40}, new byte[]{50, 60}));
		BufferedImage image = MetadataUtils2.getAsBufferedImage(reader, null, Boolean.FALSE);
		assertArrayEquals(new int[]{0xff0a1e32, 0xff14283c}, image.getRGB(0, 0, 2, 1, null, 0, 2));
		BufferedImage grey = MetadataUtils2.getAsBufferedImage(reader, Integer.valueOf(ColorSpace.CS_GRAY), Boolean.TRUE);
		assertEquals(ColorSpace.TYPE_GRAY, grey.getColorModel().getColorSpace().getType());

		int[] argb = {0x80102030, 0xff405060};
		image = MetadataUtils2.getAsBufferedImage(argb, new Dimension(1, 2), Boolean.FALSE);
		assertArrayEquals(argb, image.getRGB(0, 0, 1, 2, null, 0, 1));
		image = MetadataUtils2.getAsBufferedImage(argb, new Dimension(2, 1), Boolean.TRUE);
		assertArrayEquals(new int[]{0xff102030, 0xff405060}, image.getRGB(0, 0, 2, 1, null, 0, 2));
	}

	@Test
	void readsCmyk() throws IOException {
		byte[] k = {(byte) 255, 0};
		PSDReader reader = new PSDReader(psd(4, null, new byte[]{0, (byte) 255}, k, k, k));
		BufferedImage rgb = (BufferedImage) MetadataUtils2.readCMYK(null, reader, 0);
		assertArrayEquals(new int[]{0xff00ffff, 0xff000000}, rgb.getRGB(0, 0, 2, 1, null, 0, 2));
		BufferedImage planes = (BufferedImage) MetadataUtils2.readCMYK(null, reader, 0, 0x78);
		assertArrayEquals(new int[]{0xff00ffff, 0x00ff0000}, planes.getRGB(0, 0, 2, 1, null, 0, 2));
	}
}
