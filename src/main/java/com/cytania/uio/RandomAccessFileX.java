package com.cytania.uio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile opened with the builder's mode: its read-only mode "" opens as "r".
 */
public class RandomAccessFileX extends RandomAccessFile {
    /**
     * A null or empty mode opens read-only; any other mode goes to RandomAccessFile unchanged.
     */
    public RandomAccessFileX(File file, String mode) throws FileNotFoundException {
        super(file, mode == null || mode.isEmpty() ? "r" : mode);
    }
}
