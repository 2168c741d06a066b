package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * MRM (main) block.
 * <TABLE>
 * <TR><TD>Length</TD><TD>Data</TD><TD>Description</TD></TR>
 * <TR><TD>0x0000</TD><TD>char[4]</TD><TD>Identifier<br>
 * What should be (0x00 'M' 'R' 'M')</TD></TR>
 * <TR><TD>0x0004</TD><TD>unsigned int</TD><TD>Length in bytes of MRW header; the image data follows it</TD></TR>
 * </TABLE>
 */
public class MRMBlock extends Block {
    public static byte[] MRM_SIGNATURE;

    public MRMBlock(RandomAccessRO input) throws IOException {
        super(input);
        // 'MM' - big endian byte order
        input.setByteOrder(0x4D4D);
        if (!canRead(header)) {
            throw new IOException(strings);
        }
    }

    public static boolean canRead(byte[] bytes) {
        if (bytes != null && bytes.length >= MRM_SIGNATURE.length) {
            boolean match = true;
            for (int i = 0; match && i < MRM_SIGNATURE.length; i++) {
                match = MRM_SIGNATURE[i] == bytes[i];
            }
            return match;
        }
        return false;
    }

    private static String strings;

    static {
        // XOR-decodes the stored string
        char[] ac = "".toCharArray();
        int j = 0;
        while (j < ac.length) {
            ac[j] ^= j % 5 == 0 ? 'k' : j % 5 == 1 ? '\\' : j % 5 == 2 ? 'V' : j % 5 == 3 ? '&' : ' ';
            j++;
        }

        strings = (new String(ac)).intern();
        MRM_SIGNATURE = (new byte[]{
                0, 77, 82, 77
        });
    }
}
