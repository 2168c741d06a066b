package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

/** DHT, one or more Huffman tables (T.81 B.2.4.2) with their decoding tables (T.81 F.2.2.3). */
public class DHTMarker extends Marker {
    Vector<HuffmanTable> tables;

    public DHTMarker(RandomAccessRO ro, long offset) throws IOException {
        super(ro, offset);
    }

    public void readMarker() throws IOException {
        tables = new Vector<HuffmanTable>();
        // offset is at the 0xFF: two marker bytes plus a length that counts its own two bytes give
        // the end of the segment.
        long end = offset + 2 + length;
        while (ro.getFilePointer() < end) {
            // The high nibble is Tc (0 for DC), the low nibble Th, the table slot.
            int t = ro.read();
            int[] bits = new int[17];
            int count = 0;
            for (int i = 1; i <= 16; i++) {
                bits[i] = ro.read();
                count += bits[i];
            }
            int[] values = new int[count];
            for (int i = 0; i < count; i++) {
                values[i] = ro.read();
            }
            HuffmanTable table = new HuffmanTable((byte) (t >> 4), (byte) (t & 15), bits, values);
            int code = 0;
            int k = 0;
            // Canonical codes are consecutive within a length and doubled for the next length. For
            // example, with two 2-bit codes, l = 2 gives MINCODE 0 and MAXCODE 1, and l = 3 starts
            // at 4.
            for (int l = 1; l <= 16; l++) {
                table.VALPTR[l] = k;
                table.MINCODE[l] = code;
                code += bits[l];
                k += bits[l];
                table.MAXCODE[l] = bits[l] == 0 ? -1 : code - 1;
                code <<= 1;
            }
            // A sentinel beyond the longest length; decode throws at length 17 before it reads
            // this.
            table.MAXCODE[17] = Integer.MAX_VALUE;
            tables.addElement(table);
        }
    }

    public int getTableCount() {
        return tables.size();
    }

    public HuffmanTable getTable(int i) {
        return tables.elementAt(i);
    }
}
