package com.cytania.reader.tiff;

/**
 * Metadata of the ExifVersion tag.
 */
class ExifVersionEntryMeta extends VersionEntryMeta {
    /**
     * Adds nothing to VersionEntryMeta; the tag simply has its own class.
     */
    ExifVersionEntryMeta(String name, int tag, int type, int count) {
        super(name, tag, type, count);
    }
}
