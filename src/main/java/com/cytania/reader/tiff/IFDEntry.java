package com.cytania.reader.tiff;

import com.cytania.reader.Editable;
import com.cytania.uio.RandomAccess;
import com.cytania.uio.RandomAccessBuffer;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * One 12-byte entry of an image file directory: tag, type, count and the value or the offset of the value.
 * The value is read when first asked for, in the byte order of the file, and may be written back in place
 * when the file is writable.
 */
public class IFDEntry implements Editable {
    RandomAccessRO ro;
    int byteOrder;
    /**
     * -1: not read from a source.
     */
    long entryOffset = -1;
    int tag;
    int type;
    int count;
    /**
     * number of elements of the value array (twice the count for rationals)
     */
    int valueCount;
    long valueOffset;
    byte[] inline;
    IFDEntryMeta meta;
    Object value;
    byte[] rawValue;

    IFDEntry() {
    }

    /**
     * Reads the entry at the current position of the given source.
     */
    IFDEntry(RandomAccessRO ro, int byteOrder) throws IOException {
        this.ro = ro;
        this.byteOrder = byteOrder;
        entryOffset = ro.getFilePointer();
        tag = TiffIOutils.readShort(ro, byteOrder) & 0xFFFF;
        type = TiffIOutils.readShort(ro, byteOrder) & 0xFFFF;
        count = TiffIOutils.readInt(ro, byteOrder);
        inline = new byte[4];
        ro.readFully(inline);
        // For values of 4 bytes or less these are the value's own bytes, kept in inline.
        valueOffset = toLong(inline, 0, 4);
        meta = IFDEntryMeta.getMeta(tag);
    }

    public IFDEntryMeta getEntryMeta() {
        return meta;
    }

    protected int getCount() {
        return count;
    }

    /**
     * Checks that the value lies inside the file.
     */
    void validate() throws IOException {
        // Multiplied as long so that a huge count cannot overflow; a count of 2^31 or more reads
        // as negative and is rejected.
        long length = (long) count * TiffIOutils.getFieldLength(getType());
        if (count < 0 || (isOffset() && valueOffset + length > ro.length())) {
            throw new IOException("Value of tag " + tag + " outside the file");
        }
    }

    public int compareTo(IFDEntry e) {
        // Tags lie in 0..65535, so the difference cannot overflow.
        return getTag() - e.getTag();
    }

    public long getEntryOffset() {
        return entryOffset;
    }

    /**
     * @return the offset of the value, or the value itself when it fits into the entry
     */
    public long getValueOffset() {
        if (isOffset()) {
            return valueOffset;
        }
        int length = TiffIOutils.getFieldLength(getType());
        // An inline value with elements shorter than 4 bytes gives its first element, read from
        // the start of the field.
        return length < 4 ? toLong(inline, 0, length) : valueOffset;
    }

    public boolean isOffset() {
        // Values of exactly 4 bytes still fit into the entry.
        return (long) count * TiffIOutils.getFieldLength(getType()) > 4;
    }

    /**
     * The value: String for ASCII, byte[] for BYTE, SBYTE and UNDEFINED, short[] for SHORT and SSHORT,
     * int[] for LONG, SLONG and IFD, int[] of numerator and denominator pairs for RATIONAL and SRATIONAL,
     * float[] for FLOAT and double[] for DOUBLE.
     */
    public Object getValue() throws IOException {
        if (value == null) {
            byte[] b = getRawValue();
            int n = b.length / TiffIOutils.getFieldLength(getType());
            switch (getType()) {
                case 2:
                    int end = b.length;
                    // Trailing NULs are dropped, and n counts the characters left.
                    while (end > 0 && b[end - 1] == 0) {
                        end--;
                    }
                    value = new String(b, 0, end, "ISO-8859-1");
                    n = end;
                    break;
                // SHORT and SSHORT are both kept signed in short[]; readers mask SHORT with
                // 0xFFFF.
                case 3:
                case 8:
                    short[] s = new short[n];
                    for (int i = 0; i < n; i++) {
                        s[i] = (short) toLong(b, 2 * i, 2);
                    }
                    value = s;
                    break;
                case 4:
                case 9:
                case 13:
                case 5:
                case 10:
                case 11:
                    // A rational takes two ints, so count 2 gives 16 bytes and 4 ints; valueCount
                    // counts numerators and denominators.
                    n = b.length / 4;
                    int[] v = new int[n];
                    for (int i = 0; i < n; i++) {
                        v[i] = (int) toLong(b, 4 * i, 4);
                    }
                    value = v;
                    // FLOAT is read through its int bits.
                    if (getType() == 11) {
                        float[] f = new float[n];
                        for (int i = 0; i < n; i++) {
                            f[i] = Float.intBitsToFloat(v[i]);
                        }
                        value = f;
                    }
                    break;
                case 12:
                    double[] d = new double[n];
                    for (int i = 0; i < n; i++) {
                        d[i] = Double.longBitsToDouble(toLong(b, 8 * i, 8));
                    }
                    value = d;
                    break;
                default:
                    // A copy, so edits to the returned array leave rawValue as it was until they
                    // are written.
                    value = b.clone();
                    n = b.length;
            }
            valueCount = n;
        }
        return value;
    }

    /**
     * @return the bytes of the value as they stand in the file
     */
    public byte[] getRawValue() throws IOException {
        if (rawValue == null) {
            validate();
            // validate() has already rejected negative counts and out-of-file values.
            int length = count * TiffIOutils.getFieldLength(getType());
            byte[] b = new byte[length];
            if (isOffset()) {
                ro.seek(valueOffset);
                ro.readFully(b);
            } else {
                System.arraycopy(inline, 0, b, 0, length);
            }
            rawValue = b;
        }
        return rawValue;
    }

    /**
     * Writes the value, as changed in the array that {@link #getValue()} returned, back into the file.
     */
    public void writeValue() throws IOException {
        Object v = getValue();
        int size = TiffIOutils.getFieldLength(getType());
        byte[] b;
        if (v instanceof String) {
            b = ((String) v).getBytes("ISO-8859-1");
        } else if (v instanceof byte[]) {
            b = (byte[]) v;
        } else {
            int n = v instanceof short[] ? ((short[]) v).length : v instanceof int[] ? ((int[]) v).length :
                    v instanceof float[] ? ((float[]) v).length : ((double[]) v).length;
            // Element width follows the array's Java type, not the tag type.
            int width = v instanceof short[] ? 2 : v instanceof double[] ? 8 : 4;
            b = new byte[n * width];
            for (int i = 0; i < n; i++) {
                long x = v instanceof short[] ? ((short[]) v)[i] : v instanceof int[] ? ((int[]) v)[i] :
                        v instanceof float[] ? Float.floatToIntBits(((float[]) v)[i]) :
                                Double.doubleToLongBits(((double[]) v)[i]);
                toBytes(x, b, i * width, width);
            }
        }
        // getValue() dropped the terminating NUL; a shorter string gets one back. A string of full
        // count length gets none.
        if (getType() == 2 && b.length < count) {
            byte[] z = new byte[b.length + 1];
            System.arraycopy(b, 0, z, 0, b.length);
            b = z;
        }
        // The value is written over the old one, so it may not grow. A shorter value rewrites the
        // count at entryOffset + 4, after tag and type.
        int newCount = b.length / size;
        if (newCount > count) {
            throw new IOException("The new value of tag " + tag + " does not fit into the old one");
        }
        RandomAccess ra = getWritable();
        // Reads and validates the old bytes before they are replaced.
        getRawValue();
        if (newCount != count) {
            ra.seek(entryOffset + 4);
            byte[] c = new byte[4];
            toBytes(newCount, c, 0, 4);
            ra.write(c);
        }
        count = newCount;
        rawValue = b;
        // Cleared so that the next getValue() decodes the bytes just written.
        value = null;
        // isOffset() now uses the new count, so a value that shrinks to 4 bytes or fewer goes into
        // the entry itself.
        writeRaw(ra, isOffset());
    }

    /**
     * Writes the bytes that {@link #getRawValue()} returned, as changed by the caller, back into the file.
     */
    public void writeRawValue() throws IOException {
        writeRaw(getWritable(), isOffset());
    }

    private RandomAccess getWritable() throws IOException {
        if (!(ro instanceof RandomAccess)) {
            throw new IOException("The source is read-only");
        }
        return (RandomAccess) ro;
    }

    private void writeRaw(RandomAccess ra, boolean offset) throws IOException {
        byte[] b = getRawValue();
        if (offset) {
            ra.seek(valueOffset);
            ra.write(b);
        } else {
            byte[] field = new byte[4];
            // The inline field is padded with zeros to 4 bytes; here b has at most 4.
            System.arraycopy(b, 0, field, 0, b.length);
            // Offset 8 skips tag, type and count.
            ra.seek(entryOffset + 8);
            ra.write(field);
            inline = field;
        }
        // A buffered source is flushed so that the change reaches the file.
        if (ra instanceof RandomAccessBuffer) {
            ((RandomAccessBuffer) ra).flush();
        }
    }

    /**
     * @return the description that the tag's metadata gives for the value, or "" if none
     */
    public String getDescription() {
        if (meta == null) {
            return "";
        }
        try {
            Object v = getValue();
            int x;
            if (v instanceof short[] && ((short[]) v).length > 0) {
                x = ((short[]) v)[0];
            } else if (v instanceof int[] && ((int[]) v).length > 0 && getType() != 5 && getType() != 10) {
                x = ((int[]) v)[0];
            } else if (v instanceof byte[] && ((byte[]) v).length <= 4) {
                // Up to 4 bytes are read big-endian (19789), whatever the file's byte order.
                x = (int) toLong((byte[]) v, 0, ((byte[]) v).length, 19789);
            } else {
                return "";
            }
            // SHORT is made unsigned; SSHORT keeps its sign.
            return meta.getDesription(getType() == 3 ? x & 0xFFFF : x);
        } catch (IOException e) {
            return "";
        }
    }

    public int getType() {
        // Type 0 falls back to the first type the metadata allows.
        if (type == 0 && meta != null && meta.possibleTypes.length > 0) {
            return meta.possibleTypes[0];
        }
        return type;
    }

    public String getTypeAsString() {
        return IFDEntryMeta.getType(getType());
    }

    public int getTag() {
        // An entry built without a source and with tag 0 takes its tag from the metadata.
        return meta != null && tag == 0 && ro == null ? meta.getTag() : tag;
    }

    public String toString() {
        return getEntryMeta() == null ? String.valueOf(getTag()) : getEntryMeta().toString(this);
    }

    private long toLong(byte[] b, int off, int length) {
        return toLong(b, off, length, byteOrder);
    }

    static long toLong(byte[] b, int off, int length, int byteOrder) {
        long x = 0;
        for (int i = 0; i < length; i++) {
            // 18761 (II) is little-endian: the last byte is the most significant.
            int k = byteOrder == 18761 ? off + length - 1 - i : off + i;
            x = (x << 8) | (b[k] & 0xFF);
        }
        return x;
    }

    private void toBytes(long x, byte[] b, int off, int length) {
        for (int i = 0; i < length; i++) {
            int k = byteOrder == 18761 ? off + i : off + length - 1 - i;
            // Byte i holds bits 8i..8i+7, placed by the same byte order as toLong().
            b[k] = (byte) (x >> (8 * i));
        }
    }
}
