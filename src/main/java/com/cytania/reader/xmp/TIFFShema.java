package com.cytania.reader.xmp;

/**
 * The XMP schema http://ns.adobe.com/tiff/1.0/ (tiff).
 */
public class TIFFShema extends XMPShema {
    /**
     * Must be declared before the properties. Otherwise SHEMA is still null when they initialize,
     * and the class fails to load.
     */
    private static final TIFFShema SHEMA = new TIFFShema();

    /**
     * Each constant is its own Property object. Property does not override equals, so two
     * properties match only when they are the same constant.
     */
    public static final Property IMAGE_WIDTH = SHEMA.property("ImageWidth");
    public static final Property IMAGE_LENGTH = SHEMA.property("ImageLength");
    public static final Property BITS_PER_SAMPLE = SHEMA.property("BitsPerSample");
    public static final Property COMPRESSION = SHEMA.property("Compression");
    public static final Property PHOTOMETRIC_INTERPRETATION = SHEMA.property("PhotometricInterpretation");
    public static final Property IMAGE_DESCRIPTION = SHEMA.property("ImageDescription");
    public static final Property MAKE = SHEMA.property("Make");
    public static final Property MODEL = SHEMA.property("Model");
    public static final Property ORIENTATION = SHEMA.property("Orientation");
    public static final Property SAMPLES_PER_PIXEL = SHEMA.property("SamplesPerPixel");
    public static final Property X_RESOLUTION = SHEMA.property("XResolution");
    public static final Property Y_RESOLUTION = SHEMA.property("YResolution");
    public static final Property PLANAR_CONFIGURATION = SHEMA.property("PlanarConfiguration");
    public static final Property RESOLUTION_UNIT = SHEMA.property("ResolutionUnit");
    public static final Property SOFTWARE = SHEMA.property("Software");
    public static final Property DATE_TIME = SHEMA.property("DateTime");
    public static final Property ARTIST = SHEMA.property("Artist");
    public static final Property WHITE_POINT = SHEMA.property("WhitePoint");
    public static final Property PRIMARY_CHROMATICITIES = SHEMA.property("PrimaryChromaticities");
    public static final Property TRANSFER_FUNCTION = SHEMA.property("TransferFunction");
    public static final Property YCC_COEFFICIENTS = SHEMA.property("YCbCrCoefficients");
    public static final Property YCC_SUBSAMPLING = SHEMA.property("YCbCrSubSampling");
    public static final Property YCC_POSITIONING = SHEMA.property("YCbCrPositioning");
    public static final Property REFERENCE_BLACK_WHITE = SHEMA.property("ReferenceBlackWhite");
    public static final Property COPYRIGHT = SHEMA.property("Copyright");

    /**
     * The only instance. This namespace and prefix are what every TIFF property reports through
     * getShema.
     */
    private TIFFShema() {
        super("http://ns.adobe.com/tiff/1.0/", "tiff");
    }
}
