package com.cytania.reader.tiff;

/**
 * TIFF field type codes and the type groups that tag metadata accepts.
 */
public interface TiffConstants {
    /**
     * Type codes: 1 BYTE, 3 SHORT, 4 LONG, 5 RATIONAL, 13 IFD, as indexed in TYPES.
     */
    int[] SHORT_LONG = {3, 4};
    int[] SHORT_LONG_RATIONAL = {3, 4, 5};
    int[] SHORT_RATIONAL = {3, 5};
    int[] LONG_IFD = {4, 13};
    int[] BYTE_SHORT = {1, 3};

    /**
     * Type names by type code (TIFF 6.0 section 2, 13 = IFD from the TIFF technical note 1).
     */
    String[] TYPES = {"", "BYTE", "ASCII", "SHORT", "LONG", "RATIONAL", "SBYTE", "UNDEFINED", "SSHORT", "SLONG",
            "SRATIONAL", "FLOAT", "DOUBLE", "IFD"};

    /**
     * Zero-length, so each shared instance holds nothing a caller could change.
     */
    int[] emptyValues = new int[0];
    String[] emptyDescriptions = new String[0];
}
