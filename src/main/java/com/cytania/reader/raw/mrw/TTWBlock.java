/*
 * Checks a block's header against a four-byte TTW signature and opens a TIFF reader over the
 * block's payload. The header and size fields it uses are available once the Block constructor has
 * run.
 */
package com.cytania.reader.raw.mrw;

import com.cytania.reader.tiff.TiffReader;
import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;

import java.io.IOException;

public class TTWBlock extends Block {
    public static byte[] TTW_SIGNATURE;

    RandomAccessRO stream;
    TiffReader tiffReader;

    static private String errorMessage;

    static {
        // the message is stored XOR-encoded
        char[] decode = "".toCharArray();
        for (int i = 0; i < decode.length; i++) {
            decode[i] = (char) (decode[i] ^ ((i % 5 == 0 ? '^' : (i % 5 == 1 ? '@' : (i % 5 == 2 ? 'f' : (i % 5 == 3 ? 'q' : '\u001d'))))));
        }
        errorMessage = new String(decode).intern();
        TTW_SIGNATURE = new byte[]{0, 'T', 'T', 'W'};
    }

    public TTWBlock(RandomAccessRO ro) throws IOException {
        super(ro);
        boolean ok = canRead(header);
        if (!ok) {
            throw new IOException(errorMessage);
        }
        // The payload window starts at the current pointer, right after what the Block constructor
        // consumed, and spans size bytes of ro.
        long start = ro.getFilePointer();
        stream = new UIOStreamBuilder(ro).setStart(start).setLength(size).create();
        tiffReader = new TTWTiffReader(this, stream);
        tiffReader.debug();
    }

    /**
     * Compares only the first four bytes of buff, so buff must hold at least four bytes or
     * indexing throws ArrayIndexOutOfBoundsException.
     */
    public static boolean canRead(byte[] buff) {
        for (int i = 0; i < TTW_SIGNATURE.length; i++) {
            if (TTW_SIGNATURE[i] != buff[i]) {
                return false;
            }
        }
        return true;
    }
}
