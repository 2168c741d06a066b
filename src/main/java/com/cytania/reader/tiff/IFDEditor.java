package com.cytania.reader.tiff;

import com.cytania.reader.exif.ExifParser;

import java.io.IOException;

/**
 * Edits the Exif directories of a writable JPEG or TIFF source in place.
 */
public class IFDEditor {
    ExifParser parser;

    public IFDEditor(ExifParser parser) {
        this.parser = parser;
    }

    public int getIFDCount() {
        return parser.getIfdCount();
    }

    public ImageFileDirectory getIFD(int index) {
        return parser.getIFD(index);
    }

    /**
     * Writes the value of the clone in place of the value of the entry it was cloned from.
     * The new value may have fewer elements than the old one, not more.
     */
    public void setValue(IFDEntryClone clone) throws IOException {
        IFDEntry entry = clone.entry;
        // The clone's value replaces the cached one, which writeValue() encodes. It throws if the
        // value needs more elements than the entry's count in the file.
        entry.value = clone.getValue();
        entry.writeValue();
    }
}
