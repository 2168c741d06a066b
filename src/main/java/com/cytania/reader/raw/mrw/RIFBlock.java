package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class RIFBlock extends Block {
    public static byte[] RIF_SIGNATURE;
    byte[] data;

    static {
        // the message is stored XOR-encoded
        char[] decode = "".toCharArray();
        for (int i = 0; i < decode.length; i++) {
            decode[i] = (char) (decode[i] ^ ((i % 5 == 0 ? '-' : (i % 5 == 1 ? '\u000b' : (i % 5 == 2 ? '&' : (i % 5 == 3 ? '/' : 'l'))))));
        }
        errorMessage = new String(decode).intern();
        RIF_SIGNATURE = new byte[]{0, 'R', 'I', 'F'};
    }

    public RIFBlock(RandomAccessRO ro) throws IOException {
        super(ro);
        ro.setByteOrder(19789);
        if (canRead(header) == false) throw new IOException(errorMessage);
        if (size < 0 || size > ro.length() - ro.getFilePointer()) {
            throw new IOException("Invalid block size: " + size);
        }
        data = new byte[size];
        ro.readFully(data);
    }

    public static boolean canRead(byte[] buff) {
        for (int i = 0; i < RIF_SIGNATURE.length; i++) {
            if (RIF_SIGNATURE[i] != buff[i]) {
                return false;
            }
        }
        return true;
    }

    private static String errorMessage;
}
