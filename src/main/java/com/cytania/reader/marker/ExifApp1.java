/*
 * Finds the Exif APP1 segment in a JPEG stream and exposes its parsed contents. Each constructor
 * ends in the read-only stream plus a start offset, which is the stream's current position when no
 * offset is given. readMarker must run first. It accepts either an SOI or an APP1 marker at that
 * offset, walks segment headers until it meets the Exif identifier, and builds an ExifParser just
 * past that header. The thumbnail and IFD accessors then delegate to that parser.
 */
package com.cytania.reader.marker;

import com.cytania.reader.exif.ExifParser;
import com.cytania.reader.tiff.ImageFileDirectory;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.IOutils;

import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

public class ExifApp1 extends Marker {
	public static final String NAME;

	/**
	 * Byte indexes within the header buffer: 0 and 1 hold the marker, 2 and 3 the big-endian
	 * segment length, and 4 to 8 the identifier that isExif compares. HEADER_LENGTH of 10 leaves
	 * one more byte that is read but not checked.
	 */
	protected final static int MARKER_0 = 0;
	protected final static int APP1_0 = MARKER_0 + 1;
	protected final static int HEADER_LENGTH = 10;
	protected final static int LENGTH_0 = APP1_0 + 1;
	protected final static int LENGTH_1 = LENGTH_0 + 1;
	protected final static int IDENT_0 = LENGTH_1 + 1;
	protected final static int IDENT_1 = IDENT_0 + 1;
	protected final static int IDENT_2 = IDENT_1 + 1;
	protected final static int IDENT_3 = IDENT_2 + 1;
	protected final static int IDENT_4 = IDENT_3 + 1;
	/**
	 * Distance from the segment start to the data handed to ExifParser, equal to the header size.
	 */
	public static long OFFSET = HEADER_LENGTH;
	ExifParser parser;
	byte[] header;

	public ExifApp1(File file) throws IOException {
		this(new UIOStreamBuilder(file).create());
	}

	public ExifApp1(byte[] data) throws IOException {
		this(new UIOStreamBuilder(data).create());
	}
	
	public ExifApp1(RandomAccess b) throws IOException {
		this(b, b.getFilePointer());
	}

	public ExifApp1(RandomAccess b, long offset) throws IOException {
		this((RandomAccessRO) b, offset);
	}

	public ExifApp1(RandomAccessRO b) throws IOException {
		this(b, b.getFilePointer());
	}

	public ExifApp1(RandomAccessRO b, long offset) throws IOException {
		super(b, offset);
	}

	public void readMarker() throws IOException {
		int endian = ro.getByteOrder();
		ro.seek(offset);
		// Masking keeps the 16-bit value unsigned, so a marker read as a negative short still
		// matches 0xFFD8 or 0xFFE1.
		int marker = ro.readShort() & 0xFFff;
		long offs = offset;
		// SOI (0xFFD8) and the segments up to the Exif APP1 are skipped, otherwise APP1 (0xFFE1) must follow
		if (marker == 0xFFD8) {
			offs += 2;
		} else if (marker != 0xFFE1) {
			throw new IOException(messages[1] + Integer.toHexString(marker));
		}
		ro.seek(offs);
		header = new byte[HEADER_LENGTH];
		ro.readFully(header);
		// The scan runs only when the stream began at SOI. It stops at the Exif header, at bytes
		// that are not a marker, or at SOS. Each step skips 2 marker bytes plus the length field,
		// which counts itself, so a length of 16 moves offs ahead by 18.
		while (marker == 0xFFD8 && !isExif(header) && (header[MARKER_0] & 0xff) == JFIFConstants.MARKER && (header[APP1_0] & 0xff) != JFIFConstants.SOS) {
			offs += 2 + getLength();
			ro.seek(offs);
			ro.readFully(header);
		}
		// Reached both when a direct APP1 lacks the identifier and when the scan ends without
		// finding one.
		if (!isExif(header)) {
			throw new IOException(messages[0]);
		}
		parser = new ExifParser(ro, offs + OFFSET);
		// Puts back the byte order read on entry.
		ro.setByteOrder(endian);
	}

	public boolean isApp1() {
		return (readUnsignedByte(header, MARKER_0) == JFIFConstants.MARKER) && (readUnsignedByte(header, APP1_0) == JFIFConstants.APP_1);
	}

	public int getLength() {
		// Assembled big-endian from the buffer whatever the stream's order: bytes 0x01 and 0x2C
		// give 256 + 44 = 300.
		return (readUnsignedByte(header, LENGTH_0) << 8) + readUnsignedByte(header, LENGTH_1);
	}

	public boolean isEXIF() {
		return isExif(header);
	}

	public static boolean isExif(byte[] header) {
		return (header[MARKER_0] & 0xff) == JFIFConstants.MARKER && (header[APP1_0] & 0xff) == JFIFConstants.APP_1 && (header[IDENT_0] & 0xff) == 'E' && (header[IDENT_1] & 0xff) == 'x' && (header[IDENT_2] & 0xff) == 'i' && (header[IDENT_3] & 0xff) == 'f' && (header[IDENT_4] & 0xff) == 0;
	}

	public static boolean isExif(File file) {
		RandomAccessRO io = null;
		try {
			// 0x4D4D ("MM") - big-endian byte order
			io = new UIOStreamBuilder(file).setByteOrder(0x4D4D).create();
			int marker = io.read() & 0xff;

			if (marker != JFIFConstants.MARKER) {
				return false;
			}

			marker = io.read() & 0xff;
			if (marker != JFIFConstants.SOI) {
				return false;
			}
			// Twelve bytes are read, though isExif inspects only the first nine. A shorter file
			// makes readFully throw, which ends in false.
			byte[] header = new byte[12];
			io.readFully(header);
			if ((header[MARKER_0] & 0xff) != JFIFConstants.MARKER || (header[APP1_0] & 0xff) != JFIFConstants.APP_1) {
				return false;
			}

			return isExif(header);

		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		} finally {
			// Runs on every return, so the stream is closed after early rejections too.
			IOutils.closeStream(io);
		}
	}

	private static int readUnsignedByte(byte[] header, int offset) {
		return header[offset] & 0xff;
	}

	/**
	 * This accessor and those below read parser, which stays null until readMarker has been
	 * called.
	 */
	public void debug() {
		parser.debug();
	}

	public boolean hasThumbnail() {
		return parser.hasThumbnail();
	}

	public ImageProducer getThumbnailSource() throws IOException {
		return parser.getThumbnailSource();
	}

	public byte[] extractThumbnail() throws IOException {
		return parser.extractThumbnail();
	}

	public int getIfdCount() {
		return parser.getIfdCount();
	}

	public ImageFileDirectory getIFD(int index) {
		return parser.getIFD(index);
	}

	public ExifParser getExifParser() {
		return parser;
	}

	public String getName() {
		return NAME;
	}

	private static String messages[];
	static {
		// messages[0] is thrown when no Exif header is found; messages[1] is prefixed to the hex
		// value of an unexpected first marker.
		NAME = decode("");
		String strings[] = new String[2];
		strings[0] = decode("");
		strings[1] = decode("");
		ExifApp1.messages = strings;
	}

	// XOR each char with a key that repeats every 5 positions
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 50;
				break;
			case 1:
				key = 84;
				break;
			case 2:
				key = 73;
				break;
			case 3:
				key = 4;
				break;
			default:
				key = 7;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
