/*
 * Parses a GIF application extension at the given offset as soon as it is constructed, keeping its
 * block size byte, eight-byte identifier, three-byte authentication code and the list of data
 * sub-blocks for indexed access.
 */
package com.cytania.reader.gif;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

/**
 * Application Extension
 */
public class ApplicationExtension implements GIFExtensionBlock {
    RandomAccessRO source;
    long offset;
    int blockSize;
    byte[] appIdentifier = new byte[8];
    int authCode;
    Vector dataBlocks = new Vector();

    public ApplicationExtension(RandomAccessRO in, long offset) throws IOException {
        this.source = in;
        this.offset = offset;
        skipData(in);
    }

    public int getExtensionType() {
        return GIFExtensionBlock.APPLICATION_EXTENSION;
    }

    protected void skipData(RandomAccessRO in) throws IOException {
        // block size
        in.seek(offset);
        this.blockSize = in.read();
        in.readFully(appIdentifier);
        // Bytes are combined little-endian: 0x01 0x02 0x03 gives 0x030201.
        authCode = (in.read() & 0xff | ((in.read() & 0xff) << 8)) | ((in.read() & 0xff) << 16);
        while (true) {
            // Each sub-block is a length byte followed by that many bytes; length 0 ends the list,
            // and -1 at end of stream also stops it.
            int len = in.read();
            if (len <= 0)
                break;

            byte[] b = new byte[len];
            in.readFully(b);
            dataBlocks.addElement(b);
        }
    }

    public int getDataBlockCount() {
        return dataBlocks.size();
    }

    public byte[] getDataBlock(int nr) {
        return (byte[]) dataBlocks.elementAt(nr);
    }

}
