package com.cytania.uio.io;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the bytes that the Base64 lines, taken together, encode.
 */
public class Base64DInputStream extends FilterInputStream {
    public Base64DInputStream(String[] lines) {
        // Lines are joined with no separator, so a group may span lines. ISO-8859-1 turns each
        // char into one byte. Decoding happens as the stream is read.
        super(java.util.Base64.getMimeDecoder().wrap(
                new ByteArrayInputStream(String.join("", lines).getBytes(StandardCharsets.ISO_8859_1))));
    }
}
