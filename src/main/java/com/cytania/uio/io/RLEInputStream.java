package com.cytania.uio.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream that decodes run-length encoded data from {@link #in} one byte at a time.
 * The bulk reads and skip of InputStream go through {@link #read()}.
 */
public abstract class RLEInputStream extends InputStream {
    /**
     * Subclasses read from in directly, and RLE4InputStream expects a BitInputStream here.
     */
    protected InputStream in;

    protected RLEInputStream(InputStream in) {
        this.in = in;
    }

    /**
     * Closing closes the wrapped stream.
     */
    public void close() throws IOException {
        in.close();
    }

    /** The end of a row. */
    public static class EndOfLineException extends IOException {
    }

    /** The end of the data. */
    public static class EndOfBitmapException extends IOException {
    }

    /** A jump; the message is the hexadecimal of (dx &lt;&lt; 8) | dy. */
    public static class DeltaRecordException extends IOException {
        public DeltaRecordException(String message) {
            super(message);
        }
    }
}
