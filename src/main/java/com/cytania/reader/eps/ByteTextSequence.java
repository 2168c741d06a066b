package com.cytania.reader.eps;

/**
 *   TextSequence implementation backed by bytes, one character a byte (ISO-8859-1).
 *   A sub-sequence is a view over the same array.
 */
class ByteTextSequence implements TextSequence {
    byte[] data;
    int offset;
    int length;

    public ByteTextSequence(byte[] data) {
        // A null array gives an empty sequence.
        this(data, 0, data == null ? 0 : data.length);
    }

    ByteTextSequence(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public char charAt(int index) {
        // Masking keeps bytes 0x80..0xff as chars 128..255, as ISO-8859-1 does.
        return (char) (data[offset + index] & 0xff);
    }

    public int length() {
        return length;
    }

    public TextSequence subSequence(int start, int end) {
        // A view over the same array: start and end are not checked here, and changes to the array
        // show through.
        return new ByteTextSequence(data, offset + start, end - start);
    }

    /** equal to any TextSequence with the same characters */
    public boolean equals(Object object) {
        // Compares the text through toString, so it equals a StringTextSequence with the same
        // characters.
        return object instanceof TextSequence && ((TextSequence) object).length() == length
                && toString().equals(object.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return new String(data, offset, length, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
