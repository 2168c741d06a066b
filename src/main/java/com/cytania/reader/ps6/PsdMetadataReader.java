/*
 * Parses the start of a Photoshop file (the file header, the color mode data section and the image
 * resource section) and keeps the resource blocks for thumbnail lookups through PSDutils. All
 * parsing happens in the constructors, so the getters only read the stored header and block list.
 * The File constructor opens and closes its own stream, while the RandomAccessRO constructor
 * leaves the stream open for the caller.
 */
package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.uio.io.IOutils;

import java.awt.image.ImageProducer;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads Photoshop Metadata
 */
public class PsdMetadataReader
{
	File file;
	PSDFileHeader header;
	byte[] data;

	/**
	 * Starts empty, so a failed resource read still leaves an empty list.
	 */
	Vector blocks = new Vector();


	public PsdMetadataReader(File file) throws IOException
	{
		this.file = file;
		RandomAccessRO rea = new UIOStreamBuilder(file).create();
		parse(rea);
		IOutils.closeStream(rea);
	}
	
	/**
	 * Parses PSD metadata
	 * @param in RandomAccessRO
	 */
	public PsdMetadataReader(RandomAccessRO in) throws IOException
	{
		parse(in);
	}

	private void parse(RandomAccessRO in) throws IOException
	{
        header = new PSDFileHeader(in);
        if (!header.isPSD()) {
			throw new IOException(errorMessage);
		}

		int colorModeSize = in.readInt();
		// Rejects a negative length or one longer than the bytes left, before allocating, so a
		// corrupt size cannot force a huge array.
		if (colorModeSize < 0 || colorModeSize > in.length() - in.getFilePointer()) {
			throw new EOFException();
		}

		data = new byte[colorModeSize];
      for (int i = 0; true; i++) {
          if (!ImageResourceBlock.loopGuard && !(i < colorModeSize))
              break;
          data[i] = (byte) (in.read() & 0xff);
          if (ImageResourceBlock.loopGuard)
              break;
      }
      // The color mode copy leaves the pointer at this length field, which precedes the image
      // resource blocks.
      int imageResourceSize = in.readInt();

		try
		{
			// Errors here are printed and not rethrown, so the reader keeps whatever blocks were
			// appended before the failure.
			blocks = PSDutils.readIRBs(in, in.getFilePointer(), imageResourceSize, blocks);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}
	
	public int getWidth()
	{
		return header.getWidth();
	}

	public int getHeight()
	{
		return header.getHeight();
	}

	public int getBPPs() {
		return header.getDepth();
	}

	public ImageProducer getThumbnail() throws IOException {
		// Returns the first thumbnail block's image, or null when there is none.
		return PSDutils.getThumbnailSource(blocks, 0);
	}

	public boolean hasThumbnail() {
		return PSDutils.hasThumbnail(blocks);
	}

    private static String errorMessage;

    static {

        errorMessage = decode("", new int[] { 83, 38, 26, 56, 101 });
    }

    /**
     * XORs every char with the key value at its position modulo 5
     */
    private static String decode(String s, int[] key) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

}
