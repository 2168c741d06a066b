package com.cytania.reader.tga;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * The extension area of a TGA 2.0 file, read at the current position.
 */
class ExtensionArea {
    int size;
    String author, comments, jobName, softwareId;
    /** month, day, year, hour, minute, second */
    int[] dateTime = new int[6];
    /** hours, minutes, seconds */
    int[] jobTime = new int[3];
    int softwareVersion;
    char versionLetter;
    int keyColor;
    int aspectNumerator, aspectDenominator;
    int gammaNumerator, gammaDenominator;
    long colorCorrectionOffset, postageStampOffset, scanLineOffset;
    /** 0 no alpha, 1/2 undefined alpha, 3 alpha, 4 premultiplied alpha */
    int attributesType;

    ExtensionArea(RandomAccessRO ro) throws IOException {
        // The fields read here take 2 + 41 + 324 + 12 + 41 + 6 + 41 + 2 + 1 + 4 + 4 + 4 + 12 + 1 =
        // 495 bytes.
        size = ro.readUnsignedShort();
        author = readString(ro, 41);
        comments = readString(ro, 324);
        for (int i = 0; i < dateTime.length; i++) {
            dateTime[i] = ro.readUnsignedShort();
        }
        jobName = readString(ro, 41);
        for (int i = 0; i < jobTime.length; i++) {
            jobTime[i] = ro.readUnsignedShort();
        }
        softwareId = readString(ro, 41);
        softwareVersion = ro.readUnsignedShort();
        versionLetter = (char) ro.readUnsignedByte();
        keyColor = ro.readInt();
        aspectNumerator = ro.readUnsignedShort();
        aspectDenominator = ro.readUnsignedShort();
        gammaNumerator = ro.readUnsignedShort();
        gammaDenominator = ro.readUnsignedShort();
        colorCorrectionOffset = ro.readInt() & 0xffffffffL;
        postageStampOffset = ro.readInt() & 0xffffffffL;
        scanLineOffset = ro.readInt() & 0xffffffffL;
        attributesType = ro.readUnsignedByte();
    }

    /**
     * The full fixed length is always read, so the next field starts at its place even when the
     * text is shorter.
     */
    private static String readString(RandomAccessRO ro, int length) throws IOException {
        byte[] b = new byte[length];
        ro.readFully(b);
        int end = 0;
        // The text ends at the first NUL; a field without one uses all its bytes.
        while (end < length && b[end] != 0) {
            end++;
        }
        // ISO-8859-1 maps each byte to exactly one char.
        return new String(b, 0, end, "ISO-8859-1");
    }
}
