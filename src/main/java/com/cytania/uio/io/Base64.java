package com.cytania.uio.io;

import java.io.IOException;

/**
 * Base64 decoding (RFC 2045; line breaks are skipped).
 */
public class Base64 {
    public static byte[] base64Decode(String text) throws IOException {
        try {
            // The MIME decoder skips characters outside the alphabet, line breaks among them.
            return java.util.Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            // Malformed input becomes an IOException that keeps only the message.
            throw new IOException(e.getMessage());
        }
    }
}
