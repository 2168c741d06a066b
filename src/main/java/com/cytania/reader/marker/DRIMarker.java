package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/** DRI, the restart interval (T.81 B.2.4.4). */
public class DRIMarker extends Marker {
    int ri;

    public DRIMarker(RandomAccessRO ro, long offset) throws IOException {
        super(ro, offset);
    }

    public void readMarker() throws IOException {
        // A big-endian count of MCUs.
        ri = readUnsignedShort(ro);
    }

    /** @return the number of MCUs in a restart interval, 0 when restart is off */
    public int getRi() {
        return ri;
    }
}
