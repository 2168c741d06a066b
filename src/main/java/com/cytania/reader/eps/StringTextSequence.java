/*
 * Wraps a String as a TextSequence, delegating charAt, length and subSequence to it; each
 * subSequence is a new wrapper over a substring.
 */
package com.cytania.reader.eps;

/**
 *   TextSequence implementation backed by String
 */
class StringTextSequence implements TextSequence {
    String value;

    public StringTextSequence(String value) {
        this.value = value;
    }

    public char charAt(int index) {
        return value.charAt(index);
    }

    public int length() {
        return value.length();
    }

    public TextSequence subSequence(int start, int end) {
        return new StringTextSequence(value.substring(start, end));
    }

    public boolean equals(Object object) {
        if (object == null) return false;
        if (object instanceof TextSequence)
            return equals((TextSequence)object);
        else
            return false;
    }

    /**
     * Compares the lengths and then each char, so this can equal any TextSequence with the same
     * characters, not only another StringTextSequence.
     */
    public boolean equals(TextSequence second) {
        if (length() != second.length())
            return false;
        for (int i = 0; i < length(); i++) {
            if (charAt(i) != second.charAt(i))
                return false;
        }
        return true;
    }

    public String toString() {
        return value;
    }
}
