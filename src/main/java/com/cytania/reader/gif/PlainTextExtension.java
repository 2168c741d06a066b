/*
 * Reads a GIF Plain Text Extension starting right after its label. It reads a fixed header (block
 * size, text grid position and size, character cell size, foreground and background color indices)
 * and then the chain of data sub-blocks. The bytes of the sub-blocks are joined into one string,
 * each byte becoming the char with the same value 0-255, and getComment returns that string. The
 * stream is left after the zero terminator.
 */
package com.cytania.reader.gif;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

/**
 * GIF Plain Text Extension Implements a part of {@link GIFExtensionBlock}
 * interface
 */
public class PlainTextExtension implements GIFExtensionBlock {
	RandomAccessRO source;

	long offset;

	int blockSize;

	int gridLeft, gridTop, gridWidth, gridHeight;

	int characterCellWidth, characterCellHeight;

	int foregroundColorIndex, backgroundColorIndex;
	
	String comment;

	public PlainTextExtension(RandomAccessRO source, long offset) throws IOException {
		this.source = source;
		this.offset = offset;

		// Despite its name, skipData parses the whole block and fills every field, including
		// comment.
		skipData(source);
	}
	

	
	public String getComment() {
		return comment;
	}



	public int getExtensionType() {
		return GIFExtensionBlock.PLAIN_TEXT_EXTENSION;
	}

	protected void skipData(RandomAccessRO source) throws IOException {
		boolean loop = ImageDescriptor.loopFlag;
		Vector dataBlocks = new Vector();
		int len = 0;
		// Seeking to the stored offset makes parsing independent of wherever the stream was left.
		source.seek(offset);

		blockSize = source.read();
		gridLeft = source.readUnsignedShort();
		gridTop = source.readUnsignedShort();
		gridWidth = source.readUnsignedShort();
		gridHeight = source.readUnsignedShort();
		characterCellWidth = source.readUnsignedByte();
		characterCellHeight = source.readUnsignedByte();
		foregroundColorIndex = source.readUnsignedByte();
		backgroundColorIndex = source.readUnsignedByte();

		// This local shadows the field, so the field keeps the header's size byte while the loop
		// reuses the name for sub-block lengths.
		int blockSize;
		do {
			// The loop ends on the zero terminator, or on a -1 at end of stream.
			blockSize = source.read();
			if (blockSize > 0) {
				byte[] buf = new byte[blockSize];
				len += blockSize;
				source.readFully(buf);
				dataBlocks.addElement(buf);
			}
		} while (blockSize > 0);

		// len is the total of all sub-block lengths, so the buffer is sized exactly for the text.
		StringBuffer commentBuffer = new StringBuffer(len);
		for (int index = 0; index < dataBlocks.size(); index++) {
			byte[] buf = (byte[]) dataBlocks.elementAt(index);
			char[] chars = new char[buf.length];
			for (int i = 0; i < chars.length; i++) {
				// Masking avoids sign extension, so byte 0xE9 becomes char 0x00E9 instead of a
				// negative value.
				chars[i] = (char) (buf[i] & 0xff);
			}
			commentBuffer.append(chars);
		}
		this.comment = commentBuffer.toString();
		if (AbstractChunk.e)
			ImageDescriptor.loopFlag = !loop;
	}
	public int getTextGridLeft(){
		return gridLeft;
	}
	

	public int getTextGridTop(){
		return gridTop;
	}
	

	public int getTextGridWidth(){
		return gridWidth;
	}
	

	public int getTextGridHeight(){
		return gridHeight;
	}
	

	public int getCharacterCellWidth(){
		return characterCellWidth;
	}
	

	public int getCharacterCellHeight(){
		return characterCellHeight;
	}
	

	public int getTextForegroundColorIndex(){
		return foregroundColorIndex;
	}
	

	public int getTextBackgroundColorIndex( ){
		return backgroundColorIndex;
	}
}
