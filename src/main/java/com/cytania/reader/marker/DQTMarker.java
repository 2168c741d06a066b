package com.cytania.reader.marker;

import com.cytania.reader.jpeg.QuantizationTable;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;
import java.util.Vector;

/** DQT, one or more quantization tables (T.81 B.2.4.1), elements in zig-zag order. */
public class DQTMarker extends Marker {
    Vector<QuantizationTable> tables;

    public DQTMarker(RandomAccessRO ro, long offset) throws IOException {
        super(ro, offset);
    }

    public void readMarker() throws IOException {
        tables = new Vector<QuantizationTable>();
        long end = offset + 2 + length;
        while (ro.getFilePointer() < end) {
            // The high nibble is Pq: 0 means 8-bit elements, anything else 16-bit. The low nibble
            // is Tq.
            int pq = ro.read();
            int[] qnt = new int[64];
            for (int i = 0; i < 64; i++) {
                qnt[i] = (pq >> 4) == 0 ? ro.read() : readUnsignedShort(ro);
            }
            tables.addElement(new QuantizationTable((byte) (pq >> 4), (byte) (pq & 15), qnt));
        }
    }

    public int getTableCount() {
        return tables.size();
    }

    public QuantizationTable getTable(int i) {
        return tables.elementAt(i);
    }
}
