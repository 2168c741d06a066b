package com.cytania.reader.tiff;

/**
 * Metadata of a tag whose value is the offset of another IFD.
 */
class PointerEntryMeta extends IFDEntryMeta {
    PointerEntryMeta(String name, int tag, int type, int count) {
        super(name, tag, type, count);
        // Flags this tag's value as the offset of another IFD, not plain data.
        ifdPointer = true;
    }
}
