package com.cytania.reader.tiff;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;
import com.cytania.uio.io.IOutils;
import com.cytania.uio.io.PackBitsInputStream;
import com.cytania.uio.io.RandomAccessInputStream;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

class CompressedImageReader extends AbstractTiffImageReader {

    protected Predictor predictor;

    /**
     * Strip Index when reading by strips
     */
    int stripIndex = -1;
    /**
     * Tile Index when reading by tiles
     */
    int tileIndex = -1;
    /**
     * Current row number
     */
    private int currentRow = -1;
    /**
     * Image Compression type
     */
    private int compression;

    /**
     * Current strip data stream
     */
    protected RandomAccessInputStream lin;
    /**
     * Decompressing filter
     */
    protected InputStream dFilter;

    public CompressedImageReader(RandomAccessRO in, ImageFileDirectory directory, int byteOrder, ActionListener l) {
        super(in, directory, byteOrder, l);
        compression = directory.getCompression();
        if (directory.getPredictor() == 2) {
            predictor = Predictor.getPredictor(directory.getSamplesPerPixel(), directory.getBitsPerSample()[0]);
            if (predictor instanceof HorizontalPredictor16 && byteOrder == 0x4D4D) {
                ((HorizontalPredictor16) predictor).high = 0;
            }
        }
    }

    /**
     * Create decompressing filter depending on compression type
     *
     * @param in input stream
     * @return decompressing filter
     * @throws IOException if compression type is unsupported
     */
    protected InputStream createDecompressFilter(InputStream in) throws IOException {
        switch (compression) {
            case 2:
                throw new IOException(messages[1]);
            case 3:
                throw new IOException(messages[2]);
            case 4:
                throw new IOException(messages[0]);
            case 5:
                throw new InternalError();
            case 8:
                return new InflaterInputStream(in);
            case 32773:
                return new PackBitsInputStream(in);
            default:
                throw new IOException(messages[3] + compression);
        }
    }

    /**
     * get strip data stream &gt; create decompressing filter. This method sets
     * stripIndex, lin and dFilter.
     *
     * @param stripIndex number of strip
     * @throws IOException on I/O error
     */
    void loadStrip(int stripIndex) throws IOException {
        if (this.stripIndex != stripIndex || lin == null) {
            long stripOffset = stripOffsets[stripIndex];
            IOutils.closeStream(lin);
            lin = new RandomAccessInputStream(in,
                    stripOffset);
            dFilter = createDecompressFilter(lin);
            currentRow = stripIndex * rowsPerStrip;
            this.stripIndex = stripIndex;
        }
    }

    /**
     * get tile data stream &gt; create decompressing filter. This method sets
     * tileIndex, lin and dFilter.
     *
     * @param tx tile x-index
     * @param ty tile y-index
     * @throws IOException on I/O error
     */
    void loadTile(int tx, int ty) throws IOException {
        int tileIndex = tileIndex(tx, ty);
        if (this.tileIndex != tileIndex || lin == null) {
            long tileOffset = tileOffsets[tileIndex];
            IOutils.closeStream(lin);
            lin = new RandomAccessInputStream(in,
                    tileOffset);
            dFilter = createDecompressFilter(lin);
            this.tileIndex = tileIndex;
        }
    }

    /**
     * Read one row
     *
     * @param y row index
     * @return decompressed data of the row
     * @throws IOException on I/O error
     */
    protected byte[] readRow(int y) throws IOException {
        loadStrip(y / rowsPerStrip);
        if (currentRow > y) {
            throw new InternalError();
        }
        while (currentRow < y) {
            Sys.out.println(messages[4] + currentRow);
            readBytes(dFilter, (imageWidth * bipp + 7) / 8);
            currentRow++;
        }
        byte[] row;
        try {
            row = readBytes(dFilter, (imageWidth * bipp + 7) / 8);
        } catch (Exception e) {
            e.printStackTrace();
            currentRow++;
            return new byte[imageWidth*4];
        }
        currentRow++;

        if (roi == null) {
            if (predictor != null) {
                predictor.filterRow(row);
            }
            return row;
        } else {
            if (predictor != null) {
                predictor.filterRow(row);
            }
            return crop(row, roi.x, roi.width, bipp);
        }
    }

    /**
     * Read one tile
     *
     * @param tx tile x-index
     * @param ty tile y-index
     * @return decompressed data
     * @throws IOException on I/O error
     */
    protected byte[] readTile(int tx, int ty) throws IOException {
        loadTile(tx, ty);
        int rowBytes = (tileWidth * bipp + 7) / 8;
        byte[] tile = readBytes(dFilter, rowBytes * tileHeight);
        for (int r = 0; predictor != null && r < tileHeight; r++) {
            predictor.filterRow(tile, r * rowBytes, rowBytes);
        }
        return tile;
    }

    /**
     * Read given number of bytes from given stream
     *
     * @param inputStream input stream
     * @param length number of bytes to read
     * @return read data (might be less than requested)
     * @throws IOException on I/O error
     */
    byte[] readBytes(InputStream inputStream, int length) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid data length: " + length);
        }
        byte[] b = new byte[length];
        int pos = 0;
        boolean debug = IFDEntryMeta.debugFlag;
        int state = debug ? 0 : 1;
            
        while(true) {
            if(state != 0) {
                if((pos >= length) || inputStream.available() == 0) {
                    return b;
                }
                state = 0;
            } else { 
                int n = inputStream.read(b, pos, length - pos);
                if (n < 0) {
                    return b;
                }
                pos += n;
                state = 1;
            }
        }              
    }


    private static String[] messages = decodeMessages();

    private static String[] decodeMessages() {
        String[] s = new String[5];
        String t = "";
        char[] e = t.toCharArray();
        for (int i = 0, j = e.length; j > i; i++) {
            int a;
            e[i] = (char) (e[i] ^ ((a = i % 5) == 0 ? 40 : a == 1 ? 34 : a == 2 ? 29 : a == 3 ? 125 : 82));
        }
        s[0] = new String(e).intern();
        t = "";
        e = t.toCharArray();
        for (int i = 0, j = e.length; j > i; i++) {
            int a;
            e[i] = (char) (e[i] ^ ((a = i % 5) == 0 ? 40 : a == 1 ? 34 : a == 2 ? 29 : a == 3 ? 125 : 82));
        }
        s[1] = new String(e).intern();
        t = "";
        e = t.toCharArray();
        for (int i = 0, j = e.length; j > i; i++) {
            int a;
            e[i] = (char) (e[i] ^ ((a = i % 5) == 0 ? 40 : a == 1 ? 34 : a == 2 ? 29 : a == 3 ? 125 : 82));
        }
        s[2] = new String(e).intern();
        t = "";
        e = t.toCharArray();
        for (int i = 0, j = e.length; j > i; i++) {
            int a;
            e[i] = (char) (e[i] ^ ((a = i % 5) == 0 ? 40 : a == 1 ? 34 : a == 2 ? 29 : a == 3 ? 125 : 82));
        }
        s[3] = new String(e).intern();
        t = "";
        e = t.toCharArray();
        for (int i = 0, j = e.length; j > i; i++) {
            int a;
            e[i] = (char) (e[i] ^ ((a = i % 5) == 0 ? 40 : a == 1 ? 34 : a == 2 ? 29 : a == 3 ? 125 : 82));
        }
        s[4] = new String(e).intern();
        return s;
    }
}
