package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the image resource blocks of a JPEG APP13 segment: the wrapped stream starts at the segment's marker
 * (FF ED); the marker, the length and the "Photoshop 3.0" identifier are skipped, and the data of APP13 segments
 * that follow directly is joined on.
 */
public class App13InputStream extends InputStream {
    /** marker, length and identifier */
    static final int HEADER_LENGTH = 18;

    InputStream in;
    int remaining = -1;

    public App13InputStream(InputStream in) {
        this.in = in;
    }

    /** @return false when no APP13 segment follows */
    private boolean nextSegment() throws IOException {
        // Anything but FF ED ends the data; those bytes are still consumed.
        if (in.read() != 0xff || in.read() != 0xed) {
            return false;
        }
        // This is the big-endian length, which counts itself, the identifier and the data but not
        // the marker.
        int length = in.read() << 8 | in.read();
        // This skips the 14 identifier bytes, the header's bytes 4 to 17.
        for (int i = 4; i < HEADER_LENGTH; i++) {
            if (in.read() < 0) {
                return false;
            }
        }
        // The 16 subtracted are the 2 length bytes and 14 identifier bytes: a length of 116 leaves
        // 100 data bytes.
        remaining = length - (HEADER_LENGTH - 2);
        return true;
    }

    public int read() throws IOException {
        // A loop, so that a segment with no data moves on to the next one.
        while (remaining <= 0) {
            if (!nextSegment()) {
                // Left at 0, so a later read looks for a segment again.
                remaining = 0;
                return -1;
            }
        }
        int b = in.read();
        // A stream that ends early ends the segment.
        remaining = b < 0 ? 0 : remaining - 1;
        return b;
    }

    public void close() throws IOException {
        in.close();
    }
}
