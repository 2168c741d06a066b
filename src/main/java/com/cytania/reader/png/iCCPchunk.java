package com.cytania.reader.png;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * iCCP Embedded ICC profile
 * <p/>
 * name is only a handle used to identify the profile
 * <p/>
 * name is followed by a null character followed by a 1 byte compression method
 * followed by the compressed profile in DEFLATE format
 * <p/>
 * the decompressed data gives the ICC profile
 * <p/>
 * The bytes making up the compressed profile follow immediately after the
 * compression method byte
 */
public class iCCPchunk extends AbstractChunk {
	public static final String NAME = decode("");

	private String profileName;
	private byte[] profile;
	private byte compressionMethod;

	private static String errorMessage = decode("");

	public iCCPchunk(int type, byte[] bytes, long off) {
		super(type, bytes, off);
		parseValues();
	}

	public iCCPchunk(final int type, final RandomAccessRO rnd, final long off, int length) throws IOException {
		super(type, rnd, off, length);
		fillData();
		parseValues();
	}

	/**
	 * Undoes the XOR scrambling of a string constant.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 119;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 77;
					break;
				default:
					mask = 52;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	private void parseValues() {
		// index of the last byte of the profile name
		int nameEnd = 0;
		for (int b = 0; b < data.length; b++) {
			if (data[b] == 0) {
				nameEnd = b - 1;
				break;
			}
		}
		profileName = new String(data, 0, nameEnd + 1);
		compressionMethod = data[nameEnd + 2];
		if (compressionMethod != 0) {
			throw new InternalError(errorMessage);
		}
		int off = nameEnd + 3;
		try {
			profile = ZipUtils.decompress(data, off, data.length - off);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public byte[] getProfile() {
		return profile;
	}

	public String getProfileName() {
		return profileName;
	}
}
