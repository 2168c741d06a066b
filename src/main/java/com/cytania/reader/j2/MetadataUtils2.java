package com.cytania.reader.j2;

import com.cytania.reader.ImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.reader.ps6.PSDutils;
import com.cytania.reader.ps6.PsdMetadataReader;
import com.cytania.reader.tiff.IFDEntry;
import com.cytania.reader.tiff.IFDEntryMeta;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Utility class which contains some metadata handling routines: extracting ICC
 * Profile and making BufferedImage from raw data.
 */
public class MetadataUtils2 extends Mu3 {

	public static BufferedImage getAsBufferedImage(ImageReader reader,
			Integer colorSpaceType, Boolean returnAsPlain) {
		return createBufferedImage(
				colorSpaceType, reader, returnAsPlain);
	}

	public static BufferedImage getAsBufferedImage(int[] data, Dimension size,
			Boolean returnAsPlain) {
		return createBufferedImageFromData(
				size, data, returnAsPlain);
	}

	public static Image readCMYK(Object ois, ImageReader reader, int subImage,
			int tag) throws IOException {
		return readCMYKImageWithTag(reader,
				subImage, tag, ois);
	}

	public static Image readCMYK(Object ois, ImageReader reader, int subImage)
			throws IOException {
		return readCMYKImage(reader,
				subImage, ois);
	}

	public static ICC_Profile getICCProfile(PsdMetadataReader reader) {
		ImageResourceBlock[] res = PSDutils.getIRBs(reader,
				new int[] { 0x40F });
		if (res.length > 0) {
			return ICC_Profile.getInstance(res[0].getData());
		}
		return null;
	}

	public static ICC_Profile getICCProfile(JpegReader reader) {
		byte[][] profile = reader.getJpegMetadataReader().getICCProfile();
		if (profile.length > 0) {
			return ICC_Profile.getInstance(profile[0]);
		}
		return null;
	}

	public static ICC_Profile getICCProfile(TiffReader reader) {
		return getICCProfile(reader, 0);
	}

	public static ICC_Profile getICCProfile(TiffReader reader, int index) {
		ImageResourceBlock[] res = PSDutils.getIRBs(reader.getIFD(index)
				.getIRBs(), new int[] { 0x40F });
		if (res.length > 0) {
			return ICC_Profile.getInstance(res[0].getData());
		}
		// else the profile of the TIFF tag 34675
		IFDEntry entry = reader.getIFD(index).getEntry(IFDEntryMeta.ICC_PROFILE);
		try {
			return entry == null ? null : ICC_Profile.getInstance(entry.getRawValue());
		} catch (IOException e) {
			return null;
		}
	}

	public static ICC_Profile getICCProfile(byte[] data) throws IOException {
		return getICCProfile(RandomAccessFactory.create(data));
	}

	public static ICC_Profile getICCProfile(File file) throws IOException {
		return getICCProfile(RandomAccessFactory.create(file));
	}

	public static ICC_Profile getICCProfile(RandomAccessRO reader)
			throws IOException {
		return readICCProfile(reader);
	}

}
