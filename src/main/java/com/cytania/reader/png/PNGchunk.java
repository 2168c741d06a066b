/*
 * Constants for PNG, JNG and MNG chunk handling, plus the interface that parsed chunks expose on
 * top of Buffer. Chunk types are ints that pack the four ASCII letters of the name big-endian,
 * first letter in the high byte, so IHDR starts with 0x49 for 'I'. The masks test bit 5 of single
 * letters, which is the ASCII case bit. The color types are bit flags that combine with HAS_ALPHA.
 */
package com.cytania.reader.png;

import com.cytania.uio.buffer.Buffer;

/**
 * Chunk constants
 */
public interface PNGchunk extends Buffer {
    /* Chunk Type masks */
    public static final int CRITICAL_MASK = 1 << 29;
    /**
     * This is bit 5 of the second letter: 1 << 21 places 0x20 in the second-highest byte. In PNG a
     * set bit (a lowercase letter) marks a private chunk.
     */
    public static final int PUBLIC_MASK = 1 << 21;
    /**
     * This is bit 5 of the third letter, which PNG requires to be uppercase, that is, clear.
     */
    public static final int RESERVED_MASK = 1 << 13;
    /**
     * This is bit 5 of the fourth letter. A lowercase letter (bit set) marks the chunk as safe to
     * copy.
     */
    public static final int SAVE_TO_COPY_MASK = 1 << 5;
    /**
     * Sets bit 5 in all four letters, so OR-ing a type with it folds every letter to lowercase.
     * For example, IHDR and ihdr give the same value.
     */
    public static final int TYPE_MASK = 0x20202020;

    /* Color types */
    public static final int GRAYSCALE = 0;
    /**
     * Color types are flags: 2 adds color and 4 adds alpha, so 6 means color with alpha.
     */
    public static final int COLOR = 2;
    /**
     * 3 is COLOR plus bit 0, the palette flag.
     */
    public static final int PALETTE = 3;
    /**
     * Combined with GRAYSCALE (giving 4) or COLOR (giving 6) rather than used alone, as the bKGD
     * parsing does.
     */
    public static final int HAS_ALPHA = 4;

    /* Critical chunks */
    public static final int IHDR = 0x49484452;
    public static final int PLTE = 0x504C5445;
    public static final int IDAT = 0x49444154;
    public static final int IEND = 0x49454E44;

    /* ancillary chunks */
    public static final int cHRM = 0x6348524D;
    public static final int gAMA = 0x67414D41;
    public static final int iCCP = 0x69434350;
    public static final int sBIT = 0x73424954;
    public static final int sRGB = 0x73524742;
    public static final int bKGD = 0x624B4744;
    public static final int hIST = 0x68495354;
    public static final int tRNS = 0x74524E53;
    public static final int pHYs = 0x70485973;
    public static final int sPLT = 0x73504C54;
    public static final int tIME = 0x74494D45;
    public static final int tEXt = 0x74455874;
    public static final int iTXt = 0x69545874;
    public static final int zTXt = 0x7A545874;
    /**
     * datastream identifier of XMP resource
     */
    public static final int tXMP = 0x74584D50;

    /* JPEG Chunks */
    public static final int JHDR = 0x4A484452;
    public static final int JDAT = 0x4A444154;
    public static final int JDAA = 0x4A444141;
    public static final int JSEP = 0x4A534550;

    /* MNG Chunks */
    public static final int BACK = 0x4241434B;
    public static final int BASI = 0x42415349;
    public static final int CLIP = 0x434C4950;
    public static final int CLON = 0x434C4F4E;
    public static final int DBYK = 0x4442594B;
    public static final int DEFI = 0x44454649;
    public static final int DHDR = 0x44484452;
    public static final int DISC = 0x44495343;
    public static final int DROP = 0x44524F50;
    public static final int ENDL = 0x454E444C;
    public static final int FRAM = 0x4652414D;
    public static final int IJNG = 0x494A4E47;
    public static final int IPNG = 0x49504E47;
    public static final int LOOP = 0x4C4F4F50;
    public static final int MAGN = 0x4D41474E;
    public static final int MEND = 0x4D454E44;
    public static final int MHDR = 0x4D484452;
    public static final int MOVE = 0x4D4F5645;
    public static final int ORDR = 0x4F524452;
    public static final int PAST = 0x50415354;
    public static final int PPLT = 0x50504C54;
    public static final int PROM = 0x50524F4D;
    public static final int SAVE = 0x53415645;
    public static final int SEEK = 0x5345454B;
    public static final int SHOW = 0x53484F57;
    public static final int TERM = 0x5445524D;
    public static final int eXPI = 0x65585049;
    public static final int fPRI = 0x66505249;
    public static final int nEED = 0x6E454544;
    public static final int pHYg = 0x70485967;

    /**
     * return name of this chunk, for example "IHDR" as int
     *
     * @return name of chunk
     */
    public int getType();

    public String getTypeAsString();

    /**
     * returns true if the chunk is marked as safe to copy
     */
    public boolean isSaveToCopy();

    /**
     * returns true if the chunk is marked as critical
     */
    public boolean isCritical();

    /**
     * returns true if the chunk is marked as public
     */
    public boolean isPublic();

    public void debug();
}
