/*
 * Reads one GIF extension block at a file position. It checks the 0x21 introducer, reads the
 * one-byte label, and passes the stream, positioned just after the label, to the constructor of
 * the matching extension class. A label with no matching class has its data sub-blocks consumed by
 * skipData and yields null, which leaves the stream after that block's terminator.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

class ExtensionFactory {
	/**
	 * Reads the extension introducer and label at <code>pos</code> and
	 * creates the matching extension block. Unknown extensions are skipped
	 * and <code>null</code> is returned.
	 */
	public static GIFExtensionBlock createExtension(RandomAccessRO source,
			long pos) throws IOException {
		source.seek(pos);

		// Masking with 0xff turns an end-of-stream -1 into 255, which fails the introducer check,
		// so a truncated file throws here.
		int intro = source.read() & 0xff;

		if (intro != 0x21) {
			throw new IOException(errorPrefix + intro);
		}
		int type = source.read() & 0xff;

		if (type == GIFExtensionBlock.GRAPHIC_CONTROL_EXTENSION) {
			// Each extension constructor receives the offset of the byte after the label, where
			// the block's own size byte starts.
			return new GraphicColorExtension(source, source.getFilePointer());
		} else if (type == GIFExtensionBlock.PLAIN_TEXT_EXTENSION) {
			return new PlainTextExtension(source, source.getFilePointer());
		} else if (type == GIFExtensionBlock.COMMENT_EXTENSION) {
			return new CommentExtension(source, source.getFilePointer());
		} else if (type == GIFExtensionBlock.APPLICATION_EXTENSION) {
			return new ApplicationExtension(source, source.getFilePointer());
		}
		skipData(source);
		return null;
	}

	/**
	 * Walks a chain of sub-blocks, where each one is a length byte followed by that many bytes. A
	 * zero length ends the chain, and so does a -1 from end of stream, because neither is greater
	 * than zero.
	 */
	protected static void skipData(RandomAccessRO source) throws
			IOException {
		int blockSize;
		do {
			blockSize = source.read();
			if (blockSize > 0) {
				source.readFully(new byte[blockSize]);
			}
		} while (blockSize > 0);
	}

	private static String errorPrefix = "".intern();
	static {
		char[] chars = errorPrefix.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 118;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 77;
				break;
			case 3:
				key = 27;
				break;
			default:
				key = 105;
			}
			chars[i] ^= key;
		}
		errorPrefix = new String(chars).intern();
	}
}
