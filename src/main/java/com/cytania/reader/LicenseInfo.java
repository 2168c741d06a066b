package com.cytania.reader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * A licence of the library: a signed payload of properties (type, expiryDate, site), verified through
 * LicenseChecker.readVerifiedPayload.
 */
public class LicenseInfo {

    /** the licence in effect; null when none was loaded */
    static LicenseInfo DEFAULT_LICENSE;

    String type;
    String expiryDate;
    String site;

    /**
     * Loads and verifies the licence file at the given path.
     */
    static LicenseInfo load(String path) throws Exception
    {
        // ISO-8859-1 maps each byte to one char, so the signed text reaches the checker byte for
        // byte.
        return verify(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1));
    }

    /**
     * Loads and verifies the licence shipped beside this class ("license" resource), if there is one.
     *
     * @return the licence, or null when there is none
     */
    static LicenseInfo loadDefault() throws Exception
    {
        // The name is relative to this class's package.
        InputStream in = LicenseInfo.class.getResourceAsStream("license");
        if (in == null) {
            return null;
        }
        try {
            return verify(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
        } finally {
            // Closed even when verification throws.
            in.close();
        }
    }

    private static LicenseInfo verify(String signed) throws Exception
    {
        Properties p = new Properties();
        // Whitespace around the signed text is dropped before checking; the payload goes back to
        // bytes in ISO-8859-1, the charset Properties.load(InputStream) reads.
        p.load(new ByteArrayInputStream(LicenseChecker.readVerifiedPayload(signed.trim()).getBytes(StandardCharsets.ISO_8859_1)));
        LicenseInfo info = new LicenseInfo();
        // A missing property leaves its field null.
        info.type = p.getProperty("type");
        info.expiryDate = p.getProperty("expiryDate");
        info.site = p.getProperty("site");
        // Every verified licence, from load or loadDefault, becomes the one in effect; a failed
        // check throws first and keeps the previous one.
        DEFAULT_LICENSE = info;
        return info;
    }

    /**
     * @param site the licensed site, with or without protocol
     * @return the site as a URL string
     */
    static String normalize(String site)
    {
        return site.indexOf("://") < 0 ? "http://" + site : site;
    }
}
