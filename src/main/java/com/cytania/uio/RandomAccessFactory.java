package com.cytania.uio;

import java.io.File;
import java.io.IOException;

/**
 * Opens a source read-only with the builder's defaults.
 */
public class RandomAccessFactory {
    /**
     * Reads the whole source unbuffered and big-endian, the builder's defaults.
     */
    public static RandomAccessRO create(byte[] data) throws IOException {
        return new UIOStreamBuilder(data).create();
    }

    public static RandomAccessRO create(File file) throws IOException {
        return new UIOStreamBuilder(file).create();
    }
}
