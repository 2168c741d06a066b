package com.cytania.reader.raw.mrw;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

public class WBGBlock extends Block {
    public static byte[] WBG_SIGNATURE;

    static final float gainTable[] = new float[]{64, 128, 256, 512, 1024};

    int[] gainIndexes = new int[4];
    int[] rawLevels = new int[4];
    float[] whiteBalance = new float[4];

    static private String errorMessage;

    static {
        // the message is stored XOR-encoded
        char[] decode = "".toCharArray();
        for (int i = 0; i < decode.length; i++) {
            decode[i] = (char) (decode[i] ^ ((i % 5 == 0 ? 'I' : (i % 5 == 1 ? 'j' : (i % 5 == 2 ? '\u0002' : (i % 5 == 3 ? 'I' : 'Y'))))));
        }
        errorMessage = new String(decode).intern();
        WBG_SIGNATURE = new byte[]{0, 'W', 'B', 'G'};
    }

    public WBGBlock(RandomAccessRO ro) throws IOException {
        super(ro);
        ro.setByteOrder(19789);
        boolean ok = canRead(header);
        if (!ok) {
            throw new IOException(errorMessage);
        }
        for (int i = 0; i < gainIndexes.length; i++) {
            gainIndexes[i] = ro.read();
        }

        for (int i = 0; i < rawLevels.length; i++) {
            rawLevels[i] = ro.readUnsignedShort();
        }

        for (int i = 0; i < whiteBalance.length; i++) {
            whiteBalance[i] = rawLevels[i] / gainTable[gainIndexes[i]];
        }

        float sum = whiteBalance[0] + whiteBalance[1] + whiteBalance[3];

        for (int i = 0; i < whiteBalance.length; i++) {
            whiteBalance[i] = whiteBalance[i] / sum;
        }
        sum = whiteBalance[0] + whiteBalance[1] + whiteBalance[3];
    }

    public static boolean canRead(byte[] buff) {
        for (int i = 0; i < WBG_SIGNATURE.length; i++) {
            if (WBG_SIGNATURE[i] != buff[i]) {
                return false;
            }
        }
        return true;
    }
}
