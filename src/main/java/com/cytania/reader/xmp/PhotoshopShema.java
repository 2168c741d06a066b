package com.cytania.reader.xmp;

/**
 * The XMP schema http://ns.adobe.com/photoshop/1.0/ (photoshop).
 */
public class PhotoshopShema extends XMPShema {
    /**
     * Must stay above the properties. Static fields initialize in textual order, and each property
     * call below needs this instance to exist.
     */
    private static final PhotoshopShema SHEMA = new PhotoshopShema();

    public static final Property URGENCY = SHEMA.property("Urgency");
    public static final Property CATEGORY = SHEMA.property("Category");
    public static final Property SUPPLEMENTAL_CATEGORIE = SHEMA.property("SupplementalCategories");
    public static final Property INSTRUCTIONS = SHEMA.property("Instructions");
    public static final Property DATE_CREATED = SHEMA.property("DateCreated");
    public static final Property AUTHORS_POSITION = SHEMA.property("AuthorsPosition");
    public static final Property CITY = SHEMA.property("City");
    public static final Property STATE = SHEMA.property("State");
    public static final Property COUNTRY = SHEMA.property("Country");
    public static final Property TRANSMISSION_REFERENCE = SHEMA.property("TransmissionReference");
    public static final Property HEADLINE = SHEMA.property("Headline");
    public static final Property CREDIT = SHEMA.property("Credit");
    public static final Property SOURCE = SHEMA.property("Source");
    public static final Property CAPTION_WRITER = SHEMA.property("CaptionWriter");

    /**
     * Private, so SHEMA is the only instance and every Property here refers to it.
     */
    private PhotoshopShema() {
        super("http://ns.adobe.com/photoshop/1.0/", "photoshop");
    }
}
