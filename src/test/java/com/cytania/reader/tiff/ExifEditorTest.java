package com.cytania.reader.tiff;

import com.cytania.reader.exif.ExifMetadataReader;
import com.cytania.reader.jpeg.JpegReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static com.cytania.reader.tiff.TiffReaderTest.II;
import static com.cytania.reader.tiff.TiffReaderTest.MM;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ExifEditorTest {

    static void setOrientation(IFDEditor editor, int ifd) throws IOException {
        // The editor counts directories in the ExifParser order (Exif, GPS, Interoperability,
        // IFD0, IFD1), so 3 is IFD0.
        IFDEntryClone clone = new IFDEntryClone(editor.getIFD(ifd).getEntry(IFDEntryMeta.ORIENTATION));
        clone.setValue(new short[]{6});
        editor.setValue(clone);
    }

    @Test
    void changesAValueInAWritableTiff() throws IOException {
        byte[] b = ExifTest.exifBlock(MM);
        setOrientation(new TiffReader(b).getExifEditor(), 3);
        // The editor writes into b itself: a new reader over the same array sees Orientation 6 in
        // its IFD 0.
        assertArrayEquals(new short[]{6}, (short[]) new TiffReader(b).getIFD(0).getEntry(IFDEntryMeta.ORIENTATION).getValue());
    }

    @Test
    void changesAValueInAWritableJpeg() throws IOException {
        byte[] b = ExifTest.exifJpeg(II);
        setOrientation(new JpegReader(b).getExifEditor(), 3);
        ImageFileDirectory ifd0 = new ExifMetadataReader(b).getIFD(3);
        assertArrayEquals(new short[]{6}, (short[]) ifd0.getEntry(IFDEntryMeta.ORIENTATION).getValue());
    }

    @Test
    void writesShorterValuesInPlaceAndRefusesLongerOnes(@TempDir File dir) throws IOException {
        byte[] b = new TiffBytes(II)
                .ifd(8, 0, 256, 3, new short[]{1}, 273, 4, new int[]{8}, 305, 2, "first version").bytes();
        IFDEntry software = new TiffReader(b).getIFD(0).getEntry(IFDEntryMeta.SOFTWARE);
        IFDEntryClone clone = new IFDEntryClone(software);
        // "ab" plus its NUL gives count 3, fewer than the 14 bytes of "first version", so it is
        // written in place.
        clone.setValue("ab".getBytes());
        new TiffReader(b).getExifEditor().setValue(clone);
        IFDEntry changed = new TiffReader(b).getIFD(0).getEntry(IFDEntryMeta.SOFTWARE);
        assertEquals("ab", changed.getValue());
        assertEquals(3, changed.getCount());

        IFDEntry width = new TiffReader(b).getIFD(0).getEntry(IFDEntryMeta.IMAGE_WIDTH);
        ((short[]) width.getValue())[0] = 9;
        width.writeValue();
        assertEquals(9, new TiffReader(b).getWidth(0));

        IFDEntryClone tooLong = new IFDEntryClone(changed);
        tooLong.setValue("longer".getBytes());
        // Seven bytes ("longer" plus NUL) against the entry's count of 3 are refused with an
        // IOException.
        assertThrows(IOException.class, () -> new TiffReader(b).getExifEditor().setValue(tooLong));

        File file = new File(dir, "a.tif");
        Files.write(file.toPath(), b);
        // A reader over a File gives no editor and throws instead.
        assertThrows(IOException.class, () -> new TiffReader(file).getExifEditor());
    }
}
