/*
 * Parses a chunk made of a 4-byte name and a polarity byte followed by null-separated keywords,
 * turning each keyword into a SequenceEntry kept in a Vector. Callers read getSequenceCount first
 * and then pass indexes below it to getName, getPolarity and getKeyword. An index outside that
 * range makes elementAt throw ArrayIndexOutOfBoundsException.
 */
package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

public class DBYKchunk extends AbstractChunk {

    public final static String NAME;

    public static final int POLARITY_ONLY = 0;
    public static final int POLARITY_ALL_BUT = 1;

    /**
     * Filled once by parseSequences during construction, and every entry refers to the same name
     * array.
     */
    Vector sequences = new Vector();

    static {
        // chunk name is stored XOR-encoded
        char[] cs = "".toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 124;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        NAME = new String(cs).intern();
    }

    public DBYKchunk(int chunkType, byte[] array, long offset) {
        super(chunkType, array, offset);
        parseSequences();
    }

    public DBYKchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        parseSequences();
    }

    public int getSequenceCount() {
        return sequences.size();
    }

    /**
     * Returns the shared array itself, so a change made through one entry shows in all of them.
     */
    public byte[] getName(int i) {
        return ((SequenceEntry) sequences.elementAt(i)).name;
    }

    public int getPolarity(int i) {
        return ((SequenceEntry) sequences.elementAt(i)).polarity;
    }

    public String getKeyword(int i) {
        return ((SequenceEntry) sequences.elementAt(i)).keyword;
    }

    /**
     * A body shorter than 5 bytes throws ArrayIndexOutOfBoundsException, and exactly 5 bytes
     * yields no entries.
     */
    private void parseSequences() {
        int j = 0;
        byte[] nm = new byte[4];
        for (int i = 0; i < nm.length; i++) {
            nm[i] = data[j++];
        }
        int polarity = data[j++];
        while (j < data.length) {
            SequenceEntry se = new SequenceEntry();
            sequences.addElement(se);
            se.name = nm;
            se.polarity = polarity;
            // Traced on a tail of a b 0 0 c d, the entries are "ab", "" and "cd". A single
            // trailing null adds no empty entry, because the outer loop ends once j reaches the
            // length.
            int start = j;
            // keyword runs up to a null separator or the end of the data
            while (j < data.length && data[j] != 0) {
                j++;
            }
            // The bytes are decoded with the platform default charset.
            se.keyword = new String(data, start, j - start);
            if (j < data.length && data[j] == 0) {
                j++;
            }
        }
    }
}
