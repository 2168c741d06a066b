package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/** SOS, the scan header (T.81 B.2.3). */
public class SOSMarker extends Marker {
    int ns;
    int[] cs;
    int[] td;
    int[] ta;
    int ss;
    int se;
    int ah;
    int al;

    public SOSMarker(RandomAccessRO ro, long offset) throws IOException {
        super(ro, offset);
    }

    public void readMarker() throws IOException {
        ns = ro.read();
        cs = new int[ns];
        td = new int[ns];
        ta = new int[ns];
        for (int i = 0; i < ns; i++) {
            cs[i] = ro.read();
            int t = ro.read();
            td[i] = t >> 4;
            ta[i] = t & 15;
        }
        ss = ro.read();
        se = ro.read();
        int a = ro.read();
        ah = a >> 4;
        al = a & 15;
    }

    public int getNs() {
        return ns;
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
