package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.util.Vector;

public class GIFPage {
	static final int[] interlaceRowSteps = new int[] {8, 8, 4, 2};

	RandomAccessRO source;

	/**
	 * offset of this page
	 */
	long offset;

	/**
	 * LZW minimum code size, the byte right after the image descriptor and local color table
	 */
	int lzwMinimumCodeSize;

	/**
	 * Image descriptor
	 */
	ImageDescriptor descriptor;

	/**
	 * Extensions for this page
	 */
	Vector extensions = new Vector();

	/**
	 * image data blocks
	 */
	Vector imageDataBlocks = new Vector();

	/**
	 * colortable for this page
	 */
	ColorTable colorTable;

	/**
	 * IndexColorModel for this page
	 */
	ColorModel colorModel;

	ColorModel[] colorModels;

	byte[][] palettes;

	private static String errorPrefix = new String(
			"".toCharArray()).intern();

	/**
	 * Interlace passes
	 */
	static final int[] interlacePasses = new int[5];
	static {
		interlacePasses[1] = 4;
		interlacePasses[2] = 2;
		interlacePasses[3] = 1;
		interlacePasses[4] = -1;
	}

	/**
	 * constructor
	 * 
	 * @param source
	 *            page source
	 * @param offset
	 *            offset of this page in the image
	 * @param colorTable
	 *            color table found in screen descriptor
	 * @throws IOException
	 */
	public GIFPage(RandomAccessRO source, long offset, ColorTable colorTable)
			throws IOException {
		this.source = source;
		this.offset = offset;
		this.colorTable = colorTable;

		readBlocks();

		colorModels = new ColorModel[useTransparentColor() ? 4 : 3];
	}

	/**
	 * create ColorModel for this page or return cached one
	 * 
	 * @return ColorModel for this page
	 */
	ColorModel getColorModel() {
		if (colorModel == null)
			colorModel = createColorModel();
		return colorModel;
	}

	/**
	 * create grayscale ColorModel from one channel of the color table or
	 * return cached one
	 * 
	 * @param channel
	 *            channel index
	 * @return ColorModel for this page
	 */
	ColorModel getColorModelForIndex(int channel) {
		if (colorModels[channel] == null) {
			colorModels[channel] = createColorModel(channel);
		}
		return colorModels[channel];
	}

	private void readBlocks() throws IOException {
		source.seek(offset);
		boolean first = true;
		long blockOffset;
		int nextBlock;
		while (true) {
			{
				blockOffset = source.getFilePointer();
				nextBlock = source.read();
				if (first)
					first = false;
				if (nextBlock != 33)
					break;
				GIFExtensionBlock eb = ExtensionFactory.createExtension(source,
						blockOffset);
				if (eb == null) {
					continue;
				}
				extensions.addElement(eb);
			}
		}
		// next is a single Image Descriptor
		if (nextBlock == GIFReader.IMAGE_SEPARATOR) {
			descriptor = new ImageDescriptor(source, blockOffset);
			if (descriptor.useLocalColorMap()) {
				// if local color table exists: read it
				this.colorTable = new ColorTable(source,
						source.getFilePointer(), descriptor.getColorMapSize());
			}
			lzwMinimumCodeSize = source.read();
			readImageData(source);
			return;
		}

		// next block must be Trailer
		if (nextBlock != 59) {
			throw new IOException(errorPrefix + nextBlock);
		}
	}

	public int getExtensionBlockCount() {
		return extensions.size();
	}

	public int getExtensionBlockCount(int blockType) {
		int hits = 0;
		for (int i = 0; i < extensions.size(); i++) {
			if (blockType == ((GIFExtensionBlock) extensions.elementAt(i))
					.getExtensionType())
				hits++;
		}
		return hits;
	}

	public GIFExtensionBlock getExtensionBlock(int number) {
		return (GIFExtensionBlock) extensions.elementAt(number);
	}

	public GIFExtensionBlock getExtensionBlock(int blockType, int hit) {
		int hits = 0;
		for (int i = 0; i < extensions.size(); i++) {
			GIFExtensionBlock block = (GIFExtensionBlock) extensions
					.elementAt(i);
			if ((blockType == block.getExtensionType()) && hits++ == hit)
				return block;
		}
		// no matching block found
		return null;
	}

	/**
	 * read image data into buffer
	 * 
	 * @throws IOException
	 */
	private void readImageData(RandomAccessRO source) throws IOException {
		while (true) {
			{
				int nextBlockLength = source.read();
				if (nextBlockLength <= 0)
					break;

				byte[] b = new byte[nextBlockLength];
				source.readFully(b);
				imageDataBlocks.addElement(b);
			}
		}
	}

	protected ColorModel createColorModel() {
		int gcecount = getExtensionBlockCount(GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION);
		// init
		ColorModel colorModel;
		int bps = Integer.numberOfTrailingZeros(colorTable.colorCount);
		byte r[] = colorTable.getChannel(0);
		byte g[] = colorTable.getChannel(1);
		byte b[] = colorTable.getChannel(2);

		if (gcecount != 0) {
			GraphicColorExtension gce = (GraphicColorExtension) getExtensionBlock(GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION, 0);
			if (gce.useTransparentColor()) {
				byte alpha[] = new byte[r.length];
				for (int j = 0; j < alpha.length; j++) {
					alpha[j] = (byte) 255;
				}
				alpha[Math.min(gce.getTransparentColorIndex(), r.length - 1)] = 0;
				colorModel = new IndexColorModel(bps, r.length, r, g, b,
						alpha);
				return colorModel;
			}
		}
		colorModel = new IndexColorModel(bps, r.length, r, g, b);
		return colorModel;
	}

	protected ColorModel createColorModel(int channel) {
		int bps = Integer.numberOfTrailingZeros(colorTable.colorCount);
		byte b_w[] = colorTable.getChannel(Math.min(channel, 2));
		if (channel == 3) {
			((IndexColorModel) getColorModel()).getAlphas(b_w);
		}
		return new IndexColorModel(bps, b_w.length, b_w, b_w, b_w);
	}

	/**
	 * @return true if a GraphicColorExtension exists and if the flag
	 *         "transparentColor" is set in this extension
	 */
	public boolean useTransparentColor() {
		if (getExtensionBlockCount(GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION) != 0) {
			return ((GraphicColorExtension) getExtensionBlock(GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION, 0))
					.useTransparentColor();
		}
		return false;
	}
}
