/*
 * Static helpers on TextSequence values: trimming, single-character replacement, byte
 * concatenation, substring search and integer parsing. The header parsers in this package tokenize
 * a line, trim each token and pass it to parseInt, which does not skip blanks itself.
 */
package com.cytania.reader.eps;

/**
 * Various String utility methods
 * All methods here are static, so a local instance is redundant
 */
class EpsStringUtils {

    /**
     * Strips every character at or below ' ' from both ends. For example, "  12 " gives st 2 and
     * endl 4, so the result is "12". Input with nothing to strip comes back as the same object,
     * and all-blank input yields an empty subsequence.
     */
    public static TextSequence trim(TextSequence text) {
        int xlen = text.length();
        int st = 0;
        int endl = xlen;
        boolean trimmed = false;

        while (st < endl && text.charAt(st) <= ' ') {
            st++;
            trimmed = true;
        }
        while (st < endl && text.charAt(endl - 1) <= ' ') {
            endl--;
            trimmed = true;
        }
        return trimmed ? (st > 0 || endl < xlen) ? text.subSequence(st, endl) : text : text;
    }

    /**
     * Returns the input itself when c equals r or c never occurs. Otherwise it copies the prefix
     * before the first match unchanged and maps the rest, so only one new buffer is built.
     * Characters are narrowed to bytes, keeping their low eight bits.
     */
    public static TextSequence replace(ByteTextSequence text, char c, char r) {
        if (c != r) {
            int len = text.length();
            int i = -1;

            while (++i < len) {
                if (text.charAt(i) == c) {
                    break;
                }
            }
            if (i < len) {
                byte buffer[] = new byte[len];
                for (int j = 0; j < i; j++) {
                    buffer[j] = (byte)text.charAt(j);
                }
                while (i < len) {
                    char ch = text.charAt(i);
                    buffer[i] = (byte)((ch == c) ? r : ch);
                    i++;
                }
                return new ByteTextSequence(buffer);
            }
        }
        return text;
    }

    /**
     * Always builds a new buffer of length a plus b, even when either is empty, copying a's bytes
     * first and then b's starting at offset aLen.
     */
    public static ByteTextSequence append(ByteTextSequence a, ByteTextSequence b) {
        byte buffer[] = new byte[a.length() + b.length()];
        for (int i = 0; i < a.length(); i++) {
            buffer[i] = (byte)a.charAt(i);
        }
        int aLen = a.length();
        for (int i = 0; i < b.length(); i++) {
            buffer[aLen + i] = (byte)b.charAt(i);
        }
        return new ByteTextSequence(buffer);
    }

    public static int indexOf(TextSequence content, TextSequence substring) {
        return indexOfFrom(content, substring, 0);
    }

    /**
     * Plain search in the manner of String.indexOf. A negative fromIndex counts as 0, and an empty
     * target matches at fromIndex, or at slen when fromIndex is past the end.
     */
    static int indexOfFrom(TextSequence source, TextSequence target, int fromIndex) {
        int slen = source.length();
        int tlen = target.length();

        if (fromIndex >= slen)
            return (tlen == 0 ? slen : -1);
        if (fromIndex < 0)
            fromIndex = 0;

        if (tlen == 0)
            return fromIndex;

        char first = target.charAt(0);
        int max = slen - tlen;

        for (int i = fromIndex; i <= max; i++) {

            if (source.charAt(i) != first) {
                continue;
            }

            // Example: for source "abcabd" and target "abd", the match at i 0 stops at 'c'. At i
            // 3, j reaches end 6, so 3 is returned.
            int j = i + 1;
            int end = j + tlen - 1;
            for (int k = 1; j < end && source.charAt(j) == target.charAt(k); j++, k++)
                ;

            if (j == end) {
                return i;
            }
        }

        return -1;
    }

    public static int parseInt(TextSequence textSequence) throws NumberFormatException {
        return parseInt(textSequence, 10);
    }

    /**
     * Accepts an optional leading '-' followed by digits of the radix, with no '+' sign and no
     * blank skipping. Null, empty text, a lone '-', a bad digit or a radix outside
     * Character.MIN_RADIX to MAX_RADIX throws NumberFormatException.
     */
    public static int parseInt(TextSequence textSequence, int radix) throws NumberFormatException {
        if (textSequence == null) {
            throw new NumberFormatException(strings[0]);

        }
        if (radix < Character.MIN_RADIX) {
            throw new NumberFormatException(new StringBuffer(strings[3]).append(radix).append(strings[2]).toString());
        }
        if (radix > Character.MAX_RADIX) {
            throw new NumberFormatException(new StringBuffer(strings[3]).append(radix).append(strings[1]).toString());
        }
        int result = 0;
        boolean negative = false;
        int i = 0, max = textSequence.length();
        int limit;
        int multmin;
        int digit;

        if (max > 0) {
            if (textSequence.charAt(0) == '-') {
                negative = true;
                limit = Integer.MIN_VALUE;
                i++;
            } else {
                limit = -Integer.MAX_VALUE;
            }
            // Overflow example in radix 10 with "2147483648": limit is -2147483647 and multmin is
            // -214748364. Before the last digit, result is -214748364; times ten it is
            // -2147483640, which is below limit + 8, so parsing throws. "-2147483648" passes
            // because limit is then MIN_VALUE.
            multmin = limit / radix;
            if (i < max) {
                digit = Character.digit(textSequence.charAt(i++), radix);
                if (digit < 0) {
                    throw new NumberFormatException(new StringBuffer(strings[4]).append(textSequence).append("").toString());
                } else {
                    result = -digit;
                }
            } else {
                if (negative) {
                    if (i > 1) {
                        return result;
                    } else {	/* Only got "-" */
                        throw new NumberFormatException(new StringBuffer(strings[4]).append(textSequence).append("").toString());
                    }
                } else {
                    return -result;
                }
            }

            while (i < max) {
                // Accumulating negatively avoids surprises near MAX_VALUE
                digit = Character.digit(textSequence.charAt(i++), radix);
                if (digit < 0) {
                    throw new NumberFormatException(new StringBuffer(strings[4]).append(textSequence).append("").toString());
                }
                if (result < multmin) {
                    throw new NumberFormatException(new StringBuffer(strings[4]).append(textSequence).append("").toString());
                }
                result *= radix;
                if (result < limit + digit) {
                    throw new NumberFormatException(new StringBuffer(strings[4]).append(textSequence).append("").toString());
                }
                result -= digit;
            }

        } else {
            throw new NumberFormatException(new StringBuffer(strings[4]).append(textSequence).append("").toString());
        }
        if (negative) {
            return result;
        } else {
            return -result;
        }
    }

    /**
     * Message texts for the parse errors, built once at class load. Index 0 is used for null
     * input, 3 and then 2 or 1 around the radix, and 4 before the offending text.
     */
    private static String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // XOR-decodes an encoded message string with a repeating five value key
    private static String decode(String encoded) {
        // Each character is XORed with the key chosen by its position modulo 5, so positions 0, 5
        // and 10 share one key. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
