package com.cytania.reader.j2;

import com.cytania.reader.ImageReader;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.ps6.IRBConstants;
import com.cytania.reader.ps6.ImageResourceBlock;
import com.cytania.reader.ps6.PSDReader;
import com.cytania.reader.ps6.PSDutils;
import com.cytania.reader.ps6.PsdMetadataReader;
import com.cytania.reader.tiff.IFDEntry;
import com.cytania.reader.tiff.IFDEntryMeta;
import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessFactory;
import com.cytania.uio.RandomAccessRO;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;

/**
 * Utility class which contains some metadata handling routines: extracting ICC
 * Profile and making BufferedImage from raw data.
 */
public class MetadataUtils2 {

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
				new int[] { IRBConstants.ICC_PROFILE });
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
				.getIRBs(), new int[] { IRBConstants.ICC_PROFILE });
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

	/**
	 * Decodes image 0 of the reader.
	 *
	 * @param colorSpaceType one of the <code>ColorSpace.CS_*</code> constants the image is converted to, or
	 *                       <code>null</code> for the reader's sRGB
	 * @param returnAsPlain  <code>TRUE</code> to drop the alpha channel
	 */
	static BufferedImage createBufferedImage(Integer colorSpaceType, ImageReader reader, Boolean returnAsPlain) {
		BufferedImage image = grab(reader.getProducer(0), returnAsPlain);
		if (image == null || colorSpaceType == null) {
			return image;
		}
		boolean alpha = image.getColorModel().hasAlpha();
		ComponentColorModel model = new ComponentColorModel(ColorSpace.getInstance(colorSpaceType.intValue()),
				alpha, false, alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
		BufferedImage converted = new BufferedImage(model,
				model.createCompatibleWritableRaster(image.getWidth(), image.getHeight()), false, null);
		return new ColorConvertOp(null).filter(image, converted);
	}

	/**
	 * Makes an image of the given size from ARGB pixels.
	 *
	 * @param returnAsPlain <code>TRUE</code> for an RGB image without alpha
	 */
	static BufferedImage createBufferedImageFromData(Dimension size, int[] data, Boolean returnAsPlain) {
		BufferedImage image = new BufferedImage(size.width, size.height,
				Boolean.TRUE.equals(returnAsPlain) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, size.width, size.height, data, 0, size.width);
		return image;
	}

	/**
	 * Reads a CMYK image through the reader's producer for the given channel selection, e.g. 0x78 for the C, M, Y
	 * and K planes of a PSD shown as R, G, B and A.
	 *
	 * @param ois the input the reader reads; the reader alone is used
	 */
	static Image readCMYKImageWithTag(ImageReader reader, int subImage, int tag, Object ois) throws IOException {
		return grab(reader.getProducer(subImage, tag), null);
	}

	/**
	 * Reads a CMYK image converted to RGB by the reader.
	 *
	 * @param ois the input the reader reads; the reader alone is used
	 */
	static Image readCMYKImage(ImageReader reader, int subImage, Object ois) throws IOException {
		return grab(reader.getProducer(subImage), null);
	}

	/**
	 * Reads the ICC profile of a JPEG, TIFF or PSD source.
	 *
	 * @return the profile, or <code>null</code> if the source has none or is of another format
	 */
	static ICC_Profile readICCProfile(RandomAccessRO ro) throws IOException {
		byte[] magic = new byte[4];
		ro.seek(0);
		ro.readFully(magic);
		ro.seek(0);
		if (JpegReader.canRead(magic)) {
			return MetadataUtils2.getICCProfile(new JpegReader(ro));
		} else if (TiffReader.canRead(magic)) {
			return MetadataUtils2.getICCProfile(new TiffReader(ro));
		} else if (PSDReader.canRead(magic)) {
			return MetadataUtils2.getICCProfile(new PsdMetadataReader(ro));
		}
		return null;
	}

	private static BufferedImage grab(ImageProducer producer, Boolean returnAsPlain) {
		if (producer == null) {
			return null;
		}
		PixelGrabber grabber = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, true);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			return null;
		}
		if ((grabber.getStatus() & ImageObserver.ALLBITS) == 0) {
			return null;
		}
		return createBufferedImageFromData(new Dimension(grabber.getWidth(), grabber.getHeight()),
				(int[]) grabber.getPixels(), returnAsPlain);
	}
}
