package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/** SOS, the scan header (T.81 B.2.3): the Huffman tables of each scan component. */
public class SOSMarker extends Marker {
    /**
     * The DC table selector of each scan component, in scan order; ta holds the AC selectors.
     */
    int[] td;
    int[] ta;

    public SOSMarker(RandomAccessRO ro, long offset) throws IOException {
        super(ro, offset);
    }

    public void readMarker() throws IOException {
        int ns = ro.read();
        td = new int[ns];
        ta = new int[ns];
        for (int i = 0; i < ns; i++) {
            // the component selector
            ro.read();
            int t = ro.read();
            // The high nibble selects the DC table and the low nibble the AC table: 0x12 gives DC
            // table 1 and AC table 2.
            td[i] = t >> 4;
            ta[i] = t & 15;
        }
    }

    /** @return the DC table of each scan component */
    public int[] getTd() {
        return td;
    }

    /** @return the AC table of each scan component */
    public int[] getTa() {
        return ta;
    }
}
