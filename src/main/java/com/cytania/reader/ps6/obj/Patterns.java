package com.cytania.reader.ps6.obj;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

public class Patterns {

	public final static String KEY;

	static{
		char[] s = "".toCharArray();
		for (int i = 0; i < s.length; ++i) {
			switch (i % 5) {
			case 0:
				s[i] ^= 23;
				break;
			case 1:
				s[i] ^= 30;
				break;
			case 2:
				s[i] ^= 60;
				break;
			case 3:
				s[i] ^= 67;
				break;
			default:
				s[i] ^= 100;
				break;
			}
		}

		KEY = new String(s).intern();
	}

	String signature;
	String version;
	int dataLength;

	/*
	 * uint32 : size of a pattern
	 * 
	 * uint32 : version
	 * 
	 * uint32 : image mode
	 * 
	 * short[2] : point
	 * 
	 * uint32 : length multiple of 4 of the name
	 * 
	 * string : name
	 * 
	 * remaining (Length of pattern - 20 - Length of pattern name)bytes
	 * 
	 * VirtualMemoryArrayList : Virtual Memory Array List
	 */

	/*
	 * header uint32 : length uint32 : version == 3 uint32 : mode uint16[2] : point
	 * 
	 * if(mode==KIUndefinedMode) { uint32 : length_pattern_name (+1 for &0) min 1
	 * vuint8[] : pattern_name (pascal string ) } else { uint8[] : pattern_name
	 * (pascal string ) }
	 * 
	 * uint32 : length_colorData if(mode==KIRGBColorMode) { uint32[256] : rgb } else
	 * { uint8[] : color table data }
	 * 
	 * channel_image_data() // see below }
	 */
	public static class Pattern {
		int length;
		int version;
		int colorMode;
		short[] point;
		int nameLength;
		String name;
		byte[] data;

		public Pattern(RandomAccessRO source) throws IOException {
			this.length = source.readInt();
			this.version = source.readInt();
			this.colorMode = source.readInt();

			point = new short[2];

			source.readFully(point);

			this.nameLength = source.readInt();
			checkLength(source, nameLength);
			byte[] nameBytes = new byte[nameLength];
			source.readFully(nameBytes);
			this.name = new String(nameBytes);

			long remaining = (long) length - 20 - nameLength;
			checkLength(source, remaining);
			data = new byte[(int) remaining];
			source.readFully(data);
		}

		public int getLength() {
			return length;
		}

		public int getVersion() {
			return version;
		}

		public int getColorMode() {
			return colorMode;
		}

		public short[] getPoint() {
			return point;
		}

		public int getNameLength() {
			return nameLength;
		}

		public String getName() {
			return name;
		}

		public byte[] getData() {
			return data;
		}

	}

	private static void checkLength(RandomAccessRO source, long n) throws IOException {
		if (n < 0 || n > source.length() - source.getFilePointer()) {
			throw new IOException("Invalid length: " + n);
		}
	}

	Vector patternList = new Vector();

	public Patterns(RandomAccessRO source) throws IOException {
		byte[] key = new byte[4];
		source.readFully(key);
		signature = new String(key);

		source.readFully(key);
		version = new String(key);

		dataLength = source.readInt();

		int count = 0;
		while(count < dataLength) {
			Pattern pattern = new Pattern(source);
			patternList.addElement(pattern);
			count += pattern.getLength();
		}
	}
}
