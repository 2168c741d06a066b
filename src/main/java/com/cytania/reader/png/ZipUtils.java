package com.cytania.reader.png;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

class ZipUtils {
    /**
     * Inflates zlib data.
     */
    static byte[] decompress(byte[] data, int off, int len) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data, off, len);
        ByteArrayOutputStream out = new ByteArrayOutputStream(len * 2);
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // inflate returns 0 with needsInput once the input has ended before the end of the
                // stream; without this check the loop would never end.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("Truncated zlib data");
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException(e.getMessage());
        } finally {
            // Frees the native zlib memory on every path, including the truncation and format
            // errors.
            inflater.end();
        }
        return out.toByteArray();
    }
}
