/*
 * Reads a GIF comment extension's data sub-blocks from the given offset when constructed and joins
 * them into one string.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

/**
 * Comment Extension
 */
public class CommentExtension implements GIFExtensionBlock {
    RandomAccessRO source;
    long offset;
    String comment;

    public CommentExtension(RandomAccessRO in, long offset) throws IOException {
        this.source = in;
        this.offset = offset;
        skipData(in);
    }

    public String getComment() {
        return comment;
    }

    public int getExtensionType() {
        return GIFExtensionBlock.COMMENT_EXTENSION;
    }

    protected void skipData(RandomAccessRO in) throws IOException {
        Vector data = new Vector();
        int len;
        int blockLength;
        in.seek(offset);
        len = 0;
        while (true) {
            // A length byte of 0, or -1 at end of stream, ends the sub-blocks; if it comes first,
            // the comment is empty.
            blockLength = in.read();
            if (blockLength <= 0)
                break;
            byte[] block = new byte[blockLength];
            len += blockLength;
            in.readFully(block);
            data.addElement(block);
        }
        // The summed length only presizes the buffer.
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < data.size(); i++) {
            byte[] bytes = (byte[]) data.elementAt(i);
            char[] chars = new char[bytes.length];
            for (int j = 0; j < chars.length; j++) {
                // Each byte maps to the char with the same value 0..255, so 0xE9 becomes U+00E9
                // rather than part of a decoded multi-byte sequence.
                chars[j] = (char) (bytes[j] & 0xff);
            }
            sb.append(chars);
        }
        comment = sb.toString();
    }
}
