package com.cytania.uio;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class UIOStreamBuilderTest {
    /** A 4-byte prefix, the 14 bytes every source is opened on, and 2 bytes past the window. */
    static final byte[] DATA = {9, 9, 9, 9, 1, 2, 3, 4, 5, 6, 7, 8, 'a', '\r', '\n', 'b', '\n', 'c', 0x7F, 0x7F};

    @TempDir
    File dir;

    @Test
    void opensEverySourceAsAWindowAndReadsInBothByteOrders() throws IOException {
        File file = new File(dir, "data.bin");
        Files.write(file.toPath(), DATA);
        RandomAccessRO stream = new UIOStreamBuilder(new ByteArrayInputStream(DATA)).create();
        RandomAccessRO whole = RandomAccessFactory.create(file);
        List<RandomAccessRO> sources = Arrays.asList(
                new UIOStreamBuilder(file).setStart(4).setLength(14).create(),
                new UIOStreamBuilder(file).setStart(4).setLength(14).setBuffered(true).create(),
                new UIOStreamBuilder(file.getPath()).setStart(4).setLength(14).create(),
                new UIOStreamBuilder(DATA).setStart(4).setLength(14).create(),
                new UIOStreamBuilder(stream).setStart(4).setLength(14).create(),
                new UIOStreamBuilder(whole).setStart(4).setLength(14).create(),
                RandomAccessFactory.create(Arrays.copyOfRange(DATA, 4, 18)));
        for (RandomAccessRO ro : sources) {
            assertEquals(14, ro.length());
            assertEquals(0x4D4D, ro.getByteOrder());
            assertEquals(0x0102, ro.readShort());
            assertEquals(0x03040506, ro.readInt());
            ro.setByteOrder(0x4949);
            assertEquals(0x0807, ro.readUnsignedShort());
            ro.seek(0);
            assertEquals(0x0807060504030201L, ro.readLong());
            assertArrayEquals(new byte[]{'a'}, ro.readByteLine());
            assertArrayEquals(new byte[]{'b'}, ro.readByteLine());
            assertEquals('c', ro.read());
            assertEquals(-1, ro.read());
            assertNull(ro.readByteLine());
            ro.seek(12);
            assertThrows(EOFException.class, ro::readInt);
            ro.close();
        }
        // closing a window leaves its source open
        whole.seek(0);
        assertEquals(9, whole.read());
    }

    @Test
    void typedArraysFollowTheByteOrder() throws IOException {
        byte[] bytes = new byte[16];
        bytes[0] = 0x40;
        bytes[1] = 0x01;
        RandomAccessRO ro = new UIOStreamBuilder(bytes).setByteOrder(0x4949).create();
        short[] shorts = new short[2];
        ro.readFully(shorts);
        assertArrayEquals(new short[]{0x0140, 0}, shorts);
        ro.seek(0);
        char[] chars = new char[1];
        ro.readFully(chars);
        assertEquals(0x0140, chars[0]);
        ro.setByteOrder(0x4D4D);
        ro.seek(0);
        int[] ints = new int[2];
        ro.readFully(ints);
        assertArrayEquals(new int[]{0x40010000, 0}, ints);
        ro.seek(0);
        long[] longs = new long[2];
        ro.readFully(longs);
        assertArrayEquals(new long[]{0x4001000000000000L, 0}, longs);
        ro.seek(0);
        double[] doubles = new double[2];
        ro.readFully(doubles);
        assertArrayEquals(new double[]{2.125, 0}, doubles);
        // a length without a start counts from the array's first element
        List<UIOStreamBuilder> arrays = Arrays.asList(new UIOStreamBuilder(new char[]{7, 8}), new UIOStreamBuilder(new int[]{7, 8}),
                new UIOStreamBuilder(new long[]{7, 8}), new UIOStreamBuilder(new float[]{7, 8}), new UIOStreamBuilder(new double[]{7, 8}));
        int[] sizes = {2, 4, 8, 4, 8};
        for (int i = 0; i < sizes.length; i++) {
            RandomAccessRO window = arrays.get(i).setLength(1).create();
            assertEquals(sizes[i], window.length());
        }
    }

    @Test
    void writesThroughAWindowAndFlushesToTheSource() throws IOException {
        byte[] bytes = new byte[8];
        RandomAccess parent = (RandomAccess) new UIOStreamBuilder(bytes).create();
        RandomAccessBuffer view = (RandomAccessBuffer) new UIOStreamBuilder(parent)
                .setStart(2).setLength(4).setByteOrder(0x4949).create();
        view.writeShort(0x1234);
        view.write(new byte[]{5, 6});
        assertThrows(IOException.class, () -> view.write(7));
        view.flush();
        view.close();
        assertArrayEquals(new byte[]{0, 0, 0x34, 0x12, 5, 6, 0, 0}, bytes);
        parent.seek(2);
        assertEquals(0x3412, parent.readShort());

        RandomAccessRO readOnly = new UIOStreamBuilder(new ByteArrayInputStream(bytes)).create();
        RandomAccess window = (RandomAccess) new UIOStreamBuilder(readOnly).setStart(1).create();
        assertThrows(IOException.class, () -> window.write(1));

        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        RandomAccessBuffer out = (RandomAccessBuffer) new UIOStreamBuilder(sink).setByteOrder(0x4949).create();
        out.writeInt(0x01020304);
        assertEquals(0, sink.size());
        out.flush();
        assertArrayEquals(new byte[]{4, 3, 2, 1}, sink.toByteArray());
    }
}
