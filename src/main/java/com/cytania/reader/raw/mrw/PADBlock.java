package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * PAD block.
 * <TABLE>
 * <TR><TD>Length</TD><TD>Data</TD><TD>Description</TD></TR>
 * <TR><TD>0x0000</TD><TD>char[4]</TD><TD>Identifier<br>
 * What should be (0x00 'P' 'A' 'D')</TD></TR>
 * <TR><TD>0x0004</TD><TD>unsigned int</TD><TD>Length in bytes of block data</TD></TR>
 * </TABLE>
 */
public class PADBlock extends Block {
    public static byte[] PAD_SIGNATURE;

    public PADBlock(RandomAccessRO input) throws IOException {
        super(input);
        // 'MM' - big endian byte order
        input.setByteOrder(0x4D4D);
        if (!canRead(header)) {
            throw new IOException(strings);
        }
    }

    public static boolean canRead(byte[] bytes) {
        boolean match = true;
        for (int i = 0; match && i < PAD_SIGNATURE.length; i++) {
            match = PAD_SIGNATURE[i] == bytes[i];
        }
        return match;
    }

    private static String strings;

    static {
        // XOR-decodes the stored string
        char[] ac = "".toCharArray();
        int j = 0;
        while (j < ac.length) {
            ac[j] ^= j % 5 == 0 ? '\022' : j % 5 == 1 ? '"' : j % 5 == 2 ? '%' : j % 5 == 3 ? 'g' : 'm';
            j++;
        }

        strings = (new String(ac)).intern();
        PAD_SIGNATURE = (new byte[]{
                0, 80, 65, 68
        });
    }
}
