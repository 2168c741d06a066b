package com.cytania.reader.tiff;

import java.io.IOException;

/**
 * Metadata of UserComment: an 8-byte character code ("ASCII", "UNICODE", "JIS" or none), then the text.
 */
class UserCommentEntryMeta extends IFDEntryMeta {
    UserCommentEntryMeta(String name, int tag, int type) {
        super(name, tag, type);
    }

    public String toString(IFDEntry e) {
        try {
            byte[] b = e.getRawValue();
            // A value shorter than the 8-byte code gives an empty string.
            if (b.length < 8) {
                return "";
            }
            // Only 7 bytes are compared, so "UNICODE" matches whatever the eighth byte is.
            String code = new String(b, 0, 7, "ISO-8859-1");
            // UTF-16 follows the file's byte order; every other code, JIS included, is read as
            // ISO-8859-1.
            String charset = !code.equals("UNICODE") ? "ISO-8859-1" : e.byteOrder == 18761 ? "UTF-16LE" : "UTF-16BE";
            // trim drops padding spaces and NUL characters at both ends.
            return new String(b, 8, b.length - 8, charset).trim();
        } catch (IOException ex) {
            return ex.getMessage();
        }
    }
}
