/*
 * Decodes hex text from the wrapped stream into bytes. fillBuffer reads characters, pairs hex
 * digits into bytes in an 80-byte buffer, and read() hands them out one at a time, refilling when
 * the buffer is spent. Decoding stops for good at '>' or at the end of the underlying stream,
 * which sets eof. skip and both array reads are built on read(), so they share its buffer
 * position.
 */
package com.cytania.uio.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class reads hex strings.
 *
 */
public class HexInputStream extends FilterInputStream {
    private static final char[] HEX_DIGITS= {'0', '1', '2', '3', '4', '5', '6', '7', 
        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Maps a character code to its digit value 0-15, upper or lower case; every other code maps to
     * -1 so fillBuffer can skip it.
     */
    public static final int[] decodeTable=new int[256];

    static {
        for (int i=0 ; i<decodeTable.length ; i++) {
            decodeTable[i]=-1;
        }

        for (int i=0 ; i<HEX_DIGITS.length ; i++) {
            decodeTable[HEX_DIGITS[i]]=i;
            decodeTable[Character.toLowerCase(HEX_DIGITS[i])]=i;
        }
    }

    boolean eof;
    byte[] buffer=new byte[80];
    int bufferLength;
    int bufferPos;

    public HexInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        // A refill only happens when the buffer is spent and eof is not yet set; if the refill
        // yields no bytes, -1 is returned below.
        if (bufferPos>=bufferLength) {
            if (eof) {
                return -1;
            }
            fillBuffer();
        }
        if (bufferPos<bufferLength) {
            return buffer[bufferPos++] & 0xff;
        }
        else {
            return -1;
        }
    }

    protected void fillBuffer() throws IOException {
        int pos=0;
        int high=-1;
        while (pos<buffer.length) {
            int ch=in.read();
            if (ch=='>' || ch==-1) {
                // end of hex data
                eof=true;
                break;
            }
            // -1 was handled above, so a well-behaved in.read() gives 0-255 here, which stays
            // inside the 256-entry table.
            ch=decodeTable[ch];
            if (ch==-1) {
                // line breaks and blanks are skipped
                continue;
            }
            if (high==-1) {
                high=ch;
            }
            else {
                // Two digits make one byte, high digit first: "4F" gives 4*16+15 = 79. A lone
                // digit still held in high when decoding stops is dropped.
                buffer[pos++]=(byte) (high*16+ch);
                high=-1;
            }
        }
        bufferLength=pos;
        bufferPos=0;
    }

    @Override
    public long skip(long n) throws IOException {
        long ret=0;
        do {
            if (ret<n) {
                int ch=read();
                if (ch==-1) {
                    return ret;
                }
                ret++;
            }
            else {
                break;
            }
        }
        while (true);
        return ret;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // A null array turns the call into a skip of len decoded bytes.
        if (b==null) {
            return (int) skip(len);
        }
        if (len<=0) {
            return 0;
        }
        int pos=0;
        try {
            while (true) {
                if (pos<len) {
                    int ch=read();
                    if (ch==-1) {
                        break;
                    }
                    b[off+pos]=(byte) ch;
                    pos++;
                }
                else {
                    break;
                }
            }

        } catch (IOException e) {
        }
        // An IOException from read() ends the loop; the bytes copied so far are still returned,
        // and -1 only when none were.
        return (pos==0) ? -1 : pos;
    }
}
