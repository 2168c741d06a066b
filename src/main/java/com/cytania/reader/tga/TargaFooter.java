package com.cytania.reader.tga;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The 26-byte footer of a TGA 2.0 file. Without one both offsets are 0.
 */
class TargaFooter {
    /** TGA 2.0 signature, '.' and NUL, as the TGA specification gives them */
    private static final byte[] SIGNATURE = "TRUEVISION-XFILE.\0".getBytes();

    long extensionAreaOffset;
    long developerDirectoryOffset;
    private boolean targa;

    TargaFooter(RandomAccessRO ro) throws IOException {
        long length = ro.length();
        // A file shorter than the footer counts as having none, so both offsets stay 0.
        if (length < 26) {
            return;
        }
        ro.seek(length - 26);
        byte[] b = new byte[26];
        ro.readFully(b);
        for (int i = 0; i < SIGNATURE.length; i++) {
            // The signature fills bytes 8 to 25; any mismatch leaves isTarga false and both
            // offsets 0.
            if (b[8 + i] != SIGNATURE[i]) {
                return;
            }
        }
        targa = true;
        extensionAreaOffset = uint32(b, 0);
        developerDirectoryOffset = uint32(b, 4);
    }

    private static long uint32(byte[] b, int off) {
        // Little-endian; the top byte is widened as a long so values from 2^31 up stay positive.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xffL) << 24;
    }

    boolean isTarga() {
        return targa;
    }
}
