package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;
import com.cytania.util.BitField;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.ByteOrder;

import static com.cytania.reader.tiff.TiffReaderTest.II;
import static com.cytania.reader.tiff.TiffReaderTest.MM;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TagMetadataTest {

    /**
     * Only the first IFD, at the header's offset, is read.
     */
    static ImageFileDirectory firstIFD(byte[] b) throws IOException {
        RandomAccessRO ro = new UIOStreamBuilder(b).create();
        TiffImageFileHeader header = new TiffImageFileHeader(ro);
        ro.seek(header.getOffset());
        return new ImageFileDirectory(ro, header.getByteOrder());
    }

    static Object value(ImageFileDirectory ifd, int tag) throws IOException {
        return ifd.getEntry(IFDEntryMeta.getMeta(tag)).getValue();
    }

    @Test
    void readsEachTypeInBothByteOrders() throws IOException {
        for (ByteOrder order : new ByteOrder[]{II, MM}) {
            // One entry of each TIFF type except 7: SHORT, LONG, ASCII, RATIONAL, BYTE, SRATIONAL,
            // FLOAT, DOUBLE, SLONG, SSHORT and SBYTE.
            ImageFileDirectory ifd = firstIFD(new TiffBytes(order).ifd(8, 0,
                    256, 3, new short[]{7, -1}, 257, 4, new int[]{70000}, 270, 2, "hello",
                    282, 5, new int[]{72, 1}, 338, 3, new short[]{2}, 700, 1, new byte[]{1, 2, 3},
                    37377, 10, new int[]{-1, 3}, 50715, 11, new float[]{1.5f}, 50716, 12, new double[]{2.25},
                    50721, 9, new int[]{-3}, 50727, 8, new short[]{-2}, 50740, 6, new byte[]{-1}).bytes());
            // A SHORT of 0xFFFF comes back as the Java short -1, not widened to 65535.
            assertArrayEquals(new short[]{7, -1}, (short[]) value(ifd, 256));
            assertArrayEquals(new int[]{70000}, (int[]) value(ifd, 257));
            assertEquals("hello", value(ifd, 270));
            // Rationals come back as int arrays of numerator, denominator pairs; signed ones keep
            // their sign (-1/3).
            assertArrayEquals(new int[]{72, 1}, (int[]) value(ifd, 282));
            assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) value(ifd, 700));
            assertArrayEquals(new int[]{-1, 3}, (int[]) value(ifd, 37377));
            assertArrayEquals(new float[]{1.5f}, (float[]) value(ifd, 50715));
            assertArrayEquals(new double[]{2.25}, (double[]) value(ifd, 50716));
            assertArrayEquals(new int[]{-3}, (int[]) value(ifd, 50721));
            assertArrayEquals(new short[]{-2}, (short[]) value(ifd, 50727));
            assertArrayEquals(new byte[]{-1}, (byte[]) value(ifd, 50740));
            // an inline SHORT gives its value as the value offset (TiffRasterProducer reads ExtraSamples so)
            assertEquals(2, ifd.getEntry(IFDEntryMeta.EXTRA_SAMPLES).getValueOffset());
            // The height is a LONG beyond the short range. With no RowsPerStrip entry, rows per
            // strip equals the height.
            assertEquals(70000, ifd.getImageHeight());
            assertEquals(70000, ifd.getRowsPerStrip());
        }
    }

    @Test
    void describesBitFieldsAndSpecialTags() throws IOException {
        FieldDescriptions flash = new FieldDescriptions()
                .addField(0, 1, "fired", new int[]{0, 1}, new String[]{"no flash", "fired"})
                .addField(3, 2, "mode", new int[]{1, 2, 3}, new String[]{"on", "off", "auto"});
        // 0x19 has bit 0 set ("fired") and bits 3-4 equal to 3 ("auto"); 0x10 has bit 0 clear and
        // bits 3-4 equal to 2 ("off"). Names are matched to values by position.
        assertEquals("fired, auto", flash.getDescription(0x19));
        assertEquals("no flash, off", flash.getDescription(0x10));
        BitField bits = new BitField(0x18);
        bits.addField(3, 2, "mode");
        // The 2-bit field at bit 3 of 0x18 is 3.
        assertEquals(3, bits.getFieldValue("mode"));

        ImageFileDirectory ifd = firstIFD(new TiffBytes(II).ifd(8, 0,
                532, 5, new int[]{0, 1, 255, 1, 128, 1, 255, 1, 128, 1, 255, 1},
                36864, 7, "0230".getBytes(), 37121, 7, new byte[]{1, 2, 3, 0},
                37510, 7, "UNICODE\0h\0i\0".getBytes("ISO-8859-1"), 40960, 7, "0100".getBytes()).bytes());
        // ReferenceBlackWhite prints its six rationals as three low-high pairs.
        assertEquals("0-255, 128-255, 128-255", ifd.getEntry(IFDEntryMeta.REFERENCE_BLACK_WHITE).toString());
        assertEquals("0230", ifd.getEntry(IFDEntryMeta.EXIF_VERSION).toString());
        assertEquals("0100", ifd.getEntry(IFDEntryMeta.FLASHPIX_VERSION).toString());
        assertEquals("YCbCr", ifd.getEntry(IFDEntryMeta.COMPONENTS_CONFIGURATION).toString());
        assertEquals("hi", ifd.getEntry(IFDEntryMeta.USER_COMMENT).toString());
        assertTrue(IFDEntryMeta.getMeta(34665).isIfdPointer());
    }

    @Test
    void clonesEntriesAndKeepsTheNikonTagsApart() throws IOException {
        ImageFileDirectory ifd = firstIFD(new TiffBytes(MM).ifd(8, 0, 530, 3, new short[]{2, 1}).bytes());
        IFDEntryClone clone = new IFDEntryClone(ifd.getEntry(IFDEntryMeta.YCC_SUBSAMPLING));
        assertEquals(2, clone.getCount());
        clone.setValue(new short[]{1});
        assertEquals(1, clone.getCount());
        assertArrayEquals(new short[]{1}, (short[]) clone.getValue());
        // A SHORT entry refuses an int array.
        assertThrows(IllegalArgumentException.class, () -> clone.setValue(new int[]{1}));
        IFDEntryClone fresh = new IFDEntryClone(IFDEntryMeta.ORIENTATION, 1, new short[]{6});
        assertEquals(3, fresh.getType());
        assertEquals(274, fresh.getTag());

        // Tag 2 is ISO in the NEF maker note table but GPS latitude in the main table, so each
        // lookup must use its own table. An unknown tag gives UNKNOWN, not null.
        assertSame(NEFMakerNoteMeta.ISO, NEFMakerNoteMeta.getMeta(2));
        assertEquals(16, NEFMakerNoteMeta.getMeta(2).getFlags());
        assertSame(IFDEntryMeta.GPS_LATITUDE, IFDEntryMeta.getMeta(2));
        assertSame(IFDEntryMeta.UNKNOWN, NEFMakerNoteMeta.getMeta(0x7777));
    }

    @Test
    void clonesPrintTheirValuesAndCountAsTiffCounts() throws IOException {
        ImageFileDirectory ifd = firstIFD(new TiffBytes(II).ifd(8, 0, 2, 5, new int[]{1, 1, 2, 1, 3, 1},
                271, 2, "maker", 274, 3, new short[]{6}).bytes());
        for (int tag : new int[]{2, 271, 274}) {
            IFDEntry entry = ifd.getEntry(IFDEntryMeta.getMeta(tag));
            assertEquals(entry.toString(), new IFDEntryClone(entry).toString());
        }
        IFDEntryClone rational = new IFDEntryClone(ifd.getEntry(IFDEntryMeta.GPS_LATITUDE));
        rational.setValue(new int[]{300, 1});
        // A rational's count is its pairs: two ints make count 1.
        assertEquals(1, rational.getCount());
        IFDEntryClone ascii = new IFDEntryClone(ifd.getEntry(IFDEntryMeta.MAKE));
        ascii.setValue("mk".getBytes());
        // An ASCII count includes the NUL: "mk" gives 3.
        assertEquals(3, ascii.getCount());
    }
}
