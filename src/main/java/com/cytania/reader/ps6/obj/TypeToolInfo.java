/*
 * Parses a type tool text block in one forward pass over the source: a header with signature, key,
 * length and version, then a transform, counted runs of font faces and styles, a text description
 * with its lines, and trailing color and anti-alias values. The nested classes each read their own
 * layout from the same source, so the constructors must run in this order, each leaving the file
 * pointer at the next field. Counts taken from the data go through checkLength before arrays are
 * allocated, and the font faces share the Pascal string reader.
 */
package com.cytania.reader.ps6.obj;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class TypeToolInfo {

	public final static String KEY;
	static{
		char[] s = "".toCharArray();
		for (int i = 0; i < s.length; ++i) {
			switch (i % 5) {
			case 0:
				s[i] ^= 97;
				break;
			case 1:
				s[i] ^= 51;
				break;
			case 2:
				s[i] ^= 112;
				break;
			case 3:
				s[i] ^= 13;
				break;
			default:
				s[i] ^= 39;
				break;
			}
		}

		KEY = new String(s).intern();
	}


	RandomAccessRO source;
	String signature;
	String key;
	int length;
	short version;
	double[] transform;
	short fontVersion;
	short facesCount;
	FontFacesInfo[] fontFacesInfos;
	short stylesCount;
	StyleInfo[] styleInfos;
	TextInfo textInfo;
	short colorSpace;
	short[] colorData;
	byte antiAlias;

	public TypeToolInfo(RandomAccessRO source) throws IOException {
		//       Type: long = 8BIM
		//       ID: long = 106 16-22
		this.source = source;

		// One 4-byte buffer is reused for signature and key; each String is built from it before
		// the next read overwrites it.
		byte[] key = new byte[4];
		source.readFully(key);
		signature = new String(key);

		source.readFully(key);
		this.key = new String(key);
		//       Length: long = 284 or 572
		length = source.readInt();
		//       Version of this structure: short = 50
		version = source.readShort();

		//       See Transform structure below
		transform = new double[6];
		// Fills all six doubles; the note at the end of the class gives their order as X, XY, XX,
		// Y, tX, tY.
		source.readFully(transform);

		fontVersion = source.readShort();

		//       Count of the following set of fonts : short = 5
		//       FONTSTRUCTURE font[Count]
		facesCount = source.readShort();
		// The count is checked against the remaining bytes before allocation, so a negative short
		// count throws an IOException here rather than failing in the array constructor.
		checkLength(source, facesCount);
		fontFacesInfos = new FontFacesInfo[facesCount];
		// Faces are read back to back, and each FontFacesInfo leaves the pointer at the start of
		// the next one.
		for(int i=0; i < fontFacesInfos.length; i++) {
			fontFacesInfos[i] = new FontFacesInfo(source);
		}

		stylesCount = source.readShort();
		// This uses the same bound as the faces: a stored count that is negative or larger than
		// the remaining bytes throws before any StyleInfo is read.
		checkLength(source, stylesCount);
		styleInfos = new StyleInfo[stylesCount];
		for(int i=0; i < styleInfos.length; i++) {
			styleInfos[i] = new StyleInfo(source);
		}

		// TextInfo reads its own header and all of its line items, so the pointer ends at the
		// color space short.
		textInfo = new TextInfo(source);

		colorSpace = source.readShort();
		// Four shorts of color data follow whatever value colorSpace has.
		colorData = new short[4];
		source.readFully(colorData);

		// The anti-alias byte ends the parse; where the pointer stops depends only on the counts
		// read, not on the stored length.
		antiAlias = source.readByte();
	}

	public String getSignature() {
		return signature;
	}

	public String getKey() {
		return key;
	}

	public int getLength() {
		return length;
	}

	public short getVersion() {
		return version;
	}

	/**
	 * Returns the same array the constructor filled, so changes made by the caller alter this
	 * object's transform.
	 */
	public double[] getTransform() {
		return transform;
	}

	public short getFontVersion() {
		return fontVersion;
	}

	public short getFacesCount() {
		return facesCount;
	}

	public FontFacesInfo[] getFontFacesInfos() {
		return fontFacesInfos;
	}

	public short getStylesCount() {
		return stylesCount;
	}

	public StyleInfo[] getStyleInfos() {
		return styleInfos;
	}

	public TextInfo getTextInfo() {
		return textInfo;
	}

	public short getColorSpace() {
		return colorSpace;
	}

	public short[] getColorData() {
		return colorData;
	}

	public byte getAntiAlias() {
		return antiAlias;
	}

	/**
	 * Rejects n when it is negative or larger than the bytes between the file pointer and the end
	 * of the source, so counts from the data cannot force an allocation beyond what the source
	 * holds.
	 */
	private static void checkLength(RandomAccessRO source, long n) throws IOException {
		if (n < 0 || n > source.length() - source.getFilePointer()) {
			throw new IOException("Invalid length: " + n);
		}
	}

	/**
	 * Reads a one-byte length and then that many bytes, and skips one pad byte when the length
	 * byte plus the data comes to an odd total, so the whole string takes an even number of bytes.
	 * For example, length 4 gives 5 bytes, which is odd, so a sixth byte is skipped; length 5
	 * gives 6 bytes and nothing is skipped. At end of input, read returns -1, which checkLength
	 * rejects.
	 */
	static String readPascalString(RandomAccessRO source) throws IOException {
		int length = source.read();
		checkLength(source, length);
		byte[] data = new byte[length];
		source.readFully(data);
		if (((length + 1) & 1) != 0) {
			source.read();
		}
		return new String(data);
	}

	/**
	 * One font face: a mark, a font type, three Pascal strings for the font, family and style
	 * names, a script short, then a counted list of design vector ints.
	 */
	public static class FontFacesInfo {
		short mark;
		int fontType;
		String fontName;
		String familyName;
		String styleName;
		short script;
		//      numVariationAxes: long = 0
		int dvCount;
		//      idx[numVariationAxes] : DesignVector(Unknown 4 bytes)[numVariationAxes] = ""
		int[] designVectors;

		public FontFacesInfo(RandomAccessRO source) throws IOException {
			mark = source.readShort();
			fontType = source.readInt();
			fontName = readPascalString(source);
			familyName = readPascalString(source);
			styleName = readPascalString(source);
			script = source.readShort();
			//      numVariationAxes: long = 0
			dvCount = source.readInt();
			// The count is multiplied by 4 in long arithmetic so a large dvCount cannot overflow.
			// For example, dvCount 3 needs 12 bytes remaining, and a negative count throws.
			checkLength(source, dvCount * 4L);
			designVectors = new int[dvCount];
			source.readFully(designVectors);
		}

		public short getMark() {
			return mark;
		}

		public int getFontType() {
			return fontType;
		}

		public String getFontName() {
			return fontName;
		}

		public String getFamilyName() {
			return familyName;
		}

		public String getStyleName() {
			return styleName;
		}

		public short getScript() {
			return script;
		}

		public int getDvCount() {
			return dvCount;
		}

		public int[] getDesignVectors() {
			return designVectors;
		}
	}

	/**
	 * A fixed 26-byte style record made of two shorts, five ints and two bytes, with no counted
	 * parts.
	 */
	public static class StyleInfo {
		short mark;
		short faceMark;
		int size;
		int tracking;
		//       Kerning: long = 0
		int kerning;
		//       Leading: long = 31.6
		int leading;
		//       BaseShift: long = 0
		int baseShift;
		//       Autokern: char = '0'
		byte autoKern;
		//       Rotate: char = '0'
		byte rotate;

		public StyleInfo(RandomAccessRO source) throws IOException {
			//       Mark: short  = 0
			mark = source.readShort();
			//       FaceMark: short  = 0
			faceMark = source.readShort();
			//       Size: long = 24
			size = source.readInt();
			//       Tracking: long = 0
			tracking = source.readInt();
			//       Kerning: long = 0
			kerning = source.readInt();
			//       Leading: long = 31.6
			leading = source.readInt();
			//       BaseShift: long = 0
			baseShift = source.readInt();
			//       Autokern: char = '0'
			autoKern = source.readByte();
			//       Rotate: char = '0'
			rotate = source.readByte();

		}

		public short getMark() {
			return mark;
		}

		public short getFaceMark() {
			return faceMark;
		}

		public int getSize() {
			return size;
		}

		public int getTracking() {
			return tracking;
		}

		public int getKerning() {
			return kerning;
		}

		public int getLeading() {
			return leading;
		}

		public int getBaseShift() {
			return baseShift;
		}

		public byte getAutoKern() {
			return autoKern;
		}

		public byte getRotate() {
			return rotate;
		}


	}

	/**
	 * A 28-byte header ending in lineCount, followed by lineCount TextItem records of 12 bytes
	 * each. For example, lineCount 2 reads 28 + 24 = 52 bytes in all.
	 */
	public static class TextInfo {
		//     TextData: VALUEPLUSOFFSET =  << OFFSET 220-224 VALUE = 248- >>
		//       StringValueLength: long = 50
		//       StringValue: PASCAL String  (20 bytes)
		short type;
		int scalingFactor;
		int charCount;
		int horizontalPlacement;
		int verticalPlacement;
		int selectStart;
		int selectEnd;
		short lineCount;
		TextItem[] textItems;

		public TextInfo(RandomAccessRO source) throws IOException {
			//       Type: short = 1
			type = source.readShort();
			//       Scaling Factor: long = 1.0 (FIXED NUMBER)
			scalingFactor = source.readInt();
			//       Character Count: long = 14
			charCount = source.readInt();
			//       Horizontal Placement: long = 0.0 (FIXED NUMBER)
			horizontalPlacement = source.readInt();
			//       Vertical Placement: long = 0.0 (FIXED NUMBER)
			verticalPlacement = source.readInt();
			//       SelectStart: long = 0 // BELOW THIS VALUES ARE Possitley incorrect
			selectStart = source.readInt();
			//       SelectEnd: long = 0
			selectEnd = source.readInt();
			//       LineCount: short = 1
			lineCount = source.readShort();
			// A negative lineCount throws here, and a zero count gives an empty textItems array.
			checkLength(source, lineCount);

			textItems = new TextItem[lineCount];
			for(int i=0; i < textItems.length; i++) {
				textItems[i] = new TextItem(source);
			}
		}

		public short getType() {
			return type;
		}

		public int getScalingFactor() {
			return scalingFactor;
		}

		public int getCharCount() {
			return charCount;
		}

		public int getHorizontalPlacement() {
			return horizontalPlacement;
		}

		public int getVerticalPlacement() {
			return verticalPlacement;
		}

		public int getSelectStart() {
			return selectStart;
		}

		public int getSelectEnd() {
			return selectEnd;
		}

		public short getLineCount() {
			return lineCount;
		}

		public TextItem[] getTextItems() {
			return textItems;
		}

	}

	/**
	 * One line entry of 12 bytes: an int character count followed by four shorts, read in the
	 * order they are declared.
	 */
	public static class TextItem {
		//         Line 0:  Character Count: long = 14
		int characterCount;
		//         Line 0:  Orientation: short = 0 (horizontal)
		short orientation;
		//         Line 0:  Alignment: short = 0 (left)
		short alignment;
		//         Line 0:  CharWidth: short = 0 (default)
		short character;
		//         Line 0:  StyleStartIdx: short = 0
		short style;

		public TextItem(RandomAccessRO source) throws IOException {

			characterCount = source.readInt();
			orientation = source.readShort();
			alignment = source.readShort();
			character = source.readShort();
			style = source.readShort();
		}

		public int getCharacterCount() {
			return characterCount;
		}

		public short getOrientation() {
			return orientation;
		}

		public short getAlignment() {
			return alignment;
		}

		public short getCharacter() {
			return character;
		}

		public short getStyle() {
			return style;
		}

	}

	/*
	 *
	 * 
	 * 00: DOUBLE = 1 : X 
	 * 08: DOUBLE = 0 : XY 
	 * 10: DOUBLE = 0 : XX 
	 * 18: DOUBLE = 1 : Y 
	 * 20: DOUBLE = 0 : tX 
	 * 28: DOUBLE = 0: tY
	 * 
	 */

}
