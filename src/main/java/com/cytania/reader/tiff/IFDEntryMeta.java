/*
 * Describes TIFF, Exif, GPS and DNG directory tags as a catalogue of static instances. Each
 * instance holds a tag number, its permitted value types, an expected count, a default, flag bits,
 * value descriptions or a bit-field layout, and a linked XMP property. Every constructor registers
 * its instance in two static tables, one keyed by name and one by tag, so getMeta can resolve
 * either key and falls back to UNKNOWN on a miss. The constants are configured by chained setters
 * that each return this. toString(IFDEntry) turns an entry's value into display text, and toXML
 * writes the meta itself; both take fixed text from descriptionStrings.
 */
package com.cytania.reader.tiff;

import com.cytania.reader.xmp.EXIFShema;
import com.cytania.reader.xmp.TIFFShema;
import com.cytania.reader.xmp.XMPShema;
import com.cytania.util.BitField;
import com.cytania.util.MutableInteger;

import java.io.IOException;
import java.util.Hashtable;

/**
 * TIFF spec: 1 BYTE 8-bit unsigned integer. 2 ASCII 8-bit byte that contains a 7-bit ASCII code; last byte must be
 * NULL(binary zero). 3 SHORT 16-bit (2-byte) unsigned integer. 4 LONG 32-bit (4-byte) unsigned integer. 5 RATIONAL Two
 * LONGs: the first represents the numerator of a fraction; the second, the denominator. 6 SBYTE An 8-bit signed(twos-
 * complement) integer. 7 UNDEFINED An 8-bit byte that may contain anything, depending on the definition of the field.
 * 8 SSHORT A 16-bit (2-byte) signed (twos-complement) integer. 9 SLONG A 32-bit (4-byte) signed (twos-complement)
 * integer. 10 SRATIONAL * Two SLONG s: the first represents the numerator of a fraction, the second the denominator.
 * 11 FLOAT Single precision (4-byte) IEEE format. 12 DOUBLE Double precision (8-byte) IEEE format.
 */
public class IFDEntryMeta implements TiffConstants {
    /**
     * Name table. It and metasByTag must stay declared above every constant, because static
     * initializers run in textual order and each constant's constructor puts itself into both
     * tables. A table declared later would still be null, and class initialization would fail with
     * a NullPointerException.
     */
    static final Hashtable metasByName = new Hashtable();
    /**
     * Tag table keyed by MutableInteger objects that wrap the tag. getMeta(int) probes it with
     * another MutableInteger, so lookup depends on that class comparing and hashing by value. A
     * later put with the same tag replaces the earlier meta, as Hashtable.put does.
     */
    static final Hashtable metasByTag = new Hashtable();

    /**
     * Display name, and also the key in metasByName, so of two metas with the same name only the
     * later one stays reachable by name.
     */
    String name;
    /**
     * Numeric tag. The GPS metas reuse small numbers (0 to 26) in the same table as the TIFF tags,
     * which start at 254 here, so no shown tag collides with them.
     */
    int tag;
    /**
     * Allowed type codes, using the numbering in the class comment (1 BYTE, 2 ASCII, 3 SHORT, 4
     * LONG, 5 RATIONAL, 7 UNDEFINED, 10 SRATIONAL and so on). It starts empty for the two-argument
     * constructor and grows through addType.
     */
    int[] possibleTypes = new int[0];
    /**
     * Expected number of values. It stays 0 when a constructor takes no count, and toXML treats 0
     * as absent; UNKNOWN uses -1.
     */
    int count;
    /**
     * Optional format text, set here only on the date-time metas; toXML writes it only when it is
     * non-null and non-empty.
     */
    String format;
    /**
     * Default value as an int. toXML omits it when it is 0, so a real default of 0 and no default
     * look the same in the XML.
     */
    int defaultValue;

    /**
     * Flag bits stored by setFlags; the constants use 1, 2, 5 and 8. In this class they are read
     * only by getFlags and by toXML, which skips 0.
     */
    int flags;
    /**
     * Parallel to descriptions: descriptionValues[i] is the raw value that descriptions[i] names.
     * getDesription searches only this array, and toXML reads descriptions at every index of this
     * array, so descriptions must be at least as long.
     */
    int[] descriptionValues = emptyValues;
    String[] descriptions = emptyDescriptions;
    /**
     * Set through setPointer on metas whose values are offsets; ifdPointer below has no setter in
     * this class and is only reported by isIfdPointer.
     */
    boolean pointer;
    boolean ifdPointer;

    /**
     * Bit-field layout. When it is set, getDesription delegates to it and ignores
     * descriptionValues. getBitField returns it as a BitField, so FieldDescriptions is assignable
     * to BitField.
     */
    FieldDescriptions bitField;
    /**
     * XMP schema property linked by attachProperty or setProperty; it stays null for metas that
     * never get one.
     */
    XMPShema.Property property;

    /**
     * Upper bound on the array elements printed by the join helpers. It is static and not final,
     * so a change applies to every later call.
     */
    static int maxValues = 20;

    public static boolean debugFlag;

    /**
     * Fallback meta returned by both getMeta overloads on a miss. Its tag -1 is registered like
     * any other, so getMeta(-1) also returns it. Its count of -1 makes toXML emit a count element
     * for it.
     */
    public static final IFDEntryMeta UNKNOWN = new IFDEntryMeta(decodeString(decodeChars("")), -1).setCount(-1);

    /**
     * Type 4 (LONG), count 1, described bit by bit rather than by whole values. It has three
     * fields whose first arguments run 0, 1, 2, and each field describes only the value 1.
     */
    public static final IFDEntryMeta NEW_SUBFILE_TYPE = new IFDEntryMeta(decodeString(decodeChars("")), 254, 4, 1).setBitField(
            new FieldDescriptions().//
                    addField(0, 1, decodeString(decodeChars("")), new int[]{1}, new String[]{decodeString(decodeChars(""))}).//
                    addField(1, 1, decodeString(decodeChars("")), new int[]{1}, new String[]{decodeString(decodeChars(""))}).//
                    addField(2, 1, decodeString(decodeChars("")), new int[]{1}, new String[]{decodeString(decodeChars(""))}));

    public static final IFDEntryMeta SUBFILE_TYPE = new IFDEntryMeta(decodeString(decodeChars("")), 255, 3, 1).setDescriptionValues(new int[0]).setDescriptions(new String[]{
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    });

    /**
     * SHORT_LONG lets the value be either a SHORT or a LONG. The array constructor takes no count,
     * so setCount(1) follows it. Each setter returns this, which lets the whole chain end in one
     * assignment.
     */
    public static final IFDEntryMeta IMAGE_WIDTH = new IFDEntryMeta(decodeString(decodeChars("")), 256, SHORT_LONG).setCount(1).setFlags(2).attachProperty(TIFFShema.IMAGE_WIDTH);
    public static final IFDEntryMeta IMAGE_LENGTH = new IFDEntryMeta(decodeString(decodeChars("")), 257, SHORT_LONG).setCount(1).setFlags(2).attachProperty(TIFFShema.IMAGE_LENGTH);
    /**
     * No count is given, so count stays 0 and the number of values is left open.
     */
    public static final IFDEntryMeta BITS_PER_SAMPLE = new IFDEntryMeta(decodeString(decodeChars("")), 258, 3).setFlags(2).attachProperty(TIFFShema.BITS_PER_SAMPLE);
    /**
     * The default of 1 is stored and, being non-zero, is written by toXML.
     */
    public static final IFDEntryMeta COMPRESSION = new IFDEntryMeta(decodeString(decodeChars("")), 259, 3, 1).setDefaultValue(1).setFlags(2).attachProperty(TIFFShema.COMPRESSION).//
            setDescriptionValues(new int[]{}).setDescriptions(new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
    });

    /**
     * Nine codes are matched by position to nine descriptions. For example, getDesription(32803)
     * matches index 8 and returns the ninth description, while a value such as 7 matches none and
     * yields an empty string.
     */
    public static final IFDEntryMeta PHOTOMETRIC_INTERPRETATION = new IFDEntryMeta(decodeString(decodeChars("")), 262, 3, 1).attachProperty(TIFFShema.PHOTOMETRIC_INTERPRETATION).setDefaultValue(
            0).setFlags(2).setDescriptionValues(new int[]{
            0, 1, 2, 3, 4,
            5, 6, 8, 32803}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});

    public static final IFDEntryMeta TRESHHOLDING = new IFDEntryMeta(decodeString(decodeChars("")), 263, 3, 1).setDefaultValue(1).setDescriptionValues(new int[]{}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});

    public static final IFDEntryMeta CELL_WIDTH = new IFDEntryMeta(decodeString(decodeChars("")), 264, 3, 1);
    public static final IFDEntryMeta CELL_LENGTH = new IFDEntryMeta(decodeString(decodeChars("")), 265, 3, 1);
    public static final IFDEntryMeta FILL_ORDER = new IFDEntryMeta(decodeString(decodeChars("")), 266, 3, 1).setDefaultValue(1).setDescriptionValues(new int[]{}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});

    /**
     * ASCII (type 2) with no fixed count, like the other free-text tags that follow.
     */
    public static final IFDEntryMeta IMAGE_DESCRIPTION = new IFDEntryMeta(decodeString(decodeChars("")), 270, 2).setFlags(1).attachProperty(TIFFShema.IMAGE_DESCRIPTION);
    public static final IFDEntryMeta MAKE = new IFDEntryMeta(decodeString(decodeChars("")), 271, 2).setFlags(1).attachProperty(TIFFShema.MAKE);
    public static final IFDEntryMeta MODEL = new IFDEntryMeta(decodeString(decodeChars("")), 272, 2).setFlags(1).attachProperty(TIFFShema.MODEL);
    /**
     * Marked as a pointer, because strip offsets locate image data elsewhere in the file;
     * isPointer reports this flag to callers.
     */
    public static final IFDEntryMeta STRIP_OFFSETS = new IFDEntryMeta(decodeString(decodeChars("")), 273, SHORT_LONG).setPointer(true);
    public static final IFDEntryMeta ORIENTATION = new IFDEntryMeta(decodeString(decodeChars("")), 274, 3, 1).setDefaultValue(1).attachProperty(TIFFShema.ORIENTATION).setDescriptionValues(
            new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta SAMPLES_PER_PIXEL = new IFDEntryMeta(decodeString(decodeChars("")), 277, 3, 1).setDefaultValue(1).attachProperty(TIFFShema.SAMPLES_PER_PIXEL);
    /**
     * Same SHORT or LONG choice as IMAGE_WIDTH, with count 1 set after construction.
     */
    public static final IFDEntryMeta ROWS_PER_STRIP = new IFDEntryMeta(decodeString(decodeChars("")), 278, SHORT_LONG).setCount(1);
    public static final IFDEntryMeta STRIP_BYTE_COUNT = new IFDEntryMeta(decodeString(decodeChars("")), 279, SHORT_LONG);
    public static final IFDEntryMeta MIN_SAMPLE_VALUE = new IFDEntryMeta(decodeString(decodeChars("")), 280, 3);
    public static final IFDEntryMeta MAX_SAMPLE_VALUE = new IFDEntryMeta(decodeString(decodeChars("")), 281, 3);
    /**
     * One RATIONAL (type 5) value: a single numerator and denominator pair.
     */
    public static final IFDEntryMeta X_RESOLUTION = new IFDEntryMeta(decodeString(decodeChars("")), 282, 5, 1).setFlags(2).attachProperty(TIFFShema.X_RESOLUTION);
    public static final IFDEntryMeta Y_RESOLUTION = new IFDEntryMeta(decodeString(decodeChars("")), 283, 5, 1).setFlags(2).attachProperty(TIFFShema.Y_RESOLUTION);
    public static final IFDEntryMeta PLANAR_CONFIGURATION = new IFDEntryMeta(decodeString(decodeChars("")), 284, 3, 1).setDefaultValue(1).setFlags(2).setDescriptionValues(
            new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))}).attachProperty(TIFFShema.PLANAR_CONFIGURATION);
    /**
     * LONG values flagged as pointers, as are FREE_BYTE_COUNTS on the next line.
     */
    public static final IFDEntryMeta FREE_OFFSETS = new IFDEntryMeta(decodeString(decodeChars("")), 288, 4).setPointer(true);
    public static final IFDEntryMeta FREE_BYTE_COUNTS = new IFDEntryMeta(decodeString(decodeChars("")), 289, 4).setPointer(true);
    public static final IFDEntryMeta GRAY_RESPONSE_UNIT = new IFDEntryMeta(decodeString(decodeChars("")), 290, 3, 1).setDefaultValue(2).setDescriptionValues(new int[]{}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GRAY_RESPONSE_CURVE = new IFDEntryMeta(decodeString(decodeChars("")), 291, 3);

    public static final IFDEntryMeta RESOLUTION_UNIT = new IFDEntryMeta(decodeString(decodeChars("")), 296, 3, 1).setDefaultValue(2).setFlags(2).attachProperty(
            TIFFShema.RESOLUTION_UNIT).setDescriptionValues(new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});

    public static final IFDEntryMeta SOFTWARE = new IFDEntryMeta(decodeString(decodeChars("")), 305, 2).setFlags(1).attachProperty(TIFFShema.SOFTWARE);
    /**
     * Type 2 with count 20, the length the TIFF standard gives DateTime including its terminating
     * NUL. The format string is kept for callers and written out by toXML.
     */
    public static final IFDEntryMeta DATE_TIME = new IFDEntryMeta(decodeString(decodeChars("")), 306, 2, 20).setFlags(1).setFormat(decodeString(decodeChars("")))
            .attachProperty(TIFFShema.DATE_TIME);
    public static final IFDEntryMeta ARTIST = new IFDEntryMeta(decodeString(decodeChars("")), 315, 2).setFlags(1).attachProperty(TIFFShema.ARTIST);
    public static final IFDEntryMeta HOST_COMPUTER = new IFDEntryMeta(decodeString(decodeChars("")), 316, 2).setFlags(1);
    public static final IFDEntryMeta PREDICTOR = new IFDEntryMeta(decodeString(decodeChars("")), 317, 3, 1).setDefaultValue(1).setDescriptionValues(new int[]{}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    /**
     * RATIONAL with count 2, that is two numerator and denominator pairs; PRIMARY_CHROMATICITIES
     * on the next line holds six.
     */
    public static final IFDEntryMeta WHITE_POINT = new IFDEntryMeta(decodeString(decodeChars("")), 318, 5, 2).attachProperty(TIFFShema.WHITE_POINT);
    public static final IFDEntryMeta PRIMARY_CHROMATICITIES = new IFDEntryMeta(decodeString(decodeChars("")), 319, 5, 6).attachProperty(TIFFShema.PRIMARY_CHROMATICITIES);
    public static final IFDEntryMeta TRANSFER_FUNCTION = new IFDEntryMeta(decodeString(decodeChars("")), 301, 3).attachProperty(TIFFShema.TRANSFER_FUNCTION);
    public static final IFDEntryMeta COLOR_MAP = new IFDEntryMeta(decodeString(decodeChars("")), 320, 3);
    public static final IFDEntryMeta TILE_WIDTH = new IFDEntryMeta(decodeString(decodeChars("")), 322, SHORT_LONG).setCount(1);
    public static final IFDEntryMeta TILE_LENGTH = new IFDEntryMeta(decodeString(decodeChars("")), 323, SHORT_LONG).setCount(1);
    public static final IFDEntryMeta TILE_OFFSETS = new IFDEntryMeta(decodeString(decodeChars("")), 324, 4).setPointer(true);
    public static final IFDEntryMeta TILE_BYTE_COUNTS = new IFDEntryMeta(decodeString(decodeChars("")), 325, SHORT_LONG).setPointer(true);
    /**
     * LONG_IFD lists the types accepted for offsets to child directories, and the entry is flagged
     * as a pointer.
     */
    public static final IFDEntryMeta SUB_IFDS = new IFDEntryMeta(decodeString(decodeChars("")), 330, LONG_IFD).setPointer(true);
    public static final IFDEntryMeta INK_SET = new IFDEntryMeta(decodeString(decodeChars("")), 332, 3, 1);
    public static final IFDEntryMeta INK_NAMES = new IFDEntryMeta(decodeString(decodeChars("")), 333, 2);
    public static final IFDEntryMeta NUMBER_OF_INKS = new IFDEntryMeta(decodeString(decodeChars("")), 334, 3, 1);
    public static final IFDEntryMeta DOT_RANGE = new IFDEntryMeta(decodeString(decodeChars("")), 336, BYTE_SHORT);
    public static final IFDEntryMeta TARGET_PRINTER = new IFDEntryMeta(decodeString(decodeChars("")), 337, 2);
    /**
     * Codes 0, 1 and 2 pair by position with the three descriptions.
     */
    public static final IFDEntryMeta EXTRA_SAMPLES = new IFDEntryMeta(decodeString(decodeChars("")), 338, 3).setDescriptionValues(new int[]{0, 1, 2}).setDescriptions(new String[]{
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta SAMPLE_FORMAT = new IFDEntryMeta(decodeString(decodeChars("")), 339, 3);
    public static final IFDEntryMeta S_MIN_SAMPLE_VALUE = new IFDEntryMeta(decodeString(decodeChars("")), 340, 0);
    public static final IFDEntryMeta S_MAX_SAMPLE_VALUE = new IFDEntryMeta(decodeString(decodeChars("")), 341, 0);
    public static final IFDEntryMeta TRANSFER_RANGE = new IFDEntryMeta(decodeString(decodeChars("")), 342, 3, 6);

    /**
     * Pointer to the start of the JPEG stream; JPEG_DATA_LENGTH on the next line is a plain LONG
     * without the pointer flag.
     */
    public static final IFDEntryMeta JPEG_SOI = new IFDEntryMeta(decodeString(decodeChars("")), 513, 4, 1).setPointer(true);
    public static final IFDEntryMeta JPEG_DATA_LENGTH = new IFDEntryMeta(decodeString(decodeChars("")), 514, 4, 1);
    public static final IFDEntryMeta YCC_COEFFICIENTS = new IFDEntryMeta(decodeString(decodeChars("")), 529, 5, 3).attachProperty(TIFFShema.YCC_COEFFICIENTS);
    public static final IFDEntryMeta YCC_SUBSAMPLING = new IFDEntryMeta(decodeString(decodeChars("")), 530, 3, 2).attachProperty(TIFFShema.YCC_SUBSAMPLING);
    public static final IFDEntryMeta YCC_POSITIONING = new IFDEntryMeta(decodeString(decodeChars("")), 531, 3, 1).setDefaultValue(1).attachProperty(TIFFShema.YCC_POSITIONING)
            .setDescriptionValues(new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")),
                    decodeString(decodeChars(""))});
    /**
     * Created as a RangeEntryMeta. Because every chained setter returns this, the constant still
     * holds the subclass instance and keeps whatever that subclass overrides.
     */
    public static final IFDEntryMeta REFERENCE_BLACK_WHITE = new RangeEntryMeta(decodeString(decodeChars("")), 532, 5, 6).attachProperty(TIFFShema.REFERENCE_BLACK_WHITE);
    /**
     * Type 1 (BYTE) with no fixed count; its flag value 5 is shared with the APP13, IPTC and IPTC2
     * metas below.
     */
    public static final IFDEntryMeta XMP = new IFDEntryMeta(decodeString(decodeChars("")), 700, 1).setFlags(5);
    public static final IFDEntryMeta COPYRIGHT = new IFDEntryMeta(decodeString(decodeChars("")), 33432, 2).attachProperty(TIFFShema.COPYRIGHT);
    public static final IFDEntryMeta APP13 = new IFDEntryMeta(decodeString(decodeChars("")), 34377, 7).setFlags(5);
    /**
     * The two-argument constructor leaves possibleTypes empty, so the two addType calls yield {7,
     * 1}: UNDEFINED first, then BYTE.
     */
    public static final IFDEntryMeta IPTC = new IFDEntryMeta(decodeString(decodeChars("")), 33723).addType(7).addType(1).setFlags(5);
    public static final IFDEntryMeta IPTC2 = new IFDEntryMeta(decodeString(decodeChars("")), 34152, 7).setFlags(5);

    /**
     * PointerEntryMeta subclass, which is also flagged as a pointer through the chain.
     */
    public static final IFDEntryMeta EXIF_POINTER = new PointerEntryMeta(decodeString(decodeChars("")), 34665, 4, 1).setPointer(true);
    public static final IFDEntryMeta GPSInfo_IFD_POINTER = new IFDEntryMeta(decodeString(decodeChars("")), 34853, 4, 1).setPointer(true);
    public static final IFDEntryMeta INTEROPERABILITY_IFD_POINTER = new IFDEntryMeta(decodeString(decodeChars("")), 40965, 4, 1).setPointer(true);
    /**
     * Four UNDEFINED bytes. The default is packed by str2int with the most significant byte first,
     * so the int holds the text's bytes in order.
     */
    public static final IFDEntryMeta FLASHPIX_VERSION = new VersionEntryMeta(decodeString(decodeChars("")), 40960, 7, 4).setDefaultValue(str2int(decodeString(decodeChars("")))).attachProperty(
            EXIFShema.FLASHPIX_VERSION);
    /**
     * Subclass instance whose default is packed the same way as FLASHPIX_VERSION.
     */
    public static final IFDEntryMeta EXIF_VERSION = new ExifVersionEntryMeta(decodeString(decodeChars("")), 36864, 7, 4).setDefaultValue(str2int(decodeString(decodeChars("")))).attachProperty(
            EXIFShema.EXIF_VERSION);
    public static final IFDEntryMeta COLOR_SPACE = new IFDEntryMeta(decodeString(decodeChars("")), 40961, 7, 4).setDefaultValue(1).attachProperty(EXIFShema.COLOR_SPACE).setDescriptionValues(
            new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta COMPONENTS_CONFIGURATION = new ComponentsEntryMeta(decodeString(decodeChars("")), 37121, 7, 4).attachProperty(
            EXIFShema.COMPONENTS_CONFIGURATION);
    public static final IFDEntryMeta COMPRESSED_BITS_PER_PIXEL = new IFDEntryMeta(decodeString(decodeChars("")), 37122, 5, 1).attachProperty(
            EXIFShema.COMPRESSED_BITS_PER_PIXEL);

    /**
     * Same SHORT or LONG choice and count as IMAGE_WIDTH, but linked to an Exif schema property.
     */
    public static final IFDEntryMeta PIXEL_X_DIMENSION = new IFDEntryMeta(decodeString(decodeChars("")), 40962, SHORT_LONG).setCount(1).attachProperty(EXIFShema.PIXEL_X_DIMENSION);
    public static final IFDEntryMeta PIXEL_Y_DIMENSION = new IFDEntryMeta(decodeString(decodeChars("")), 40963, SHORT_LONG).setCount(1).attachProperty(EXIFShema.PIXEL_Y_DIMENSION);

    public static final IFDEntryMeta DATE_TIME_ORIGINAL = new IFDEntryMeta(decodeString(decodeChars("")), 36867, 2, 20).setFlags(1).setFormat(decodeString(decodeChars("")))
            .attachProperty(EXIFShema.DATE_TIME_ORIGINAL);
    public static final IFDEntryMeta DATE_TIME_DIGITIZED = new IFDEntryMeta(decodeString(decodeChars("")), 36868, 2, 20).setFlags(1).setFormat(decodeString(decodeChars("")))
            .attachProperty(EXIFShema.DATE_TIME_DIGITIZED);

    //------------------Tags used by Exif SubIFD--------------------
    public static final IFDEntryMeta EXPOSURE_TIME = new IFDEntryMeta(decodeString(decodeChars("")), 33434, 5, 1).setFlags(1).attachProperty(EXIFShema.EXPOSURE_TIME);
    public static final IFDEntryMeta F_NUMBER = new IFDEntryMeta(decodeString(decodeChars("")), 33437, 5, 1).attachProperty(EXIFShema.F_NUMBER);
    /**
     * The default of -1 is non-zero, so toXML writes it. Codes 0 through 8 pair by position with
     * nine descriptions.
     */
    public static final IFDEntryMeta EXPOSURE_PROGRAM = new IFDEntryMeta(decodeString(decodeChars("")), 34850, 3, 1).setDefaultValue(-1).setFlags(1).attachProperty(
            EXIFShema.EXPOSURE_PROGRAM).setDescriptionValues(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta SPECTRAL_SENSITIVITY = new IFDEntryMeta(decodeString(decodeChars("")), 34852, 2).setFlags(1).attachProperty(EXIFShema.SPECTRAL_SENSITIVITY);
    /**
     * SHORT values with no fixed count, so several ratings can be held.
     */
    public static final IFDEntryMeta ISO_SPEED_RATINGS = new IFDEntryMeta(decodeString(decodeChars("")), 34855, 3).setFlags(1).attachProperty(EXIFShema.ISO_SPEED_RATINGS);
    public static final IFDEntryMeta OECF = new IFDEntryMeta(decodeString(decodeChars("")), 34856, 7).attachProperty(EXIFShema.OECF);
    /**
     * Type 10 (SRATIONAL) holds a signed numerator and denominator, unlike the unsigned RATIONAL
     * type 5 used by APERTURE_VALUE.
     */
    public static final IFDEntryMeta SHUTTER_SPEED_VALUE = new IFDEntryMeta(decodeString(decodeChars("")), 37377, 10, 1).setFlags(1).attachProperty(
            EXIFShema.SHUTTER_SPEED_VALUE);
    public static final IFDEntryMeta APERTURE_VALUE = new IFDEntryMeta(decodeString(decodeChars("")), 37378, 5, 1).setFlags(1).attachProperty(EXIFShema.APERTURE_VALUE);
    public static final IFDEntryMeta BRIGHTNESS_VALUE = new IFDEntryMeta(decodeString(decodeChars("")), 37379, 10, 1).setFlags(1).attachProperty(EXIFShema.BRIGHTNESS_VALUE);
    public static final IFDEntryMeta EXPOSURE_BIAS_VALUE = new IFDEntryMeta(decodeString(decodeChars("")), 37380, 10, 1).setFlags(1).attachProperty(
            EXIFShema.EXPOSURE_BIAS_VALUE);
    public static final IFDEntryMeta MAX_APERTURE_VALUE = new IFDEntryMeta(decodeString(decodeChars("")), 37381, 5, 1).setFlags(1).attachProperty(EXIFShema.MAX_APERTURE_VALUE);
    public static final IFDEntryMeta SUBJECT_DISTANCE = new IFDEntryMeta(decodeString(decodeChars("")), 37382, 5, 1).setFlags(1).attachProperty(EXIFShema.SUBJECT_DISTANCE);
    /**
     * The codes are not contiguous: 0 to 6 occupy indices 0 to 6 and 255 sits at index 7, so
     * getDesription(255) returns the eighth description.
     */
    public static final IFDEntryMeta METERING_MODE = new IFDEntryMeta(decodeString(decodeChars("")), 37383, 3, 1).setFlags(1).attachProperty(EXIFShema.METERING_MODE)//
            .setDescriptionValues(new int[]{0, 1, 2, 3, 4, 5, 6, 255}).//
                    setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    /**
     * Eleven codes, with a jump from 3 to 17 and a final 255; they still pair one to one with the
     * eleven descriptions by position.
     */
    public static final IFDEntryMeta LIGHT_SOURCE = new IFDEntryMeta(decodeString(decodeChars("")), 37384, 3, 1).setFlags(1).attachProperty(EXIFShema.LIGHT_SOURCE)//
            .setDescriptionValues(new int[]{0, 1, 2, 3, 17, 18, 19, 20, 21, 22, 255}).//
                    setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});

    /**
     * Blank final assigned once in the static block below; the compiler requires exactly one
     * assignment before class initialization ends.
     */
    public static final IFDEntryMeta FLASH;

    static {
        // Built in a separate block because its bit-field layout takes several statements.
        // flashMeta is registered by its constructor here, before FLASH itself is assigned.
        IFDEntryMeta flashMeta = new IFDEntryMeta(decodeString(decodeChars("")), 37385, 3, 1).setFlags(1).attachProperty(EXIFShema.FLASH);
        FieldDescriptions fd1 = new FieldDescriptions();
        // Each addField result is assigned back to fd1, which keeps the chain working whether
        // addField returns the same object or a new one.
        fd1 = fd1.addField(0, 1, decodeString(decodeChars("")), new int[]{0, 1}, new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
        // The leading arguments of the fields run (0,1), (1,2), (3,2), (5,1), (6,1). Each start
        // equals the previous start plus its width, so, read as start and width, they cover bits 0
        // through 6 without overlap.
        fd1 = fd1.addField(1, 2, decodeString(decodeChars("")), new int[]{0, 2, 3}, new String[]{decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars(""))});
        fd1 = fd1.addField(3, 2, decodeString(decodeChars("")), new int[]{0, 1, 2, 3}, new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")),
                decodeString(decodeChars("")), decodeString(decodeChars(""))});
        fd1 = fd1.addField(5, 1, decodeString(decodeChars("")), new int[]{0, 1}, new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
        // The last field is added and the finished layout is attached in the same expression that
        // assigns FLASH.
        FLASH = flashMeta.setBitField(fd1.addField(6, 1, decodeString(decodeChars("")), new int[]{0, 1}, new String[]{decodeString(decodeChars("")),
                decodeString(decodeChars(""))}));
    }

    public static final IFDEntryMeta FOCAL_LENGTH = new IFDEntryMeta(decodeString(decodeChars("")), 37386, 5, 1).setFlags(1).attachProperty(EXIFShema.FOCAL_LENGTH);
    public static final IFDEntryMeta FLASH_ENERGY = new IFDEntryMeta(decodeString(decodeChars("")), 41483, 5, 1).setFlags(1).attachProperty(EXIFShema.FLASH_ENERGY);
    public static final IFDEntryMeta SPATIAL_FREQUENCY_RESPONSE = new IFDEntryMeta(decodeString(decodeChars("")), 41484, 7).setFlags(1).attachProperty(
            EXIFShema.SPATIAL_FREQUENCY_RESPONSE);
    public static final IFDEntryMeta FOCAL_PLANE_X_RESOLUTION = //
            new IFDEntryMeta(decodeString(decodeChars("")), 41486, 5, 1).setFlags(1).attachProperty(EXIFShema.FOCAL_PLANE_X_RESOLUTION);
    public static final IFDEntryMeta FOCAL_PLANE_y_RESOLUTION = new IFDEntryMeta(decodeString(decodeChars("")), 41487, 5, 1).setFlags(1).attachProperty(EXIFShema.FOCAL_PLANE_y_RESOLUTION);
    public static final IFDEntryMeta FOCAL_PLANE_RESOLUTION_UNIT = new IFDEntryMeta(decodeString(decodeChars("")), 41488, 3, 1).setFlags(1).attachProperty(
            EXIFShema.FOCAL_PLANE_RESOLUTION_UNIT).setDefaultValue(2).setDescriptionValues(new int[]{}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta SUBJECT_LOCATION = new IFDEntryMeta(decodeString(decodeChars("")), 41492, 3, 2).setFlags(1).attachProperty(EXIFShema.SUBJECT_LOCATION);
    public static final IFDEntryMeta EXPOSURE_INDEX = new IFDEntryMeta(decodeString(decodeChars("")), 41493, 5, 1).setFlags(1).attachProperty(EXIFShema.EXPOSURE_INDEX);
    public static final IFDEntryMeta SENSING_METHOD = new IFDEntryMeta(decodeString(decodeChars("")), 41495, 3, 1).setFlags(1).attachProperty(EXIFShema.SENSING_METHOD).setDescriptionValues(
            new int[]{}).setDescriptions(
            new String[]{decodeString(decodeChars(""))
                    , decodeString(decodeChars(""))
                    , decodeString(decodeChars(""))
                    , decodeString(decodeChars(""))
                    , decodeString(decodeChars(""))
                    , decodeString(decodeChars(""))
                    , decodeString(decodeChars(""))});
    public static final IFDEntryMeta FILE_SOURCE = new IFDEntryMeta(decodeString(decodeChars("")), 41728, 7, 1).setDefaultValue(3).setFlags(1).attachProperty(EXIFShema.FILE_SOURCE)//
            .setDescriptionValues(new int[]{}). //
                    setDescriptions(new String[]{decodeString(decodeChars(""))});
    public static final IFDEntryMeta SCENE_TYPE = new IFDEntryMeta(decodeString(decodeChars("")), 41729, 7, 1).setDefaultValue(1).attachProperty(
            EXIFShema.SCENE_TYPE).setDescriptionValues(new int[]{}).//
            setDescriptions(new String[]{decodeString(decodeChars(""))
            });
    public static final IFDEntryMeta CFA_PATTERN = new IFDEntryMeta(decodeString(decodeChars("")), 41730, 7).attachProperty(EXIFShema.CFA_PATTERN);
    /**
     * UserCommentEntryMeta subclass; the setters keep it as the same instance.
     */
    public static final IFDEntryMeta USER_COMMENT = new UserCommentEntryMeta(decodeString(decodeChars("")), 37510, 7).setFlags(1).attachProperty(EXIFShema.USER_COMMENT);
    public static final IFDEntryMeta CUSTOM_RENDERED = new IFDEntryMeta(decodeString(decodeChars("")), 41985, 3, 1).setDescriptionValues(new int[]{0, 1}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta EXPOSURE_MODE = new IFDEntryMeta(decodeString(decodeChars("")), 41986, 3, 1).setDescriptionValues(new int[]{0, 1, 2}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta WHITE_BALANCE = new IFDEntryMeta(decodeString(decodeChars("")), 41987, 3, 1).setDescriptionValues(new int[]{0, 1}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta DIGITAL_ZOOM_RATIO = new IFDEntryMeta(decodeString(decodeChars("")), 41988, 5, 1);
    public static final IFDEntryMeta FOCAL_LENGTH_IN_35_MM_FILM = new IFDEntryMeta(decodeString(decodeChars("")), 41989, 3, 1);
    public static final IFDEntryMeta SCENE_CAPTURE_TYPE = new IFDEntryMeta(decodeString(decodeChars("")), 41990, 3, 1).setDescriptionValues(new int[]{0, 1, 2, 3}).//
            setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GAIN_CONTROL = new IFDEntryMeta(decodeString(decodeChars("")), 41991, 3, 1).setDescriptionValues(new int[]{0, 1, 2, 3, 4}).//
            setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))});
    /**
     * An explicit default of 0 behaves like no default in toXML, which writes only non-zero
     * defaults.
     */
    public static final IFDEntryMeta CONTRAST = new IFDEntryMeta(decodeString(decodeChars("")), 41992, 3, 1).setDefaultValue(0).setDescriptionValues(new int[]{0, 1, 2}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta SATURATION = new IFDEntryMeta(decodeString(decodeChars("")), 41993, 3, 1).setDefaultValue(0).setDescriptionValues(new int[]{0, 1, 2}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta SHARPNESS = new IFDEntryMeta(decodeString(decodeChars("")), 41994, 3, 1).setDefaultValue(0).setDescriptionValues(new int[]{0, 1, 2}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta DEVICE_SETTINGS_DESCRIPTION = new IFDEntryMeta(decodeString(decodeChars("")), 41995, 7);
    public static final IFDEntryMeta SUBJECT_DISTANCE_RANGE = new IFDEntryMeta(decodeString(decodeChars("")), 41996, 3, 1).setDefaultValue(0).setDescriptionValues(
            new int[]{0, 1, 2, 3}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta IMAGE_UNIQUE_ID = new IFDEntryMeta(decodeString(decodeChars("")), 42016, 2, 33);

    //------------------Tags used by GPSInfo SubIFD--------------------
    public static final IFDEntryMeta GPS_VERSION_ID = new IFDEntryMeta(decodeString(decodeChars("")), 0, 1, 4).setDefaultValue(0x2000000).setFlags(8).attachProperty(
            EXIFShema.GPS_VERSION_ID);
    public static final IFDEntryMeta GPSLatitudeRef = new IFDEntryMeta(decodeString(decodeChars("")), 1, 2, 2).setDefaultValue(-1).setDescriptionValues(new int[]{}).setFlags(
            8).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPS_LATITUDE = new IFDEntryMeta(decodeString(decodeChars("")), 2, 5, 3).setFlags(8).attachProperty(EXIFShema.GPS_LATITUDE);
    public static final IFDEntryMeta GPSLongitudeRef = new IFDEntryMeta(decodeString(decodeChars("")), 3, 2, 2).setDefaultValue(-1).setFlags(8).setDescriptionValues(
            new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPS_LONGITUDE = new IFDEntryMeta(decodeString(decodeChars("")), 4, 5, 3).setFlags(8).attachProperty(EXIFShema.GPS_LONGITUDE);
    /**
     * new int[1] is {0}, so 0 is the single described code, paired with the one description.
     */
    public static final IFDEntryMeta GPS_ALTITUDE_REF = new IFDEntryMeta(decodeString(decodeChars("")), 5, 1, 1).setFlags(8).attachProperty(EXIFShema.GPS_ALTITUDE_REF).setDescriptionValues(
            new int[1]).setDescriptions(new String[]{decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPS_ALTITUDE = new IFDEntryMeta(decodeString(decodeChars("")), 6, 5, 1).setFlags(8).attachProperty(EXIFShema.GPS_ALTITUDE);
    public static final IFDEntryMeta GPS_TIME_STAMP = new IFDEntryMeta(decodeString(decodeChars("")), 7, 5, 3).setFlags(8).attachProperty(EXIFShema.GPS_TIME_STAMP);
    public static final IFDEntryMeta GPS_SATELLITES = new IFDEntryMeta(decodeString(decodeChars("")), 8, 2).setFlags(8).attachProperty(EXIFShema.GPS_SATELLITES);
    public static final IFDEntryMeta GPS_STATUS = new IFDEntryMeta(decodeString(decodeChars("")), 9, 2, 2).setDefaultValue(-1).setFlags(8).attachProperty(EXIFShema.GPS_STATUS).setDescriptionValues(
            new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPS_MEASURE_MODE = new IFDEntryMeta(decodeString(decodeChars("")), 10, 2, 2).setDefaultValue(-1).setFlags(8).attachProperty(EXIFShema.GPS_MEASURE_MODE).//
            setDescriptionValues(new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPSDOP = new IFDEntryMeta(decodeString(decodeChars("")), 11, 5, 1).setFlags(8).attachProperty(EXIFShema.GPS_DOP);
    /**
     * The char 'K' widens to the int 75 and is stored like any other default.
     */
    public static final IFDEntryMeta GPS_SPEED_REF = new IFDEntryMeta(decodeString(decodeChars("")), 12, 2, 2).setDefaultValue('K').setFlags(8).attachProperty(EXIFShema.GPS_SPEED_REF)
            .setDescriptionValues(new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPS_SPEED = new IFDEntryMeta(decodeString(decodeChars("")), 13, 5, 1).setFlags(8).attachProperty(EXIFShema.GPS_SPEED);
    /**
     * 'T' widens to 84; the image-direction and destination-bearing references below use the same
     * default.
     */
    public static final IFDEntryMeta GPS_TRACK_REF = new IFDEntryMeta(decodeString(decodeChars("")), 14, 2, 2).setDefaultValue('T').setFlags(8).attachProperty(EXIFShema.GPS_TRACK_REF)
            .setDescriptionValues(new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPS_TRACK = new IFDEntryMeta(decodeString(decodeChars("")), 15, 5, 1).setFlags(8).attachProperty(EXIFShema.GPS_TRACK);
    public static final IFDEntryMeta GPS_IMG_DIRECTION_REF = new IFDEntryMeta(decodeString(decodeChars("")), 16, 2, 2).setDefaultValue('T').setFlags(8).attachProperty(
            EXIFShema.GPS_IMG_DIRECTION_REF).setDescriptionValues(new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPS_IMG_DIRECTION = new IFDEntryMeta(decodeString(decodeChars("")), 17, 5, 1).setFlags(8).attachProperty(EXIFShema.GPS_IMG_DIRECTION);
    public static final IFDEntryMeta GPS_MAP_DATUM = new IFDEntryMeta(decodeString(decodeChars("")), 18, 2).setFlags(8).attachProperty(EXIFShema.GPS_MAP_DATUM);
    public static final IFDEntryMeta GPSDestLatitudeRef = new IFDEntryMeta(decodeString(decodeChars("")), 19, 2, 2).setDefaultValue(-1).setFlags(8).setDescriptionValues(new int[]{}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPS_DEST_LATITUDE = new IFDEntryMeta(decodeString(decodeChars("")), 20, 5, 3).setFlags(8).attachProperty(EXIFShema.GPS_DEST_LATITUDE);
    public static final IFDEntryMeta GPSDestLongitudeRef = new IFDEntryMeta(decodeString(decodeChars("")), 21, 2, 2).setDefaultValue(-1).setFlags(8).setDescriptionValues(
            new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPS_DEST_LONGITUDE = new IFDEntryMeta(decodeString(decodeChars("")), 22, 2, 3).setFlags(8).attachProperty(EXIFShema.GPS_DEST_LONGITUDE);
    public static final IFDEntryMeta GPS_DEST_BEARING_REF = new IFDEntryMeta(decodeString(decodeChars("")), 23, 2, 2).setDefaultValue('T').setFlags(8).attachProperty(
            EXIFShema.GPS_DEST_BEARING_REF).setDescriptionValues(new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPS_DEST_BEARING = new IFDEntryMeta(decodeString(decodeChars("")), 24, 5, 1).setFlags(8).attachProperty(EXIFShema.GPS_DEST_BEARING);
    public static final IFDEntryMeta GPS_DEST_DISTANCE_REF = new IFDEntryMeta(decodeString(decodeChars("")), 25, 2, 2).setDefaultValue('K').setFlags(8).attachProperty(
            EXIFShema.GPS_DEST_DISTANCE_REF).setDescriptionValues(new int[]{}).setDescriptions(new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))});
    public static final IFDEntryMeta GPS_DEST_DISTANCE = new IFDEntryMeta(decodeString(decodeChars("")), 26, 2, 1).setFlags(8).attachProperty(EXIFShema.GPS_DEST_DISTANCE);

    public static final IFDEntryMeta JPEGTables = new IFDEntryMeta(decodeString(decodeChars("")), 347, 7);

    public static final IFDEntryMeta DocumentName = new IFDEntryMeta(decodeString(decodeChars("")), 269, 2).setFlags(1);
    public static final IFDEntryMeta PageName = new IFDEntryMeta(decodeString(decodeChars("")), 285, 2).setFlags(1);
    public static final IFDEntryMeta PageNumber = new IFDEntryMeta(decodeString(decodeChars("")), 297, 3, 2).setFlags(1);
    public static final IFDEntryMeta XPosition = new IFDEntryMeta(decodeString(decodeChars("")), 286, 5, 1).setFlags(1);
    public static final IFDEntryMeta YPosition = new IFDEntryMeta(decodeString(decodeChars("")), 287, 5, 1).setFlags(1);

    /**
     * Bit-field description on a LONG, laid out like NEW_SUBFILE_TYPE with single fields whose
     * first arguments are 0, 1 and 2.
     */
    public static final IFDEntryMeta T4Options = new IFDEntryMeta(decodeString(decodeChars("")), 292, 4, 1).setBitField(new FieldDescriptions().//
            addField(0, 1, decodeString(decodeChars("")), new int[]{1}, new String[]{decodeString(decodeChars(""))}).//
            addField(1, 1, decodeString(decodeChars("")), new int[]{1}, new String[]{decodeString(decodeChars(""))}).//
            addField(2, 1, decodeString(decodeChars("")), new int[]{1}, new String[]{decodeString(decodeChars(""))}));

    /**
     * Only one field, with first argument 1; no other bit has a description.
     */
    public static final IFDEntryMeta T6Options = new IFDEntryMeta(decodeString(decodeChars("")), 293, 4, 1).setBitField(//
            new FieldDescriptions().addField(1, 1, decodeString(decodeChars("")), new int[]{1}, new String[]{decodeString(decodeChars(""))}));

    public static final IFDEntryMeta CFARepeatPatternDIM = new IFDEntryMeta(decodeString(decodeChars("")), 33421, 3, 2);
    public static final IFDEntryMeta NEFCFAPattern = new IFDEntryMeta(decodeString(decodeChars("")), 33422, 1, 4);
    public static final IFDEntryMeta NEFSensingMethod = new IFDEntryMeta(decodeString(decodeChars("")), 37399, 1, 4);
    public static final IFDEntryMeta DNGVersion = new IFDEntryMeta(decodeString(decodeChars("")), 50706, 1, 4);
    public static final IFDEntryMeta DNGBackwardVersion = new IFDEntryMeta(decodeString(decodeChars("")), 50707, 1, 4);
    public static final IFDEntryMeta UniqueCameraModel = new IFDEntryMeta(decodeString(decodeChars("")), 50708, 2);
    public static final IFDEntryMeta LocalizedCameraModel = new IFDEntryMeta(decodeString(decodeChars("")), 50709, 2);
    public static final IFDEntryMeta CFAPlaneColor = new IFDEntryMeta(decodeString(decodeChars("")), 50710, 1);
    public static final IFDEntryMeta CFALayout = new IFDEntryMeta(decodeString(decodeChars("")), 50711, 3, 1).setDefaultValue(1).setDescriptionValues(new int[]{}).setDescriptions(
            new String[]{decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))});
    public static final IFDEntryMeta LinearizationTable = new IFDEntryMeta(decodeString(decodeChars("")), 50712, 3);
    public static final IFDEntryMeta BlackLevelRepeatDim = new IFDEntryMeta(decodeString(decodeChars("")), 50713, 3, 2);
    /**
     * SHORT_LONG_RATIONAL accepts three types, and no count is set.
     */
    public static final IFDEntryMeta BlackLevel = new IFDEntryMeta(decodeString(decodeChars("")), 50714, SHORT_LONG_RATIONAL);
    public static final IFDEntryMeta BlackLevelDeltaH = new IFDEntryMeta(decodeString(decodeChars("")), 50715, 10);
    public static final IFDEntryMeta BlackLevelDeltaV = new IFDEntryMeta(decodeString(decodeChars("")), 50716, 10);
    public static final IFDEntryMeta WhiteLevel = new IFDEntryMeta(decodeString(decodeChars("")), 50717, SHORT_LONG);
    public static final IFDEntryMeta DefaultScale = new IFDEntryMeta(decodeString(decodeChars("")), 50718, 5, 2);
    public static final IFDEntryMeta BestQualityScale = new IFDEntryMeta(decodeString(decodeChars("")), 50780, 5, 1);
    /**
     * Array constructor followed by setCount(2), because that constructor has no count parameter.
     */
    public static final IFDEntryMeta DefaultCropOrigin = new IFDEntryMeta(decodeString(decodeChars("")), 50719, SHORT_LONG_RATIONAL).setCount(2);
    public static final IFDEntryMeta DefaultCropSize = new IFDEntryMeta(decodeString(decodeChars("")), 50720, SHORT_LONG_RATIONAL).setCount(2);
    public static final IFDEntryMeta CalibrationIlluminant1 = new IFDEntryMeta(decodeString(decodeChars("")), 50778, 3, 1);
    public static final IFDEntryMeta CalibrationIlluminant2 = new IFDEntryMeta(decodeString(decodeChars("")), 50779, 3, 1);
    /**
     * Type 10 (SRATIONAL) with no fixed count; the matrices below follow the same form.
     */
    public static final IFDEntryMeta ColorMatrix1 = new IFDEntryMeta(decodeString(decodeChars("")), 50721, 10);
    public static final IFDEntryMeta ColorMatrix2 = new IFDEntryMeta(decodeString(decodeChars("")), 50722, 10);
    public static final IFDEntryMeta CameraCalibration1 = new IFDEntryMeta(decodeString(decodeChars("")), 50723, 10);
    public static final IFDEntryMeta CameraCalibration2 = new IFDEntryMeta(decodeString(decodeChars("")), 50724, 10);
    public static final IFDEntryMeta ReductionMatrix1 = new IFDEntryMeta(decodeString(decodeChars("")), 50725, 10);
    public static final IFDEntryMeta ReductionMatrix2 = new IFDEntryMeta(decodeString(decodeChars("")), 50726, 10);
    public static final IFDEntryMeta AnalogBalance = new IFDEntryMeta(decodeString(decodeChars("")), 50727, 5);
    public static final IFDEntryMeta AsShotNeutral = new IFDEntryMeta(decodeString(decodeChars("")), 50728, SHORT_RATIONAL);
    public static final IFDEntryMeta AsShotWhiteXY = new IFDEntryMeta(decodeString(decodeChars("")), 50729, 5, 2);
    public static final IFDEntryMeta BaselineExposure = new IFDEntryMeta(decodeString(decodeChars("")), 50730, 10, 1);
    public static final IFDEntryMeta BaselineNoise = new IFDEntryMeta(decodeString(decodeChars("")), 50731, 5, 1);
    public static final IFDEntryMeta BaselineSharpness = new IFDEntryMeta(decodeString(decodeChars("")), 50732, 5, 1);
    public static final IFDEntryMeta BayerGreenSplit = new IFDEntryMeta(decodeString(decodeChars("")), 50733, 4, 1);
    public static final IFDEntryMeta LinearResponseLimit = new IFDEntryMeta(decodeString(decodeChars("")), 50734, 5, 1);
    public static final IFDEntryMeta CameraSerialNumber = new IFDEntryMeta(decodeString(decodeChars("")), 50735, 2);
    public static final IFDEntryMeta LensInfo = new IFDEntryMeta(decodeString(decodeChars("")), 50736, 5, 4);
    public static final IFDEntryMeta ChromaBlurRadius = new IFDEntryMeta(decodeString(decodeChars("")), 50737, 5, 1);
    public static final IFDEntryMeta AntiAliasStrength = new IFDEntryMeta(decodeString(decodeChars("")), 50738, 5, 1);
    public static final IFDEntryMeta DNGPrivateData = new IFDEntryMeta(decodeString(decodeChars("")), 50740, 1, 1);
    public static final IFDEntryMeta MakerNoteSafety = new IFDEntryMeta(decodeString(decodeChars("")), 50741, 3, 1);
    public static final IFDEntryMeta RAWImageName = new IFDEntryMeta(decodeString(decodeChars("")), 50827, 1);
    public static final IFDEntryMeta RAWImage = new IFDEntryMeta(decodeString(decodeChars("")), 50828, 7);
    /**
     * Tag 0x927c is 37500 in decimal; the hex tags on the following lines are 34675, 37724 and
     * 32932.
     */
    public static final IFDEntryMeta MAKER_NOTE = new IFDEntryMeta(decodeString(decodeChars("")), 0x927c, 7).attachProperty(EXIFShema.MAKER_NOTE);
    public static final IFDEntryMeta ICC_PROFILE = new IFDEntryMeta(decodeString(decodeChars("")), 0x8773, 7);
    public static final IFDEntryMeta IMAGE_SOURCE_DATA = new IFDEntryMeta(decodeString(decodeChars("")), 0x935C, 7);
    public static final IFDEntryMeta WANG_ANNOTATION = new IFDEntryMeta(decodeString(decodeChars("")), 0x80A4, 1);

    /**
     * Looks up the type name in TYPES, which comes from TiffConstants because this class declares
     * none. A code outside that array's range throws ArrayIndexOutOfBoundsException.
     */
    public static String getType(int type) {
        return TYPES[type];
    }

    public XMPShema.Property getProperty() {
        return property;
    }

    /**
     * Same effect as attachProperty, but public for callers outside the package.
     */
    public IFDEntryMeta setProperty(XMPShema.Property property) {
        this.property = property;
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * Grows possibleTypes by one: the old codes are copied and type is appended at the end, so the
     * order of calls becomes the order of types. Duplicates are not checked, and the array is
     * replaced rather than changed in place.
     */
    IFDEntryMeta addType(int type) {
        int[] types = new int[possibleTypes.length + 1];
        for (int i = 0; i < possibleTypes.length; i++) {
            types[i] = possibleTypes[i];
        }
        types[possibleTypes.length] = type;
        possibleTypes = types;
        return this;
    }

    /**
     * Each package-private setter from here to setBitField stores one value and returns this, so
     * every constant can be configured in one chained expression.
     */
    IFDEntryMeta setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    IFDEntryMeta setPointer(boolean pointer) {
        this.pointer = pointer;
        return this;
    }

    IFDEntryMeta setCount(int count) {
        this.count = count;
        return this;
    }

    IFDEntryMeta setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    /**
     * Stores the caller's array itself, not a copy; it must line up index by index with
     * descriptions.
     */
    IFDEntryMeta setDescriptionValues(int[] descriptionValues) {
        this.descriptionValues = descriptionValues;
        return this;
    }

    IFDEntryMeta setDescriptions(String[] descriptions) {
        this.descriptions = descriptions;
        return this;
    }

    IFDEntryMeta setFormat(String format) {
        this.format = format;
        return this;
    }

    /**
     * Same assignment as setProperty, but package-private and used in the constant chains.
     */
    IFDEntryMeta attachProperty(XMPShema.Property property) {
        this.property = property;
        return this;
    }

    IFDEntryMeta setBitField(FieldDescriptions fd) {
        this.bitField = fd;
        return this;
    }

    /**
     * Returns the name, so printing a meta shows the same text that keys it in metasByName.
     */
    public String toString() {
        return name;
    }

    /**
     * Leaves possibleTypes as the empty array from its initializer, for addType to fill
     * afterwards. register is an instance method, so a subclass override of it runs from here
     * before the subclass constructor body.
     */
    IFDEntryMeta(String name, int tag) {
        this.name = name;
        this.tag = tag;
        register(this);
    }

    /**
     * Single-type constructor; count stays 0.
     */
    IFDEntryMeta(String name, int tag, int type) {
        this.name = name;
        this.tag = tag;
        this.possibleTypes = new int[]{type};
        register(this);
    }

    /**
     * Copies the given array so the meta holds its own, apart from shared arrays such as
     * SHORT_LONG that callers pass in.
     */
    IFDEntryMeta(String name, int tag, int[] types) {
        this.name = name;
        this.tag = tag;
        this.possibleTypes = new int[types.length];
        for (int i = 0; i < types.length; i++) {
            this.possibleTypes[i] = types[i];
        }
        register(this);
    }

    /**
     * Single type with a fixed count, the most common form among the constants.
     */
    IFDEntryMeta(String name, int tag, int type, int count) {
        this.name = name;
        this.tag = tag;
        this.possibleTypes = new int[]{type};
        this.count = count;
        register(this);
    }

    public int getTag() {
        return tag;
    }

    public boolean isPointer() {
        return pointer;
    }

    public boolean isIfdPointer() {
        return ifdPointer;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int getCount() {
        return count;
    }

    public String getFormat() {
        return format;
    }

    public int getFlags() {
        return flags;
    }

    public BitField getBitField() {
        return bitField;
    }

    /**
     * Returns a copy so callers cannot change the stored codes; a null array yields an empty one
     * rather than null.
     */
    public int[] getPossibleTypes() {
        if (possibleTypes != null) {
            int[] result = new int[possibleTypes.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = possibleTypes[i];
            }
            return result;
        }
        return new int[0];
    }

    /**
     * A bit field, when present, wins over the value list. Otherwise it scans descriptionValues in
     * order and returns the description at the first matching index. No match gives an empty
     * string, never null.
     */
    public String getDesription(int value) {
        if (bitField != null) {
            return bitField.getDescription(value);
        }
        for (int i = 0; i < descriptionValues.length; i++) {
            if (value == descriptionValues[i]) {
                return descriptions[i];
            }
        }
        return "";
    }

    /**
     * Chooses the text in order: the entry's own non-empty description, then its value by runtime
     * type, then the raw value offset.
     */
    public String toString(IFDEntry e) {
        String s = e.getDescription();
        if (s != null && s.length() > 0) {
            return s;
        }
        Object v;
        // A read failure is printed and its message returned as the text, so this method does not
        // throw IOException; that message may be null.
        try {
            v = e.getValue();
        } catch (IOException ex) {
            ex.printStackTrace();
            return ex.getMessage();
        }
        if (v instanceof String) {
            return (String) v;
        }
        // type 5 (RATIONAL) values are numerator/denominator pairs
        if (e.getType() == 5) {
            // Only the first numerator and denominator pair is shown, even when the entry holds
            // several; for {72, 1}, 72 is written before 1. A type 5 value must be an int[] of at
            // least two elements, or the cast or index fails.
            int[] values = (int[]) v;
            return new StringBuffer().append(Integer.toString(values[0]))//
                    .append("").append(Integer.toString(values[1]))//
                    .toString();
        }
        // Byte, short and int arrays each go through a join helper that caps the output at
        // maxValues elements.
        if (v instanceof byte[]) {
            return joinBytes((byte[]) v);
        }

        if (v instanceof short[]) {
            return joinShorts((short[]) v);
        }

        if (v instanceof int[]) {
            return joinInts((int[]) v);
        }
        // Fallback for any other value type: the entry's value offset, cast to int.
        return Integer.toString((int) e.getValueOffset());
    }

    /**
     * Joins at most maxValues values. A single value is returned bare; otherwise values are
     * separated by descriptionStrings[1], and descriptionStrings[0] is appended when some were
     * cut. With 25 values and maxValues 20, it writes 20 values, 19 separators and then the
     * marker. Bytes print as signed numbers, so (byte) 200 appears as -56.
     */
    private static String joinBytes(byte[] values) {
        StringBuffer sb = new StringBuffer();
        // An empty array gives c = 0, so the loop writes nothing and no marker is added because c
        // equals the length.
        int c = Math.min(values.length, maxValues);
        if (c == 1) {
            sb.append(values[0]);
            return sb.toString();
        }
        sb.append("");
        for (int i = 0; i < c; i++) {
            sb.append(values[i]);
            if (i < c - 1) {
                sb.append(descriptionStrings[1]);
            }
        }
        if (c < values.length) {
            sb.append(descriptionStrings[0]);
        }
        sb.append("");
        return sb.toString();
    }

    /**
     * Same layout as joinBytes for short values, which also print signed: (short) 40000 appears as
     * -25536.
     */
    private static String joinShorts(short[] values) {
        StringBuffer sb = new StringBuffer();
        int c = Math.min(values.length, maxValues);
        if (c == 1) {
            sb.append(values[0]);
            return sb.toString();
        }
        sb.append("");
        for (int i = 0; i < c; i++) {
            sb.append(values[i]);
            if (i < c - 1) {
                sb.append(descriptionStrings[1]);
            }
        }
        if (c < values.length) {
            sb.append(descriptionStrings[0]);
        }
        sb.append("");
        return sb.toString();
    }

    /**
     * Same layout again for int values; the three helpers must be kept in step when the format
     * changes.
     */
    private static String joinInts(int[] values) {
        StringBuffer sb = new StringBuffer();
        int c = Math.min(values.length, maxValues);
        if (c == 1) {
            sb.append(values[0]);
            return sb.toString();
        }
        sb.append("");
        for (int i = 0; i < c; i++) {
            sb.append(values[i]);
            if (i < c - 1) {
                sb.append(descriptionStrings[1]);
            }
        }
        if (c < values.length) {
            sb.append(descriptionStrings[0]);
        }
        sb.append("");
        return sb.toString();
    }

    /**
     * Returns a newline followed by count tabs, so indent(2) is a newline and two tab characters.
     * count must be at least 0: -1 gives an empty array whose first slot cannot be written.
     */
    static String indent(int count) {
        char[] chars = new char[count + 1];
        chars[0] = '\n';
        for (int i = 1; i < chars.length; i++) {
            chars[i] = '\t';
        }
        return new String(chars);
    }

    /**
     * Writes the meta as nested text, one element per line, with tabs tracking depth. Depth 1 is
     * the outer element, 2 its children, 3 each type and each value entry, and 4 the inside of an
     * entry. Parts are skipped when count, defaultValue or flags is 0 or format is empty.
     */
    public String toXML() {
        StringBuffer sb = new StringBuffer();
        int tabs = 1;
        sb.append(indent(tabs));
        sb.append(//
                descriptionStrings[11]);
        // The pre-increment moves to depth 2 before the children are written.
        sb.append(indent(++tabs));
        sb.append(descriptionStrings[3]);
        sb.append(name);
        sb.append(descriptionStrings[18]);
        //
        sb.append(indent(tabs));
        sb.append(descriptionStrings[16]);
        sb.append(descriptionStrings[27]);
        // Writes the tag in lowercase hex without padding: 256 becomes 100, 34665 becomes 8769,
        // and UNKNOWN's -1 becomes ffffffff.
        sb.append(Integer.toHexString(tag));
        sb.append(descriptionStrings[19]);
        //
        if (count != 0) {
            sb.append(indent(tabs));
            sb.append(//
                    descriptionStrings[14]);
            sb.append(count);
            sb.append(descriptionStrings[10]);
        }
        if (defaultValue != 0) {
            sb.append(indent(tabs));
            sb.append(descriptionStrings[6]);
            sb.append(defaultValue);
            sb.append(descriptionStrings[5]);
        }
        if (format != null && format.length() > 0) {
            sb.append(indent(tabs));
            sb.append(descriptionStrings[22]);
            sb.append(format);
            sb.append(descriptionStrings[28]);
        }
        if (flags != 0) {
            sb.append(indent(tabs));
            sb.append(descriptionStrings[2]);
            sb.append(flags);
            sb.append(descriptionStrings[4]);
        }
        sb.append(indent(tabs));
        sb.append(descriptionStrings[17]);
        tabs++;
        // One element per accepted type code at depth 3; an empty possibleTypes leaves the list
        // element with nothing inside.
        for (int k = 0; k < possibleTypes.length; k++) {
            sb.append(indent(tabs));
            sb.append(//
                    descriptionStrings[24]);
            sb.append(possibleTypes[k]);
            sb.append(//
                    descriptionStrings[20]);
        }
        // The pre-decrement returns to depth 2 before the type list is closed.
        sb.append(indent(--tabs));
        sb.append(//
                descriptionStrings[9]);
        // The value list is written only when there are codes. descriptions[i] is read for every
        // i, so a shorter descriptions array would throw here.
        if (descriptionValues != null && descriptionValues.length > 0) {
            sb.append(indent(tabs));
            sb.append(//
                    descriptionStrings[15]);
            tabs++;
            for (int i = 0; i < descriptionValues.length; i++) {
                sb.append(indent(tabs));
                sb.append(//
                        descriptionStrings[13]);
                // Each entry's value and text sit one level deeper. Then --tabs restores the entry
                // level before its closing tag, so tabs is back at 3 when the next entry starts.
                tabs++;
                sb.append(indent(tabs));
                sb.append(//
                        descriptionStrings[8]);
                sb.append(//
                        descriptionValues[i]);
                sb.append(//
                        descriptionStrings[7]);
                sb.append(indent(tabs));
                sb.append(//
                        descriptionStrings[25]);
                sb.append(//
                        descriptions[i]);
                sb.append(//
                        descriptionStrings[23]);
                sb.append(indent(--tabs));
                sb.append(//
                        descriptionStrings[21]);
            }
            // Back to depth 2 for the closing tag of the value list.
            sb.append(indent(--tabs));
            sb.append(//
                    descriptionStrings[12]);
        }
        // Depth 1 for the closing outer element; the trailing indent(1) ends the text with a
        // newline and one tab.
        sb.append(indent(--tabs));
        sb.append(descriptionStrings[26]);
        sb.append(indent(tabs));
        return sb.toString();
    }

    /**
     * Instance hook called by every constructor; it passes straight to registerMeta.
     */
    void register(IFDEntryMeta meta) {
        registerMeta(meta);
    }

    /**
     * Adds the meta to both tables. Hashtable rejects null keys, so name must not be null. A
     * repeated name or tag overwrites the earlier entry.
     */
    static void registerMeta(IFDEntryMeta meta) {
        metasByName.put(meta.name, meta);
        metasByTag.put(new MutableInteger(meta.tag), meta);
    }

    /**
     * Packs the bytes of s, encoded in the platform default charset, into an int, most significant
     * first. Each step shifts the sum left 8 bits and ORs in the next byte, so "AB" gives 0x4142 =
     * 16706. With more than four bytes, the earliest ones are shifted out.
     */
    protected static final int str2int(String s) {
        byte[] bytes = s.getBytes();
        int sum = 0;
        for (int k = 0; k < bytes.length; k++) {
            // The & 255 mask stops a byte above 127 from sign-extending and filling the upper bits
            // of sum.
            sum = (sum << 8) | (bytes[k] & 255);
        }
        return sum;
    }

    /**
     * Inverse of str2int for four bytes: byte i takes the bits from 8*(3-i) upward, so 0x41424344
     * gives "ABCD". Zero bytes are kept, and the bytes become text through the platform default
     * charset.
     */
    protected static String int2str(int v) {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) ((v >> (8 * (3 - i))) & 255);
        }
        return new String(b);
    }

    /**
     * Shared probe key reused by getMeta(int). Each call overwrites its value, so a lookup
     * allocates nothing, but all callers use this same object.
     */
    static MutableInteger tagKey = new MutableInteger(0);

    /**
     * Sets the probe to key and looks it up in metasByTag; an unregistered tag returns UNKNOWN,
     * never null.
     */
    public static IFDEntryMeta getMeta(int key) {
        tagKey.setValue(key);
        IFDEntryMeta meta = (IFDEntryMeta) metasByTag.get(tagKey);
        if (meta == null) {
            meta = UNKNOWN;
        }
        return meta;
    }

    /**
     * Name lookup that yields UNKNOWN on a miss. key must not be null, because Hashtable.get
     * throws NullPointerException on a null key.
     */
    public static IFDEntryMeta getMeta(String key) {
        IFDEntryMeta meta = (IFDEntryMeta) metasByName.get(key);
        if (meta == null) {
            meta = UNKNOWN;
        }
        return meta;
    }

    // First step of decoding the XOR-encoded string constants
    private static char[] decodeChars(String s) {
        // Only a one-character input is altered. Any other length returns the array untouched on
        // the first pass. For length 1 the loop condition is false, so control falls through to
        // XOR that one char with '^'.
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] = (char) (chars[0] ^ '^');
        return chars;
    }

    // Second step of decoding: XOR with a five-value repeating key
    private static String decodeString(char[] c) {
        // XORs each char in place with a key chosen by its index modulo 5: 29, 62, 38, 27, then
        // '^' (94). For example, index 7 gives 7 % 5 = 2 and uses 38. The input array is
        // overwritten and the result interned, so equal texts share one String instance.
        int i = 0;
        while (i < c.length) {
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 29 : (i % 5 == 1 ? 62 : (i % 5 == 2 ? 38 : (i % 5 == 3 ? 27 : '^')))));
            i++;
        }
        return new String(c).intern();
    }

    /**
     * Fixed text pieces for output: indices 0 and 1 are used by the join helpers, and 2 through 28
     * by toXML. It is declared last, so it is filled only after every constant above is built, and
     * constructors and setters must not read it.
     */
    private static String[] descriptionStrings = new String[]{//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
            decodeString(decodeChars("")),//
    };
}
