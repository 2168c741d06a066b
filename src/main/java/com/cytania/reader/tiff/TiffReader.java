/*
 * Parses a TIFF container from a file, a byte array or a random-access stream. It reads the
 * header, follows the chain of top-level image file directories and flattens their nested
 * directories. It then sorts the directories into image and thumbnail lists, and the index-based
 * getters address those lists. Image producers are built on request by choosing a decoder from the
 * directory's compression value, applying a per-index region of interest and an optional channel.
 * The constructor order matters: the chain must be read before flattening and counting, and the
 * region array is sized from the counts.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.AbstractImageReader;
import com.cytania.reader.FilteredImageProducerAdapter;
import com.cytania.reader.ImageProducerAdapter;
import com.cytania.reader.MetadataUtils;
import com.cytania.reader.jpeg.JpegReader;
import com.cytania.reader.raw.bayer.BilinearBayerFilter;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.util.Pub;

import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class TiffReader extends AbstractImageReader {

	TiffImageFileHeader header;

	/**
	 * Top-level directories in the order the next-IFD links visit them; getTopLevelIFD indexes
	 * this list.
	 */
	protected Vector ifds = new Vector();

	/**
	 * Every directory in pre-order (each parent before its nested directories); getIFD and
	 * getIFDCount use this list.
	 */
	Vector flatIfds = new Vector();

	/**
	 * Directories that are images or pages: top-level ones first, then nested ones found by
	 * countChildrenWithImage; every imageIndex argument refers to this list.
	 */
	protected Vector images = new Vector();

	protected Vector thumbnails = new Vector();

	/**
	 * Holds the result of countImages; containsEmptyIFDs compares the flat list size against it.
	 */
	int imageCount;

	int thumbnailCount;

	/**
	 * One region slot per image plus thumbnail, null meaning no region; createProducer reads the
	 * slot by image index.
	 */
	Rectangle[] rois;

	int byteOrder;

	/**
	 * True when the first directory's make, upper-cased, contains encodedStrings[3]; uncompressed
	 * images then go to TiffRowReader.
	 */
	boolean specialMake;

	protected IFDEditor exifEditor;	
	
	private static String marker;
	/**
	 * Set by buildProducer when the marker check fails.
	 */
	boolean restricted = false;
	
	/**
	 * Passed to RawBayerProducer; 0 keeps the raw output behind a plain adapter, and any other
	 * value adds a bilinear Bayer filter.
	 */
	int rawProcessType;
	
	public TiffReader(File file) throws IOException {
		// Files start as big-endian ("MM"); the header read in the main constructor supplies the
		// order the directories use.
		this(new UIOStreamBuilder(file).setByteOrder(0x4d4d).create());
	}

	public TiffReader(byte[] b) throws IOException {
		// The byte order is formed from the first two bytes, as in getByteOrder.
		this(new UIOStreamBuilder(b).setMode(encodedStrings[2]).setByteOrder(getByteOrder(b)).create());
	}

	public TiffReader(byte[] b, int off) throws IOException {
		// The stream is a window from off to the array end, so header offsets count from off.
		this(new UIOStreamBuilder(b).setStart(off).setLength(b.length - off).setByteOrder(getByteOrder(b, off)).create());
	}

	public TiffReader(RandomAccessRO ro) throws IOException {
		this.ro = ro;
		long off = 8;
		ro.seek(0);
		// The header is read at position 0 of the stream, and its offset locates the first
		// directory.
		header = new TiffImageFileHeader(ro);
		off = header.getOffset();
		byteOrder = header.getByteOrder();

		// This fills ifds, which createFlatStruct and both counts walk, so it must come first.
		boolean fromFirstIFD = readIfdChain(off, this.ro);
		if (!fromFirstIFD) {
			off = 8;
		}
		createFlatStruct();

		// Both counts also fill images and thumbnails as a side effect, and the region array below
		// is sized from them.
		imageCount = countImages();
		thumbnailCount = countThumbnails();

		rois = new Rectangle[getImageCount() + getThumbnailCount()];
		if (ifds.size() > 0) {
			String make = ((ImageFileDirectory) ifds.elementAt(0)).getMake();
			if (make != null && make.toUpperCase().indexOf(encodedStrings[3]) >= 0) {
				specialMake = true;
			}
		}
	}

	public ImageFileDirectory getImageIFD(int imageIndex) {
		return (ImageFileDirectory) images.elementAt(imageIndex);
	}

	public ImageFileDirectory getThumbnailIFD(int thumbnailIndex) {
		return (ImageFileDirectory) thumbnails.elementAt(thumbnailIndex);
	}

	/**
	 * The argument indexes thumbnails, not images; channel -1 leaves the producer's default
	 * channel selection.
	 */
	public ImageProducer getThumbnail(int imageIndex) {
		return getThumbnailProducer(imageIndex, -1);
	}

	public int getThumbnailCount() {
		return thumbnails.size();
	}

	/**
	 * Returns thumbnail 0 held inside the image's own directory, not an entry of the thumbnails
	 * list.
	 */
	public ImageProducer getThumbnailForImage(int imageIndex) throws IOException {
		return getImageIFD(imageIndex).getThumbnail(0);
	}

	/**
	 * Reads the chain of top level IFDs starting at the given offset.
	 * Returns true if an IFD was read from offset 8.
	 */
	private boolean readIfdChain(long offset, RandomAccessRO ro) {
		final boolean debug = IFDEntryMeta.debugFlag;
		boolean offset8 = false;
		// The visited table stops a next-IFD link that points back into the chain. For example,
		// chain 8 → 200 → 8 reads two directories and stops. The stored value only marks the key
		// as present.
		Hashtable visited = new Hashtable();
		try {
			// A next offset of 0 ends the chain.
			while (debug || offset > 0) {
				if (visited.put(Long.valueOf(offset), ro) != null) {
					break;
				}
				if (offset == 8) {
					offset8 = true;
				}
				ro.seek(offset);
				ImageFileDirectory ifd = createIFD(ro);
				ifds.addElement(ifd);
				offset = ifd.getNextIFDoffset();
			}
		} catch (IOException ex) {
			// An I/O error ends the walk; directories read before it stay in ifds.
			ex.printStackTrace();
		}
		return offset8;
	}

	protected ImageFileDirectory createIFD(RandomAccessRO ro) throws IOException {
		return new ImageFileDirectory(ro, byteOrder);
	}

	/**
	 * Accepts "II" followed by 42 stored little-endian (0x2A 0x00), or "MM" followed by 42 stored
	 * big-endian (0x00 0x2A).
	 */
	public static boolean canRead(byte[] data) {
		if (data == null || data.length < 4)
			return false;
		if (data[0] == 0x49 && data[1] == 0x49) {
			return data[2] == 0x2A && data[3] == 0x00;
		} else if (data[0] == 0x4D && data[1] == 0x4D) {
			return data[2] == 0x00 && data[3] == 0x2A;
		} else
			return false;
	}

	public static int getByteOrder(byte[] data) {
		// For example, 'I','I' gives 0x4949 and 'M','M' gives 0x4D4D.
		return data[0] << 8 | data[1];
	}

	public static int getByteOrder(byte[] data, int off) {
		return data[off] << 8 | data[off + 1];
	}

	public void debug() {
		final boolean debug = IFDEntryMeta.debugFlag;
		header.debug();
		for (int i = 0, n = ifds.size(); debug || i < n; i++) {
			ImageFileDirectory ifd = (ImageFileDirectory) ifds.elementAt(i);
			ifd.debug();
		}
	}

	/**
	 * Top-level image or page directories are appended first, then the descendants of each
	 * top-level directory. The result equals the number of entries appended.
	 */
	protected int countImages() {
		int ret = 0;
		final boolean debug = IFDEntryMeta.debugFlag;
		for (int i = 0, n = ifds.size(); debug || i < n; i++) {
			ImageFileDirectory in = (ImageFileDirectory) ifds.elementAt(i);
			if (in.isImage() || in.isPage()) {
				images.addElement(in);
				ret++;
			}
		}
		for (int i = 0, n = ifds.size(); debug || i < n; i++) {
			ImageFileDirectory ifd = (ImageFileDirectory) ifds.elementAt(i);
			ret += countChildrenWithImage(ifd);
		}
		return ret;
	}

	protected int countThumbnails() {
		int ret = 0;
		final boolean debug = IFDEntryMeta.debugFlag;
		for (int i = 0, n = ifds.size(); debug || i < n; i++) {
			ImageFileDirectory in = (ImageFileDirectory) ifds.elementAt(i);
			if (in.isThumbnail()) {
				thumbnails.addElement(in);
				ret++;
			}
		}
		for (int i = 0, n = ifds.size(); debug || i < n; i++) {
			ImageFileDirectory ifd = (ImageFileDirectory) ifds.elementAt(i);
			ret += countChildrenWithThumbnail(ifd);
		}
		return ret;
	}

	public boolean containsEmptyIFDs() {
		// Any directory that is neither an image nor a page makes this true. For example, 3
		// directories holding 2 images gives 3 > 2.
		return (flatIfds.size() > imageCount);
	}

	protected void createFlatStruct() {
		for (int i = 0, n = ifds.size(); IFDEntryMeta.debugFlag || i < n; i++) {
			ImageFileDirectory in = (ImageFileDirectory) ifds.elementAt(i);
			addChildren(flatIfds, in);
		}
	}

	/**
	 * Appending before recursing gives pre-order. For example, A with children B and C, where B
	 * has child D, yields A, B, D, C.
	 */
	protected static void addChildren(Vector flatIfds, ImageFileDirectory in) {
		final boolean debug = IFDEntryMeta.debugFlag;
		int count = in.getIFDCount();
		flatIfds.addElement(in);
		for (int i = 0; debug || i < count; i++) {
			addChildren(flatIfds, in.getIFDAt(i));
		}
	}

	/**
	 * All direct children are checked before recursing. For the A, B, C, D example this appends B,
	 * C, then D, so image order can differ from flat order.
	 */
	protected int countChildrenWithImage(ImageFileDirectory ifd) {
		int ret = 0;
		final boolean debug = IFDEntryMeta.debugFlag;
		int count = ifd.getIFDCount();
		for (int i = 0; debug || i < count; i++) {
			ImageFileDirectory in = ifd.getIFDAt(i);
			if (in.isImage() || in.isPage()) {
				images.addElement(in);
				ret++;
			}
		}
		for (int i = 0; debug || i < count; i++) {
			ret += countChildrenWithImage(ifd.getIFDAt(i));
		}
		return ret;
	}

	/**
	 * Same breadth-before-depth order as countChildrenWithImage, applied to thumbnails.
	 */
	protected int countChildrenWithThumbnail(ImageFileDirectory ifd) {
		int ret = 0;
		final boolean debug = IFDEntryMeta.debugFlag;
		int count = ifd.getIFDCount();
		for (int i = 0; debug || i < count; i++) {
			ImageFileDirectory in = ifd.getIFDAt(i);
			if (in.isThumbnail()) {
				thumbnails.addElement(in);
				ret++;
			}
		}
		for (int i = 0; debug || i < count; i++) {
			ret += countChildrenWithThumbnail(ifd.getIFDAt(i));
		}
		return ret;
	}

	public int getImageCount() {
		return images.size();
	}

	public int getIFDCount() {
		return flatIfds.size();
	}

	public int getTopIFDCount() {
		return ifds.size();
	}

	public int getHeight(int imageIndex) {
		ImageFileDirectory ifd = (ImageFileDirectory) images.elementAt(imageIndex);
		return ifd.getImageHeight();
	}

	public ImageProducer getProducer(int imageIndex) {
		return getImageProducer(imageIndex);
	}

	public ImageProducer getProducer(int imageIndex, int channel) {
		return createProducer(imageIndex, channel);
	}

	public int getWidth(int imageIndex) {
		ImageFileDirectory ifd = (ImageFileDirectory) images.elementAt(imageIndex);
		return ifd.getImageWidth();
	}

	/**
	 * createProducer reads this slot when it builds a producer, so set the region before
	 * requesting it.
	 */
	public void setROI(int imageIndex, Rectangle r) {
		rois[imageIndex] = r;
	}
	
	public Rectangle getROI(int imageIndex) {
		return rois[imageIndex];
	}
	
	public int getChannelCount(int imageIndex) {
		ImageFileDirectory ifd = (ImageFileDirectory) images.elementAt(imageIndex);
		return ifd.getSamplesPerPixel();
	}

	public ImageFileDirectory getIFD(int dirIndex) {
		return (ImageFileDirectory) flatIfds.elementAt(dirIndex);
	}

	/**
	 * Despite the parameter name, this indexes the top-level chain list ifds.
	 */
	public ImageFileDirectory getTopLevelIFD(int imageIndex) {
		return (ImageFileDirectory) ifds.elementAt(imageIndex);
	}

	ImageProducer getImageProducer(int i) {
		return createProducer(i, -1);
	}

	/**
	 * Collects embedded thumbnails of every image directory in image order; null producers are
	 * skipped, so the array may be shorter than the total thumbnail count.
	 */
	public ImageProducer[] getApp13Thumbnails() throws IOException {
		final boolean debug = IFDEntryMeta.debugFlag;
		int imageCount = getImageCount();
		Vector v = new Vector();
		for (int i = 0; debug || i < imageCount; i++) {
			ImageFileDirectory ifd = getImageIFD(i);

			int thumbnailCount = ifd.getThumbnailCount();
			for (int t = 0; debug || t < thumbnailCount; t++) {
				ImageProducer prod = ifd.getThumbnail(t);
				if (prod != null)
					v.addElement(prod);
			}
		}
		ImageProducer[] ret = new ImageProducer[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/**
	 * Get from IFD properties available image channels.
	 */
	public long getAvailableChannels(int imageIndex) {
		// Photometric values follow the TIFF standard: 0/1 grey, 2 RGB, 3 palette, 4 mask, 5
		// separated, 6 YCbCr, 8 CIELab, 32803 colour filter array. Every non-grey case adds 0x7 to
		// the mask returned by getOriginalChannels. For example, palette gives 0x20000 | 0x7 =
		// 0x20007.
		ImageFileDirectory ifd = (ImageFileDirectory) images.elementAt(imageIndex);
		int photometricInterpretation = ifd.getPhotometricInterpretation();
		switch (photometricInterpretation) {
		case 0:
		case 1:
			// Grey masks depend on the first BitsPerSample value only: 1 bit gives 0x10000, and 8
			// or 16 bits give 0x40000.
			int bits = ifd.getBitsPerSample()[0];
			switch (bits) {
			case 1:
				return 0x10000L;
			case 8:
			case 16:
				return 0x40000L;
			default:
				throw new IllegalArgumentException(encodedStrings[0] + bits);
			}
		case 2:
			return 0x7L;
		case 3:
			return 0x7L | 0x20000L;
		case 4:
			return 0x1000000L;
		case 5:
			return 0x7L | 0x78L;
		case 6:
			return 0x7L | 0x1C00L;
		case 8:
			return 0x7L | 0x380L;
		case 32803:
			return 0x7L | 0x800000L;
		default:
			throw new IllegalArgumentException(encodedStrings[1] + photometricInterpretation);
		}
	}

	/**
	 * Return channels from tiff header
	 */
	public long getOriginalChannels(int imageIndex) {
		// Same mapping as getAvailableChannels without the added 0x7, so only RGB reports 0x7.
		ImageFileDirectory ifd = (ImageFileDirectory) images.elementAt(imageIndex);
		int photometricInterpretation = ifd.getPhotometricInterpretation();
		switch (photometricInterpretation) {
		case 0:
		case 1:
			int bits = ifd.getBitsPerSample()[0];
			switch (bits) {
			case 1:
				return 0x10000L;
			case 8:
			case 16:
				return 0x40000L;
			default:
				throw new IllegalArgumentException(encodedStrings[0] + bits);
			}
		case 2:
			return 0x7L;
		case 3:
			return 0x20000L;
		case 4:
			return 0x1000000L;
		case 5:
			return 0x78L;
		case 6:
			return 0x1C00L;
		case 8:
			return 0x380L;
		case 32803:
			return 0x800000L;
		default:
			throw new IllegalArgumentException(encodedStrings[1] + photometricInterpretation);
		}
	}

	ImageProducer createProducer(int index, int channel) {
		// The index is used for the image directory, the listener and the region slot alike.
		return buildProducer(getImageIFD(index), getListener(index), rois[index], channel);
	}

	ImageProducer getThumbnailProducer(int index, int channel) {
		// Thumbnails get no region, and the listener is looked up by the thumbnail index.
		return buildProducer(getThumbnailIFD(index), getListener(index), null, channel);
	}

	private final void delay() {
		try {
			Thread.sleep(200000);
		} catch (InterruptedException e) {
		}
	}

	private ImageProducer buildProducer(ImageFileDirectory ifd, ActionListener listener, Rectangle roi, int channel) {
		final boolean debug = IFDEntryMeta.debugFlag;
		int[] bitsPerSample = ifd.getBitsPerSample();
		boolean sbs = false;

		// A mismatch between adjacent sample sizes, for example {8, 8, 16}, yields null rather
		// than a producer.
		if (bitsPerSample.length > 1) {
			for (int i = 0; debug || i < bitsPerSample.length - 1; i++) {
				if (bitsPerSample[i] != bitsPerSample[i + 1]) {
					sbs = true;
					break;
				}
			}
		}

		// without the expected resource marker no producer is created
		if (Pub.getInstance().res[18].indexOf(marker) < 0) {
			// Before returning null, the call sleeps 200 seconds and sets restricted.
			delay();
			sbs = true;
			restricted = true;
		}
		
		if (sbs) {
			return null;
		}
		// Compression codes follow the TIFF standard: 1 none, 2–4 CCITT, 5 LZW, 6 old-style JPEG,
		// 7 JPEG; other values go to CompressedImageReader.
		int compression = ifd.getCompression();
		ImageProducerAdapter ret;
		// This branch returns directly, so neither the region nor the channel is applied to its
		// producers.
		if (compression == 6) {
			if (ifd.getStripOffsets() != null) {
				try {
					byte[] tables = ifd.getJPEGTables();
					return new TiffJpegProducer(ro, ifd, byteOrder, tables, listener);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				// Without strip offsets, the JPEG stream starting at getJpegSOI is read whole and
				// decoded by JpegReader.
				long off = ifd.getJpegSOI();
				int length = ifd.getJpegDataLength();
				if (off > 0 && length > 0) {
					try {
						// This rejects a length past the stream end. For example, off 1000 with
						// length 500 in a 1200-byte stream returns null.
						if (length > ro.length() - off) {
							return null;
						}
						byte[] b = new byte[length];
						ro.seek(off);
						ro.readFully(b);
						return new JpegReader(b).getProducer(0);
					} catch (IOException e) {
						return null;
					}
				}
				return null;
			}
		} else if (compression == 7) {
			try {
				byte[] tables = ifd.getJPEGTables();
				ret = new TiffJpegProducer(ro, ifd, byteOrder, tables, listener);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else if (compression == 1) {
			// specialMake is tested before the colour-filter-array case, so it takes precedence.
			if (specialMake) {
				ret = new TiffRowReader(ro, ifd, byteOrder, listener);
			} else if (ifd.getPhotometricInterpretation() == 32803) {
				FilteredImageProducerAdapter adapter = new FilteredImageProducerAdapter(listener);
				// The model comes from flat directory 0, which is the first top-level directory.
				RawBayerProducer prod = new RawBayerProducer(ro, ifd, byteOrder, roi, getIFD(0).getModel());
				prod.setProcessType(rawProcessType);
				if (rawProcessType == 0) {
					adapter.setProducer(prod);
					ret = adapter;
				} else {
					BilinearBayerFilter filter = new BilinearBayerFilter(12, listener);
					filter.setProducer(prod);
					ret = filter;
				}
			} else {
				ret = new TiffRasterProducer(ro, ifd, byteOrder, listener);
			}
		} else if ((compression == 2 || compression == 3 || compression == 4)) {
			ret = new FaxImageReader(ro, ifd, byteOrder, listener);
		} else if (compression == 5) {
			ret = new StripTiffReader(ro, ifd, byteOrder, listener);
		} else {
			ret = new CompressedImageReader(ro, ifd, byteOrder, listener);
		}
		// The region and channel reach every producer built in the branches that assign ret.
		ret.setROI(roi);
		if (channel != -1) {
			ret.setChannelToRead(channel);
		}
		return ret;
	}

	public void setRawProcessType(int t) {
		rawProcessType = t;
	}

	/**
	 * Only a RandomAccess source yields an editor, created once from this reader's EXIF data and
	 * reused; other sources throw.
	 */
	public IFDEditor getExifEditor() throws IOException {
		if (ro instanceof RandomAccess) {
			if (exifEditor == null) {
				exifEditor = new IFDEditor(MetadataUtils.getExif(this));
			}
			return exifEditor;
		}
		throw new IOException(encodedStrings[4]);
	}

	// first step of decoding the obfuscated string constants
	private static char[] toCodeChars(String data) {
		char[] ret = data.toCharArray();
		// Only one-character input is changed, by XORing its char with 0x32; other lengths pass
		// through unchanged.
		if (ret.length < 2 && ret.length > 0) {
			ret[0] ^= 0x32;
		}
		return ret;
	}

	// second step of decoding the obfuscated string constants
	private static String fromCodeChars(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			// Each char is XORed with CODE_CHARS cycling every five positions; the result is
			// interned.
			chars[i] = (char) (chars[i] ^ CODE_CHARS[i % CODE_CHARS.length]);
		}
		return new String(chars).intern();
	}
	
	private static final char[] CODE_CHARS = { 'G', '2', '4', '^', '2' };
	
	/**
	 * By use: 0 and 1 are exception prefixes, 2 the byte-array stream mode, 3 the make substring,
	 * and 4 the getExifEditor error message.
	 */
	private static String[] encodedStrings = new String[] {
		fromCodeChars(toCodeChars("")),
		fromCodeChars(toCodeChars("")), 
		fromCodeChars(toCodeChars("")),
		fromCodeChars(toCodeChars("")),
		fromCodeChars(toCodeChars(""))
	};
	
	static {
		// Computed once at class load, before any buildProducer call can test it.
		marker = fromCodeChars(toCodeChars(""));
	}
}
