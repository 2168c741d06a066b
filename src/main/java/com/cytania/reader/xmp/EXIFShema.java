package com.cytania.reader.xmp;

/**
 * The XMP schema http://ns.adobe.com/exif/1.0/ (exif).
 */
public class EXIFShema extends XMPShema {
    /**
     * Must stay above the properties: static fields initialize in order, and property on a null
     * SHEMA would throw.
     */
    private static final EXIFShema SHEMA = new EXIFShema();

    /**
     * Each property is made once, during class initialization, from its XMP local name as written;
     * the Java field name plays no part.
     */
    public static final Property FLASHPIX_VERSION = SHEMA.property("FlashpixVersion");
    public static final Property EXIF_VERSION = SHEMA.property("ExifVersion");
    public static final Property COLOR_SPACE = SHEMA.property("ColorSpace");
    public static final Property COMPONENTS_CONFIGURATION = SHEMA.property("ComponentsConfiguration");
    public static final Property COMPRESSED_BITS_PER_PIXEL = SHEMA.property("CompressedBitsPerPixel");
    public static final Property PIXEL_X_DIMENSION = SHEMA.property("PixelXDimension");
    public static final Property PIXEL_Y_DIMENSION = SHEMA.property("PixelYDimension");
    public static final Property USER_COMMENT = SHEMA.property("UserComment");
    public static final Property MAKER_NOTE = SHEMA.property("MakerNote");
    public static final Property DATE_TIME_ORIGINAL = SHEMA.property("DateTimeOriginal");
    public static final Property DATE_TIME_DIGITIZED = SHEMA.property("DateTimeDigitized");
    public static final Property EXPOSURE_TIME = SHEMA.property("ExposureTime");
    public static final Property F_NUMBER = SHEMA.property("FNumber");
    public static final Property EXPOSURE_PROGRAM = SHEMA.property("ExposureProgram");
    public static final Property SPECTRAL_SENSITIVITY = SHEMA.property("SpectralSensitivity");
    public static final Property ISO_SPEED_RATINGS = SHEMA.property("ISOSpeedRatings");
    public static final Property OECF = SHEMA.property("OECF");
    public static final Property SHUTTER_SPEED_VALUE = SHEMA.property("ShutterSpeedValue");
    public static final Property APERTURE_VALUE = SHEMA.property("ApertureValue");
    public static final Property BRIGHTNESS_VALUE = SHEMA.property("BrightnessValue");
    public static final Property EXPOSURE_BIAS_VALUE = SHEMA.property("ExposureBiasValue");
    public static final Property MAX_APERTURE_VALUE = SHEMA.property("MaxApertureValue");
    public static final Property SUBJECT_DISTANCE = SHEMA.property("SubjectDistance");
    public static final Property METERING_MODE = SHEMA.property("MeteringMode");
    public static final Property LIGHT_SOURCE = SHEMA.property("LightSource");
    public static final Property FLASH = SHEMA.property("Flash");
    public static final Property FOCAL_LENGTH = SHEMA.property("FocalLength");
    public static final Property FLASH_ENERGY = SHEMA.property("FlashEnergy");
    public static final Property SPATIAL_FREQUENCY_RESPONSE = SHEMA.property("SpatialFrequencyResponse");
    public static final Property FOCAL_PLANE_X_RESOLUTION = SHEMA.property("FocalPlaneXResolution");
    public static final Property FOCAL_PLANE_y_RESOLUTION = SHEMA.property("FocalPlaneYResolution");
    public static final Property FOCAL_PLANE_RESOLUTION_UNIT = SHEMA.property("FocalPlaneResolutionUnit");
    public static final Property SUBJECT_LOCATION = SHEMA.property("SubjectLocation");
    public static final Property EXPOSURE_INDEX = SHEMA.property("ExposureIndex");
    public static final Property SENSING_METHOD = SHEMA.property("SensingMethod");
    public static final Property FILE_SOURCE = SHEMA.property("FileSource");
    public static final Property SCENE_TYPE = SHEMA.property("SceneType");
    public static final Property CFA_PATTERN = SHEMA.property("CFAPattern");
    /**
     * The GPS properties are made in the exif namespace too, like the rest.
     */
    public static final Property GPS_VERSION_ID = SHEMA.property("GPSVersionID");
    public static final Property GPS_LATITUDE = SHEMA.property("GPSLatitude");
    public static final Property GPS_LONGITUDE = SHEMA.property("GPSLongitude");
    public static final Property GPS_ALTITUDE_REF = SHEMA.property("GPSAltitudeRef");
    public static final Property GPS_ALTITUDE = SHEMA.property("GPSAltitude");
    public static final Property GPS_TIME_STAMP = SHEMA.property("GPSTimeStamp");
    public static final Property GPS_SATELLITES = SHEMA.property("GPSSatellites");
    public static final Property GPS_STATUS = SHEMA.property("GPSStatus");
    public static final Property GPS_MEASURE_MODE = SHEMA.property("GPSMeasureMode");
    public static final Property GPS_DOP = SHEMA.property("GPSDOP");
    public static final Property GPS_SPEED_REF = SHEMA.property("GPSSpeedRef");
    public static final Property GPS_SPEED = SHEMA.property("GPSSpeed");
    public static final Property GPS_TRACK_REF = SHEMA.property("GPSTrackRef");
    public static final Property GPS_TRACK = SHEMA.property("GPSTrack");
    public static final Property GPS_IMG_DIRECTION_REF = SHEMA.property("GPSImgDirectionRef");
    public static final Property GPS_IMG_DIRECTION = SHEMA.property("GPSImgDirection");
    public static final Property GPS_MAP_DATUM = SHEMA.property("GPSMapDatum");
    public static final Property GPS_DEST_LATITUDE = SHEMA.property("GPSDestLatitude");
    public static final Property GPS_DEST_LONGITUDE = SHEMA.property("GPSDestLongitude");
    public static final Property GPS_DEST_BEARING_REF = SHEMA.property("GPSDestBearingRef");
    public static final Property GPS_DEST_BEARING = SHEMA.property("GPSDestBearing");
    public static final Property GPS_DEST_DISTANCE_REF = SHEMA.property("GPSDestDistanceRef");
    public static final Property GPS_DEST_DISTANCE = SHEMA.property("GPSDestDistance");

    /**
     * Private, so SHEMA is the only instance, built with this URI and the prefix exif.
     */
    private EXIFShema() {
        super("http://ns.adobe.com/exif/1.0/", "exif");
    }
}
