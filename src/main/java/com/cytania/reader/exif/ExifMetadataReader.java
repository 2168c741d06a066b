/*
 * Gives the ExifApp1 marker parser a public entry point in the exif package: every constructor
 * passes its file, byte array or random-access stream, with an optional start offset, unchanged to
 * the superclass, which does all the reading.
 */
package com.cytania.reader.exif;

import com.cytania.reader.marker.ExifApp1;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessRO;

import java.io.File;
import java.io.IOException;

public class ExifMetadataReader extends ExifApp1 {

	public ExifMetadataReader(File file) throws IOException {
		super(file);
	}

	public ExifMetadataReader(byte[] data) throws IOException {
		super(data);
	}

	public ExifMetadataReader(RandomAccess raf) throws IOException {
		super(raf);
	}

	public ExifMetadataReader(RandomAccess raf, long offset) throws IOException {
		super(raf, offset);
	}

	public ExifMetadataReader(RandomAccessRO raf) throws IOException {
		super(raf);
	}

	public ExifMetadataReader(RandomAccessRO raf, long offset)
			throws IOException {
		super(raf, offset);
	}
}
