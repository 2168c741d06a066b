package com.cytania.reader.iptc;

import com.cytania.reader.xmp.DublinCore;
import com.cytania.util.HashBag;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class IPTCParserTest {
    static final int PREVIEW_SIZE = 70000;

    /** Record version, object name, two keywords and a preview with an extended (4-byte) length. */
    static byte[] iptc() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x1C, 2, 0, 0, 2, 0, 4});
        dataset(out, 5, "Title");
        dataset(out, 25, "one");
        dataset(out, 25, "two");
        out.writeBytes(new byte[]{0x1C, 2, (byte) 202, (byte) 0x80, 4, 0, 1, 0x11, 0x70});
        out.writeBytes(preview());
        dataset(out, 25, "three");
        return out.toByteArray();
    }

    static void dataset(ByteArrayOutputStream out, int dataset, String text) {
        out.writeBytes(new byte[]{0x1C, 2, (byte) dataset, 0, (byte) text.length()});
        out.writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }

    static byte[] preview() {
        byte[] data = new byte[PREVIEW_SIZE];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    static String text(IPTCEntry entry) {
        return new String(entry.getData(), StandardCharsets.US_ASCII);
    }

    @Test
    void readsDatasetsWithTheirMetaAndAnExtendedLength() {
        byte[] bytes = iptc();
        IPTCEntry[] entries = IPTCParser.readIPTC(bytes).getEntries();
        assertEquals(6, entries.length);
        assertArrayEquals(new byte[]{0, 4}, entries[0].getData());
        assertSame(IPTCEntryMeta.RECORD_VERSION, entries[0].getEntryMeta());
        assertEquals("Title", text(entries[1]));
        assertSame(IPTCEntryMeta.OBJECT_NAME, entries[1].getEntryMeta());
        assertEquals(Arrays.asList("one", "two"), Arrays.asList(text(entries[2]), text(entries[3])));
        IPTCEntry preview = entries[4];
        assertEquals(2, preview.getRecordNumber());
        assertEquals(202, preview.getDataSetNumber());
        assertSame(IPTCEntryMeta.OBJECTDATA_PREVIEW, preview.getEntryMeta());
        assertArrayEquals(preview(), preview.getData());
        assertEquals(bytes.length - PREVIEW_SIZE - 10, preview.getOffset());
        assertEquals("three", text(entries[5]));

        HashBag bag = IPTCParser.parseIPTC(bytes);
        assertEquals(3, bag.getCount("225"));
        assertEquals("two", text((IPTCEntry) bag.get("225", 1)));
        assertArrayEquals(preview(), ((IPTCEntry) bag.get("2202", 0)).getData());
    }

    @Test
    void aSecondNonRepeatableDatasetEndsTheCollection() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dataset(out, 25, "a");
        dataset(out, 25, "b");
        dataset(out, 5, "first");
        dataset(out, 5, "second");
        dataset(out, 25, "c");
        IPTCEntry[] entries = IPTCParser.readIPTC(out.toByteArray()).getEntries();
        assertEquals(3, entries.length);
        assertEquals("first", text(entries[2]));
    }

    @Test
    void readsAnEmptyDatasetAtTheEnd() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        dataset(out, 5, "abc");
        dataset(out, 40, "");
        IPTCEntry[] entries = IPTCParser.readIPTC(out.toByteArray()).getEntries();
        assertEquals(2, entries.length);
        assertEquals(40, entries[1].getDataSetNumber());
        assertEquals(0, entries[1].getData().length);
        assertEquals(1, IPTCParser.parseIPTC(out.toByteArray()).getCount("240"));
    }

    @Test
    void writesDatasetsBackUnchanged() throws IOException {
        byte[] bytes = iptc();
        IPTCEntryCollection collection = IPTCParser.readIPTC(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        collection.writeFields(out);
        assertArrayEquals(bytes, out.toByteArray());

        out.reset();
        collection.getEntries()[1].writeEntry(out);
        assertArrayEquals(Arrays.copyOfRange(bytes, 7, 17), out.toByteArray());
    }

    @Test
    void writeCutsDataToTheMaximumSizeAndKeepsUnknownDatasetsWhole() throws IOException {
        byte[] name = new byte[70];
        Arrays.fill(name, (byte) 'n');
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new IPTCEntry(2, 5, -1, name).writeEntry(out);
        new IPTCEntry(9, 99, -1, name).writeEntry(out);
        IPTCEntry[] entries = IPTCParser.readIPTC(out.toByteArray()).getEntries();
        assertEquals(64, entries[0].getData().length);
        assertArrayEquals(name, entries[1].getData());
    }

    @Test
    void writesAnEntryOfASizeOnlyWithOneLengthAndPrintsIt() throws IOException {
        IPTCEntry entry = new IPTCEntry(2, 202, 40000L);
        assertEquals("", entry.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IPTCEntry.alternate = true;
        try {
            entry.writeEntry(out);
        } finally {
            IPTCEntry.alternate = false;
        }
        IPTCEntry[] entries = IPTCParser.readIPTC(out.toByteArray()).getEntries();
        assertEquals(1, entries.length);
        assertArrayEquals(new byte[40000], entries[0].getData());
    }

    @Test
    void describesDatasetsAndTheirXmpProperties() {
        IPTCEntryMeta keywords = IPTCEntryMeta.getEntryMeta(2, 25);
        assertSame(IPTCEntryMeta.KEYWORDS, keywords);
        assertEquals(64, keywords.getMaxSize());
        assertSame(DublinCore.SUBJECT, keywords.getProperty());
        assertEquals("subject", keywords.getProperty().getName());
        assertEquals("http://purl.org/dc/elements/1.1/", keywords.getProperty().getShema().getNamespace());
        assertEquals("Headline", IPTCEntryMeta.HEADLINE.getProperty().getName());
        assertEquals("photoshop", IPTCEntryMeta.HEADLINE.getProperty().getShema().getPrefix());
        assertEquals("CountryCode", IPTCEntryMeta.COUNTRY_PRIMARY_LOCATION_CODE.getProperty().getName());

        IPTCEntryMeta unknown = IPTCEntryMeta.getEntryMeta(9, 99);
        assertEquals(99, unknown.getField());
        assertEquals(-1, unknown.getMaxSize());
        assertNull(unknown.getProperty());
    }
}
