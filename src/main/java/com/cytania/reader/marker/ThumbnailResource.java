package com.cytania.reader.marker;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The thumbnail image resource (IDs 1033 and 1036): a 28-byte header (format, width, height, bytes a row, total
 * size, compressed size, bits a pixel, planes) and the image data, JFIF when the format is 1.
 */
public class ThumbnailResource {
    int dataFormat;
    int width;
    int height;
    int widthBytes;
    byte[] data;

    public ThumbnailResource(InputStream in, int length) throws IOException {
        DataInputStream din = new DataInputStream(in);
        dataFormat = din.readInt();
        width = din.readInt();
        height = din.readInt();
        widthBytes = din.readInt();
        // Skips the total size, compressed size, bits per pixel and planes, none of which are
        // kept.
        din.readInt();
        din.readInt();
        din.readShort();
        din.readShort();
        // The image data is everything after the 28-byte header: a length of 1000 leaves 972
        // bytes.
        data = new byte[length - 28];
        din.readFully(data);
    }

    /** @return 0 for raw RGB, 1 for JFIF */
    public int getDataFormat() {
        return dataFormat;
    }

    public int getThumbnailWidth() {
        return width;
    }

    public int getThumbnailHeight() {
        return height;
    }

    public int getThumbnailWidthBytes() {
        return widthBytes;
    }

    public byte[] getData() {
        return data;
    }
}
