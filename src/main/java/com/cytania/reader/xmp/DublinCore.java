package com.cytania.reader.xmp;

/**
 * The XMP schema http://purl.org/dc/elements/1.1/ (dc).
 */
public class DublinCore extends XMPShema {
    /**
     * Must stay above the properties: static fields initialize in order, and property on a null
     * SHEMA would throw.
     */
    private static final DublinCore SHEMA = new DublinCore();

    public static final Property TITLE = SHEMA.property("title");
    public static final Property SUBJECT = SHEMA.property("subject");
    public static final Property CREATOR = SHEMA.property("creator");
    public static final Property DESCRIPTION = SHEMA.property("description");
    public static final Property RIGHTS = SHEMA.property("rights");

    /**
     * Private, so SHEMA is the only instance.
     */
    private DublinCore() {
        super("http://purl.org/dc/elements/1.1/", "dc");
    }
}
