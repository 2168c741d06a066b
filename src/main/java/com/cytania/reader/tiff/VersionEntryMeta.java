package com.cytania.reader.tiff;

import java.io.IOException;

/**
 * Metadata of a version tag: four ASCII digits, as "0100".
 */
class VersionEntryMeta extends IFDEntryMeta {
    VersionEntryMeta(String name, int tag, int type, int count) {
        super(name, tag, type, count);
    }

    public String toString(IFDEntry e) {
        try {
            // One character a byte, as stored, such as "0230"; the length is not checked.
            return new String(e.getRawValue(), "ISO-8859-1");
        } catch (IOException ex) {
            return ex.getMessage();
        }
    }
}
