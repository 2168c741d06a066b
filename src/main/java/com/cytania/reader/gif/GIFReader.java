/*
 * Reads a GIF stream into a list of pages. The constructor skips the six-byte signature, reads the
 * screen descriptor and any global colour table, then builds GIFPage objects one after another
 * until it reaches the trailer or a page without an image descriptor. Each page gets the global
 * table unless it brings its own. Producers for whole images or single channels are built from
 * those pages, with an optional region of interest per image held in rois.
 */
package com.cytania.reader.gif;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.awt.Rectangle;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class GIFReader extends AbstractImageReader {

	/**
	 * GIF signature for version 87a
	 */
	public static final byte[] GIF_SIGNATURE_87A = {0x47, 0x49, 0x46, 0x38, 0x37, 0x61};
	/**
	 * GIF signature for version 89a
	 */
	public static final byte[] GIF_SIGNATURE_89A = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61};

	public static final int IMAGE_SEPARATOR = 0x2c;

	/**
	 * vector with GIFPage objects
	 */
	Vector pages = new Vector();
	/**
	 * Colortable for all images that don't have their own local colortable
	 */
	ColorTable globalColorTable;

	/**
	 * One entry per page, sized once the page count is known; entries stay null until setROI is
	 * called.
	 */
	Rectangle[] rois;

	// byte order 18761 is 0x4949 ("II", little endian)
	public GIFReader(File in) throws IOException {
		this(new UIOStreamBuilder(in).setByteOrder(
				18761).create());
	}

	public GIFReader(byte[] in) throws IOException {
		this(new UIOStreamBuilder(in).setByteOrder(
				18761).create());
	}

	public GIFReader(byte[] in, int offset, int length) throws IOException {
		this(new UIOStreamBuilder(in).setStart(offset).setLength(length)
				.setByteOrder(18761).create());
	}

	public GIFReader(RandomAccessRO in) throws IOException {
		this(in, 0);
	}

	public GIFReader(RandomAccessRO in, long offset) throws IOException {
		this.ro = in;
		// set seek position to offset
		in.seek(offset);
		// read signature
		byte[] signature = new byte[6];
		// The signature is read only to move past it; the constructor does not compare it, and
		// canRead is where the signature is checked.
		in.readFully(signature);
		// read screen descriptor
		ScreenDescriptor sd = new ScreenDescriptor(in, in.getFilePointer());
		// if screen descriptor contains global color table: read it
		if (sd.hasGlobalColorTable()) {
			this.globalColorTable = new ColorTable(in, in.getFilePointer(),
					sd.getColorMapSize());
		}
		GIFPage page;
		while (true) {
			{
				page = readPage(in.getFilePointer());
				// A page with no descriptor ended on a trailer after its extensions, so it is
				// dropped and reading stops.
				if (page == null || page.descriptor == null) {
					break;
				}
				this.pages.addElement(page);
			}
		}

		rois = new Rectangle[getImageCount()];
	}

	/**
	 * True when head holds at least six bytes matching the 87a signature, or else the 89a one;
	 * null or shorter input gives false.
	 */
	public static boolean canRead(byte[] head) {
		boolean is87a = true;
		boolean is89a = true;
		if (head != null && head.length >= GIF_SIGNATURE_87A.length) {
			for (int i = 0; i < 6; i++) {
				is87a = is87a && (head[i] == GIF_SIGNATURE_87A[i]);
			}
			if (is87a) {
				return true;
			}
			for (int i = 0; i < 6; i++) {
				if (head[i] != GIF_SIGNATURE_89A[i]) {
					return false;
				}
			}
			return is89a;
		}
		return false;
	}

	private GIFPage readPage(long offset) throws IOException {
		RandomAccessRO source = this.ro;
		source.seek(offset);

		// Peeks one byte: 0x3b is the trailer, so there are no more pages; otherwise GIFPage seeks
		// back to offset and reads that byte again.
		int nextBlock = source.read();
		if (nextBlock == 0x3b)
			return null;

		return new GIFPage(source, offset, globalColorTable);
	}

	public int getImageCount() {
		return pages.size();
	}

	public int getWidth(int page) {
		return ((GIFPage) pages.elementAt(page)).descriptor.width;
	}

	public int getHeight(int page) {
		return ((GIFPage) pages.elementAt(page)).descriptor.height;
	}

	public int getChannelCount(int page) {
		// Four channels when the first graphic control extension sets a transparent colour, which
		// adds alpha to RGB.
		return (((GIFPage) pages.elementAt(page)).useTransparentColor() ? 4 : 3);
	}

	public void setROI(int nr, Rectangle roi) {
		this.rois[nr] = roi;
	}

	public Rectangle getROI(int nr) {
		return rois[nr];
	}

	public ImageProducer getProducer(int image) {
		GIFPage pi = (GIFPage) pages.elementAt(image);
		ImageProducerAdapter ip = new PageImageProducer(pi, getListener(image));
		ip.setROI(rois[image]);
		return ip;
	}

	public ImageProducer getProducer(int image, int channel) {
		GIFPage pi = (GIFPage) pages.elementAt(image);
		ImageProducerAdapter ip = new PageImageProducer(pi, channel,
				getListener(image));
		ip.setROI(rois[image]);
		return ip;
	}

	public GIFPage getPage(int page) {
		return (GIFPage) pages.elementAt(page);
	}

	public long getAvailableChannels(int page) {
		// channel bit flags
		long mask = 0;
		// The four-channel mask is the three-channel mask plus one more flag, set only when the
		// page uses a transparent colour.
		switch (getChannelCount(page)) {
		case 4:
			mask |= 1L | 1L << 1 | 1L << 2 | 0x20000L | 0x1000000L;
			break;
		case 3:
			mask |= 1L | 1L << 1 | 1L << 2 | 0x20000L;
			break;
		default:
			throw new IllegalArgumentException();
		}
		return mask;
	}

	public long getOriginalChannels(int imageNr) {
		return 0x20000L;
	}
}
