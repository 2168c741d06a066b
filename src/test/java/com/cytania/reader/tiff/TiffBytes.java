package com.cytania.reader.tiff;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Writes TIFF structures for the tests: a header, and IFDs at given offsets with their values after them.
 */
class TiffBytes {
    /**
     * Fixed at 4096 bytes; each value is built in a 1024-byte buffer. Callers choose offsets that
     * neither overlap nor go past the end.
     */
    final ByteBuffer b = ByteBuffer.allocate(4096);
    /**
     * The 8-byte header is always present.
     */
    int end = 8;

    TiffBytes(ByteOrder order) {
        b.order(order);
        byte c = (byte) (order == ByteOrder.LITTLE_ENDIAN ? 'I' : 'M');
        // Byte order mark II or MM, 42, then the first IFD at 8.
        b.put(c).put(c).putShort((short) 42).putInt(8);
    }

    /**
     * Writes an IFD at {@code at}; {@code entries} are triples of tag, type and value (String, byte[], short[],
     * int[] with numerator, denominator pairs for rationals, float[] or double[]).
     */
    TiffBytes ifd(int at, int next, Object... entries) {
        int n = entries.length / 3;
        // Out-of-line values follow the IFD: 2 bytes of count, 12 per entry and a 4-byte next
        // offset. For example, 3 entries at 8 put the values at 50.
        int data = at + 2 + 12 * n + 4;
        b.putShort(at, (short) n);
        for (int i = 0; i < n; i++) {
            int type = (Integer) entries[3 * i + 1];
            Object v = entries[3 * i + 2];
            ByteBuffer value = ByteBuffer.allocate(1024).order(b.order());
            int count;
            if (v instanceof String) {
                // ASCII counts include the NUL, so "Cam" has count 4.
                value.put(((String) v).getBytes()).put((byte) 0);
                count = value.position();
            } else if (v instanceof byte[]) {
                value.put((byte[]) v);
                count = value.position();
            } else if (v instanceof short[]) {
                for (short s : (short[]) v) value.putShort(s);
                count = value.position() / 2;
            } else if (v instanceof int[]) {
                for (int x : (int[]) v) value.putInt(x);
                // Rational types 5 and 10 count one per numerator, denominator pair, 8 bytes each.
                count = value.position() / (type == 5 || type == 10 ? 8 : 4);
            } else if (v instanceof float[]) {
                for (float x : (float[]) v) value.putFloat(x);
                count = value.position() / 4;
            } else {
                for (double x : (double[]) v) value.putDouble(x);
                count = value.position() / 8;
            }
            int p = at + 2 + 12 * i;
            b.putShort(p, (short) (int) (Integer) entries[3 * i]).putShort(p + 2, (short) type).putInt(p + 4, count);
            byte[] bytes = Arrays.copyOf(value.array(), value.position());
            // Values of up to 4 bytes sit in the offset field itself, from its first byte; longer
            // ones go to data and the field holds their offset.
            if (bytes.length <= 4) {
                put(p + 8, bytes);
            } else {
                b.putInt(p + 8, data);
                put(data, bytes);
                // This keeps the next value at an even offset; a 5-byte value takes 6.
                data += bytes.length + (bytes.length & 1);
            }
        }
        b.putInt(at + 2 + 12 * n, next);
        // data starts past the IFD, so end covers both the IFD and its values.
        end = Math.max(end, data);
        return this;
    }

    TiffBytes put(int at, byte[] bytes) {
        // Only put uses the position; the absolute puts in ifd do not depend on it.
        b.position(at);
        b.put(bytes);
        end = Math.max(end, at + bytes.length);
        return this;
    }

    byte[] bytes() {
        return Arrays.copyOf(b.array(), end);
    }
}
