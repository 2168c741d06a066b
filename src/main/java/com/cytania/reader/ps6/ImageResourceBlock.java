/*
 * Models one image resource block laid out as a 4-byte type, a 2-byte ID, a length-prefixed name
 * padded to an even size, a 4-byte big-endian data size, the data and a zero pad byte when the
 * data length is odd. One constructor builds a block from values for writing. The other parses a
 * block from a stream and keeps the stream and data position, so writeData can later overwrite the
 * data in place. getLength, getIrb and writeIrb all emit the parts in the same order, so the
 * length always matches the bytes written.
 */
package com.cytania.reader.ps6;

import com.cytania.reader.marker.JFIFConstants;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;
import com.cytania.uio.io.IOutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageResourceBlock implements JFIFConstants {
	/**
	 * Four type bytes plus two ID bytes; the index constants below are positions inside this
	 * array.
	 */
	protected static final
	int HEADER_LENGTH = 6;
	protected static final int SIZE_LENGTH = 4;
	protected static final int TYPE_0 = 0;
	protected static final
	int TYPE_1 = 1;
	protected static final
	int TYPE_2 = 2;
	protected static final
	int TYPE_3 = 3;
	protected static final
	int IDENT_0 = 4;
	protected static final int IDENT_1 = 5;
	protected static final int NAME_0 = 6;

	protected byte[] header;
	/**
	 * Length byte, name bytes and an optional pad, always an even number of bytes in total.
	 */
	protected byte[] name;
	/**
	 * Its meaning differs between the constructors, so getNameLength uses name.length instead of
	 * this field.
	 */
	protected int nameLength;
	protected byte[] size;
	protected byte[] data;

	/**
	 * Set only by the parsing constructor; writeData seeks here.
	 */
	long dataOffset;
	long headerOffset;

	RandomAccessRO source;

	/**
	 * Builds the name field so its total size is even: "abc" gives [3,'a','b','c'], and "ab" gives
	 * [2,'a','b',0] because the even count 2 is raised to 3 before the length byte is added.
	 */
	protected ImageResourceBlock(int ID, byte[] data, String name) {
		header = new byte[HEADER_LENGTH];
		//Resource definition header
		header[TYPE_0] = '8';//0x38;
		header[TYPE_1] = 'B';//0x42;
		header[TYPE_2] = 'I';//0x49;
		header[TYPE_3] = 'M';//0x4D;
		header[IDENT_0] = (byte) ((ID >> 8) & 0xff);//Here ID=2 bytes
		header[IDENT_1] = (byte) (ID & 0xff);

		if (name == null || name.length() == 0) {
			nameLength = 0;
			this.name = new byte[2];
			this.name[0] = 0;
			this.name[1] = 0;
		} else {
			// Uses the platform default charset, the same one getName decodes with.
			byte[] nameBytes = name.getBytes();
			nameLength = nameBytes.length;
			//add 1 byte if length of byte array is even
			if ((nameLength & 1) == 0) {
				nameLength++;
			}
			this.name = new byte[nameLength + 1];
			this.name[0] = (byte) (nameBytes.length & 0xff);
			boolean firstResult = true;
			int i = 0;
			while (true) {
				if (firstResult) {
					if (i < nameBytes.length) {
						firstResult = false;
					} else {
						break;
					}
				} else {
					this.name[i + 1] = nameBytes[i];
					firstResult = true;
					i++;
				}
			}
		}

		size = new byte[SIZE_LENGTH];
		boolean secondResult = true;
		int j = 0;
		while (true) {
			if (secondResult) {
				if (j < size.length) {
					secondResult = false;
				} else {
					break;
				}
			} else {
				// Writes the data length big-endian; 300 becomes 00 00 01 2C, shifting by 24 for j
				// = 0 and by 0 for j = 3.
				size[j] = (byte) ((data.length >> (8 * (size.length - j - 1))) & 0xff);
				secondResult = true;
				j++;
			}
		}
		// Keeps the caller's array, not a copy.
		this.data = data;
	}

	/**
	 * Parses one block at the current position and leaves the stream after the pad byte, ready for
	 * the next block.
	 */
	public ImageResourceBlock(RandomAccessRO ras) throws IOException {
		source = ras;

		headerOffset = ras.getFilePointer();
		header = new byte[HEADER_LENGTH];
		ras.readFully(header);
		if (!is8BIM()) {
			// Moves back to the block start before failing, so the caller can read these bytes
			// again as something else.
			ras.seek(headerOffset);
			throw new IOException(messages[1]);
		}

		nameLength = ras.read();
		if (nameLength == 0) {
			name = new byte[2];
			// An empty name still takes two bytes; this consumes its pad byte.
			ras.read();
			nameLength = 2;
		} else {
			int length = nameLength;
			//add 1 byte if length of byte array is even
			if ((nameLength & 1) == 0) {
				nameLength++;
			}
			name = new byte[nameLength + 1];
			name[0] = (byte) (length & 0xff);
			// Reads the name and its pad together: a length of 4 gives nameLength 5, a 6-byte
			// array and 5 more bytes read.
			ras.readFully(name, 1, name.length - 1);
		}

		size = new byte[SIZE_LENGTH];
		ras.read(size, 0, SIZE_LENGTH);
		int dataSize = (unsignedByteAt(size, 0) << 24);

		dataSize += (unsignedByteAt(size, 1) << 16);
		dataSize += (unsignedByteAt(size, 2) << 8);
		dataSize += (unsignedByteAt(size, 3));

		// A size with its top bit set becomes negative when put together in an int and is rejected
		// here.
		if (dataSize < 0) {
			throw new IOException("Invalid IRB data size: " + dataSize);
		}
		dataOffset = ras.getFilePointer();
		data = readData(ras, dataSize);

		//skip pad byte
		if (dataSize % 2 != 0) {
			// Odd data is followed by one pad byte, which is read and thrown away.
			ras.read();
		}
	}

	public IRBMeta getMeta() {
		return IRBMeta.getIrbMeta(getID());
	}

	public boolean is8BIM() {
		return readBigEndianInt(header, 0) == 0x3842494D;//"8BIM"
	}

	public int getNameLength() {
		return name.length; //length byte + name + pad byte (if any)
	}

	public String getName() {
		return new String(name, 1, name[0] & 0xff);
	}

	public int getID() {
		return (unsignedByteAt(header, IDENT_0) << 8) + unsignedByteAt(header, IDENT_1);
	}

	/**
	 * Returns data length (without pad byte)
	 *
	 * @return data length
	 */
	public int getDataSize() {
		return data.length;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Writes data.length bytes over the stored data position. Blocks built from values have no
	 * source and always throw here.
	 */
	public void writeData() throws IOException {
		if (source instanceof RandomAccess) {
			RandomAccess ras = (RandomAccess) source;
			ras.seek(dataOffset);
			ras.write(data);
		} else {
			throw new IOException(messages[0]);
		}
	}

	private static int unsignedByteAt(byte[] bytes, int pos) {
		return bytes[pos] & 0xff;
	}

	/**
	 * Reads in chunks of at most 64 KiB, so a large declared size does not allocate its full
	 * buffer up front; 100000 is read as 65536 and then 34464. A size of 0 returns an empty array.
	 */
	private static byte[] readData(RandomAccessRO ras, int dataSize) throws IOException {
		byte[] buf = new byte[Math.min(dataSize, 65536)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = dataSize;
		while (remaining > 0) {
			int n = Math.min(remaining, buf.length);
			ras.readFully(buf, 0, n);
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	private static int readBigEndianInt(byte[] b, int pos) {
		return ((b[pos + 0] & 0xff) << 24)
				+ ((b[pos + 1] & 0xff) << 16)
				+ ((b[pos + 2] & 0xff) << 8)
				+ (b[pos + 3] & 0xff);
	}

	/**
	 * Returns IRB length
	 *
	 * @return IRB length (header+name+data size+data+data pad bytes (if any))
	 */
	public int getLength() {
		// Example: header 6 + empty name 2 + size 4 + data 5 + pad 1 = 18.
		int length = header.length + name.length + size.length + data.length;
		//pad byte
		if (data.length % 2 != 0) {
			length += 1;
		}
		return length;
	}

	/**
	 * Copies IRB into given array starting at given offset
	 *
	 * @param irb    destination array
	 * @param offset start position in destination array
	 * @return destination array
	 */
	public byte[] getIrb(byte[] irb, int offset) {
		int pos = offset;
		System.arraycopy(header, 0, irb, pos, header.length);
		pos += header.length;
		System.arraycopy(name, 0, irb, pos, name.length);
		pos += name.length;
		System.arraycopy(size, 0, irb, pos, size.length);
		pos += size.length;
		System.arraycopy(data, 0, irb, pos, data.length);
		//pad byte
		if (data.length % 2 != 0) {
			// arraycopy does not touch the pad position, and the destination may hold old bytes,
			// so the last byte is cleared.
			irb[offset + getLength() - 1] = 0; //fill byte
		}
		return irb;
	}

	/**
	 * Returns IRB as byte array
	 *
	 * @return IRB
	 */
	public byte[] getIrb() {
		return getIrb(new byte[getLength()], 0);
	}

	public void writeIrb(OutputStream os) throws IOException {
		os.write(header);
		os.write(name);
		os.write(size);
		os.write(data);
		//pad byte
		if (data.length % 2 != 0) {
			os.write(0); //fill byte
		}
	}

	/**
	 * Prints bytes two at a time while at least two remain, so a final odd byte is not printed.
	 */
	protected void debug(byte[] bytes) {
		boolean firstResult = true;
		int i = 0;
		while (true) {
			if (firstResult) {
				if (i < (bytes.length - 1)) {
					firstResult = false;
				} else {
					break;
				}
			} else {
				IOutils.printHexByte(bytes[i]);
				IOutils.printHexByte(bytes[i + 1]);
				Sys.out.print(" ");
				firstResult = true;
				i += 2;
			}
		}
		Sys.out.println();
	}

	public void debug() {
		IRBMeta meta = getMeta();
		Sys.out.println(meta.getShortDescription());
		debug(header);
		debug(name);
		debug(size);
		debug(data);
		Sys.out.println();
	}

	public static boolean loopGuard = false;

	private static String[] messages;

	static {
		String[] v = new String[2];

		String stringsorig_0 = "";
		String stringNew = stringsorig_0.intern();
		char[] encrypted = stringNew.toCharArray();
		int n = encrypted.length;
		for (int i = 0; i < n; i++) {
			char c = encrypted[i];
			int k;
			switch (i % 5) {
				case 0:
					k = 0x0F;
					break;
				case 1:
					k = 0x2A;
					break;
				case 2:
					k = 0x4B;
					break;
				case 3:
					k = 0x6D;
					break;
				default:
					k = 0x68;
					break;
			}
			c = (char) (c ^ k);
			encrypted[i] = c;
		}
		v[0] = new String(encrypted).intern();

		String stringsorig_1 = "";

		String str_1 = stringsorig_1.intern();
		encrypted = str_1.toCharArray();
		boolean firstResult2 = true;
		n = 0;
		while (true) {
			if (firstResult2) {
				if (n < encrypted.length) {
					firstResult2 = false;
				} else {
					break;
				}
			} else {
				char c = encrypted[n];
				int k;
				switch (n % 5) {
					case 0:
						k = 0x0F;
						break;
					case 1:
						k = 0x2A;
						break;
					case 2:
						k = 0x4B;
						break;
					case 3:
						k = 0x6D;
						break;
					default:
						k = 0x68;
						break;
				}
				c = (char) (c ^ k);
				encrypted[n] = c;
				firstResult2 = true;
				n++;
			}
		}
		v[1] = new String(encrypted).intern();
		messages = v;
	}
}
