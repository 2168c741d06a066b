package com.cytania.reader.xmp;

/**
 * The XMP schema http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/ (Iptc4xmpCore).
 */
public class Iptc4XmpCore extends XMPShema {
    /**
     * Must stay above the properties: static fields initialize in order, and property on a null
     * SHEMA would throw.
     */
    private static final Iptc4XmpCore SHEMA = new Iptc4XmpCore();

    public static final Property INTELLECTUAL_GENRE = SHEMA.property("IntellectualGenre");
    public static final Property SUBJECT_CODE = SHEMA.property("SubjectCode");
    public static final Property LOCATION = SHEMA.property("Location");
    public static final Property COUNTRY_CODE = SHEMA.property("CountryCode");

    /**
     * Private, so SHEMA is the only instance.
     */
    private Iptc4XmpCore() {
        super("http://iptc.org/std/Iptc4xmpCore/1.0/xmlns/", "Iptc4xmpCore");
    }
}
