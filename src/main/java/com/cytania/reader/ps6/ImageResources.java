package com.cytania.reader.ps6;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

/**
 * Image Resource section of PSD/PSB file
 * <p/>
 * It stores IRB's (ImageResourceBlock)
 *
 * @see ImageResourceBlock
 */
public class ImageResources {

	long startOffset;
	int length;

	Vector blocks = new Vector();

	public ImageResources(RandomAccessRO ras) throws IOException {
		startOffset = ras.getFilePointer();
		length = ras.readInt();

		blocks = PSDutils.readIRBs(ras, startOffset + 4, length, blocks);

		//seek to end of ImageResources section
		ras.seek(startOffset + 4 + length);
	}

	public ImageResourceBlock getIRB(int i) {
		return (ImageResourceBlock) blocks.elementAt(i);
	}

	public int getIRBCount() {
		return blocks.size();
	}
}
