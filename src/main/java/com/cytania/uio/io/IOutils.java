/*
 * Static helpers for byte-level I/O: closing streams quietly, formatting numbers as binary or hex
 * text, printing zero-padded hex to Sys.out, and reading fixed-width integers from InputStream,
 * RandomAccessFile and RandomAccessRO. The readXxx4D methods take the first byte as the most
 * significant, the readXxx49 methods as the least significant. readFully and readFullyOrToEnd loop
 * over partial reads until a byte count is met, and differ in how they treat the stream ending
 * early. The public flag retry is shared mutable state, read by toBinaryString here and by the
 * write paths of ByteArrayOutputStreamExt.
 */
package com.cytania.uio.io;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.Sys;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * helper class for input/output operations
 *
 */
public class IOutils {

    /**
     * BIT_MASKS[i] is 1 << i for i from 0 to 15; only the byte and char overloads of
     * toBinaryString use it.
     */
    static final int[] BIT_MASKS={0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x400, 0x800, 0x1000, 0x2000, 0x4000, 0x8000};

    /**
     * OFF_CHAR and ON_CHAR are the ASCII digits written for clear and set bits; they are not
     * final, so changing them changes all binary output.
     */
    static byte OFF_CHAR='0';

    static byte ON_CHAR='1';

    /**
     * Lower-case hex digits indexed by nibble value, used by toHexDigits.
     */
    static final byte[] HEX_CHARS={'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Static and unsynchronized, so a single setting is seen by every caller in the process.
     */
    public static boolean retry;

    /**
     * Message of the EOFException thrown by readFully; built once when the class loads.
     */
    private static String eofMessage=unscramble("");

    // decodes the scrambled string constant above
    private static String unscramble(String s) {
        // Each character is XORed with a key chosen by its position modulo 5, so applying the
        // function twice restores the input; the result is interned.
        char[] chars=s.toCharArray();
        for (int i=0 ; i<chars.length ; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key=124;
                    break;
                case 1:
                    key=121;
                    break;
                case 2:
                    key=99;
                    break;
                case 3:
                    key=52;
                    break;
                default:
                    key=64;
                    break;
            }
            chars[i]=(char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Closes o if it is non-null and discards any IOException, so it can be called from a finally
     * block without hiding an earlier exception; the other closeStream overloads follow the same
     * rule for their types.
     */
    public static void closeStream(BufferedWriter o) {
        try {
            if (o!=null) {
                o.close();
            }
        } catch (IOException e) {
        }
    }

    public static void closeStream(BufferedReader o) {
        try {
            if (o!=null) {
                o.close();
            }
        } catch (IOException e) {
        }
    }

    public static void closeStream(InputStream o) {
        try {
            if (o!=null) {
                o.close();
            }
        } catch (IOException e) {
        }
    }

    public static void closeStream(OutputStream o) {
        try {
            if (o!=null) {
                o.close();
            }
        } catch (IOException e) {
        }
    }

    public static void closeStream(RandomAccessFile o) {
        try {
            if (o!=null) {
                o.close();
            }
        } catch (IOException e) {
        }
    }

    public static void closeStream(RandomAccessRO in) {
        try {
            if (in!=null) {
                in.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Writes the eight bits from bit 7 down to bit 0, so 5 gives "00000101". A negative byte such
     * as -1 gives "11111111", because the sign-extended value still has bit 7 set.
     */
    public static String toBinaryString(byte b) {
        byte[] buffer=new byte[8];
        int k=0;
        int i=7;
        do {
            if (i>-1) {
                if ((b & BIT_MASKS[i]) != 0) {
                    buffer[k++]=ON_CHAR;
                }
                else {
                    buffer[k++]=OFF_CHAR;
                }
            }
            else {
                break;
            }
            i--;
        }
        while (true);
        return new String(buffer);
    }

    /**
     * Same as the byte version over all sixteen bits of the char, so 'A' (65) gives
     * "0000000001000001".
     */
    public static String toBinaryString(char b) {
        byte[] buffer=new byte[16];
        int k=0;
        int i=15;
        do {
            if (i>-1) {
                if ((b & BIT_MASKS[i]) != 0) {
                    buffer[k++]=ON_CHAR;
                }
                else {
                    buffer[k++]=OFF_CHAR;
                }
            }
            else {
                break;
            }
            i--;
        }
        while (true);
        return new String(buffer);
    }

    /**
     * Writes the low length bits of value, highest first, testing each with a shift: value 5 with
     * length 4 gives "0101". Bits above length are ignored.
     */
    public static String toBinaryString(int value, int length) {
        byte[] buffer=new byte[length];
        int k=0;
        int i=length - 1;
        do {
            if (i>-1) {
                if (((value >> i) & 1)==1) {
                    buffer[k++]=ON_CHAR;
                    if (retry)
                        buffer[k++]=OFF_CHAR;
                }
                else {
                    buffer[k++]=OFF_CHAR;
                }
            }
            else {
                break;
            }
            i--;
        }
        while (true);
        return new String(buffer);
    }

    public static String toHexString(byte b) {
        // Masking to 0..255 removes sign extension, so (byte) -1 becomes 255 and prints as "ff".
        int value=(b) & 0xff;
        return toHexDigits(value, 4);
    }

    /**
     * c is the bit width of one digit (4 for hex) and m its mask (15). Digits fill the two-slot
     * buffer from the right, and the pre-filled '0' pads short values, so 10 gives "0a". Value 0
     * gives "00", because the do-while runs once.
     */
    private static String toHexDigits(int value, int c) {
        byte[] buffer={'0', '0'};
        int l=2;
        int m=(1 << c) - 1;
        do {
            buffer[--l]=HEX_CHARS[value & m];
            value=value >>> c;
        }
        while (value!=0);
        return new String(buffer);
    }

    public static void printHexByte(int intVal) {
        // printPaddedHexInt keeps only the last two hex digits, so 0x1ab prints "ab" even though
        // the mask keeps 16 bits.
        int value=intVal & 0xffff;
        printPaddedHexInt(value, 2);
    }

    public static void printlnHexByte(int intVal) {
        int value=intVal & 0xffff;
        printPaddedHexInt(value, 2);
        Sys.out.println("");
    }

    /**
     * Same as the byte printer but with four digits: 0x12345 masks to 0x2345 and prints "2345".
     */
    public static void printHexShort(int intVal) {
        int value=intVal & 0xffff;
        printPaddedHexInt(value, 4);
    }

    public static void printlnHexShort(int intVal) {
        int value=intVal & 0xffff;
        printPaddedHexInt(value, 4);
        Sys.out.println("");
    }

    public static void printHexInt(int intVal) {
        int value=intVal & 0xffffffff;
        printPaddedHexInt(value, 8);
    }

    public static void printlnHexInt(int intVal) {
        int value=intVal & 0xffffffff;
        printPaddedHexInt(value, 8);
        Sys.out.println("");
    }

    public static void printHexLong(long longVal) {
        long value=longVal & 0xffffffffffffffffL;
        printPaddedHexLong(value, 16);
    }

    public static void printlnHexLong(long longVal) {
        long value=longVal & 0xffffffffffffffffL;
        printPaddedHexLong(value, 16);
        Sys.out.println("");
    }

    /**
     * Pads with leading zeros up to size digits; longer strings are printed whole. A negative long
     * already has 16 digits from Long.toHexString, so it gets no padding.
     */
    static void printPaddedHexLong(long value, int size) {
        String str=Long.toHexString(value);
        int l=size - str.length();
        int i=0;
        do {
            if (i<l) {
                Sys.out.print("0");
            }
            else {
                Sys.out.print(str);
                break;
            }
            i++;
        }
        while (true);
    }

    /**
     * Integer.toHexString gives the unsigned form, which is cut to its last len digits and padded
     * with zeros: 0x1f with len 4 prints "001f", and -1 with len 2 prints "ff".
     */
    static void printPaddedHexInt(int value, int len) {
        String str=Integer.toHexString(value);
        if (str.length()>len) {
            str=str.substring(str.length() - len);
        }
        int l=len - str.length();
        int i=0;
        do {
            if (i<l) {
                Sys.out.print("0");
            }
            else {
                Sys.out.print(str);
                break;
            }
            i++;
        }
        while (true);
    }

    /**
     * Returns the text after the last dot, upper-cased: "a.tar.gz" gives "GZ". For a name without
     * a dot, lastIndexOf gives -1, so the whole name comes back upper-cased.
     */
    public static String getExtension(File file) {
        String name=file.getName();
        return name.substring(name.lastIndexOf(".") + 1).toUpperCase();
    }

    /**
     * The first byte read is the high byte, so 0x12 then 0x34 gives 0x1234. Java evaluates
     * operands left to right, which fixes the read order. At end of stream InputStream.read()
     * returns -1, which the mask turns into 0xff instead of an error.
     */
    public static int readShort4D(InputStream in) throws IOException {
        return ((in.read() & 0xff) << 8) + (in.read() & 0xff);
    }

    public static int readShort4D(RandomAccessFile in) throws IOException {
        return ((in.read() & 0xff) << 8) + (in.read() & 0xff);
    }

    public static int readShort4D(RandomAccessRO in) throws IOException {
        return ((in.read() & 0xff) << 8) + (in.read() & 0xff);
    }

    /**
     * The first byte read is the low byte, so 0x12 then 0x34 gives 0x3412.
     */
    public static int readShort49(InputStream in) throws IOException {
        return (in.read() & 0xff) + ((in.read() & 0xff) << 8);
    }

    public static int readShort49(RandomAccessFile in) throws IOException {
        return (in.read() & 0xff) + ((in.read() & 0xff) << 8);
    }

    public static int readShort49(RandomAccessRO in) throws IOException {
        return (in.read() & 0xff) + ((in.read() & 0xff) << 8);
    }

    /**
     * Four bytes, high first; a first byte of 0x80 or more lands in the sign bit and gives a
     * negative int.
     */
    public static int readInt4D(InputStream in) throws IOException {
        return ((in.read() & 0xff) << 24) + ((in.read() & 0xff) << 16) + ((in.read() & 0xff) << 8) + (in.read() & 0xff);
    }

    public static int readInt4D(RandomAccessFile in) throws IOException {
        return ((in.read() & 0xff) << 24) + ((in.read() & 0xff) << 16) + ((in.read() & 0xff) << 8) + (in.read() & 0xff);
    }

    public static int readInt4D(RandomAccessRO in) throws IOException {
        return ((in.read() & 0xff) << 24) + ((in.read() & 0xff) << 16) + ((in.read() & 0xff) << 8) + (in.read() & 0xff);
    }

    /**
     * Four bytes, low first; the fourth byte read fills the top eight bits and decides the sign.
     */
    public static int readInt49(InputStream in) throws IOException {
        return (in.read() & 0xff) + ((in.read() & 0xff) << 8) + ((in.read() & 0xff) << 16) + ((in.read() & 0xff) << 24);
    }

    public static int readInt49(RandomAccessFile in) throws IOException {
        return (in.read() & 0xff) + ((in.read() & 0xff) << 8) + ((in.read() & 0xff) << 16) + ((in.read() & 0xff) << 24);
    }

    public static int readInt49(RandomAccessRO in) throws IOException {
        return (in.read() & 0xff) + ((in.read() & 0xff) << 8) + ((in.read() & 0xff) << 16) + ((in.read() & 0xff) << 24);
    }

    /**
     * The first int supplies the high 32 bits. The second is masked to an unsigned long before
     * adding; without the mask a low word of 0xFFFFFFFF would add -1 and take one from the high
     * word.
     */
    public static long readLong4D(InputStream in) throws IOException {
        return ((long) readInt4D(in) << 32) + (readInt4D(in) & 0xffffFFFFL);
    }

    public static long readLong4D(RandomAccessFile in) throws IOException {
        return ((long) readInt4D(in) << 32) + (readInt4D(in) & 0xffffFFFFL);
    }

    public static long readLong4D(RandomAccessRO in) throws IOException {
        return ((long) readInt4D(in) << 32) + (readInt4D(in) & 0xffffFFFFL);
    }

    public static long readLong49(InputStream in) throws IOException {
        // The low word is read first and masked to unsigned. The second word is sign-extended, but
        // the shift by 32 pushes that extension out and leaves it as the high 32 bits.
        long l0=readInt49(in) & 0xffffFFFFL;
        long l1=readInt49(in);
        return l0 + (l1 << 32);
    }

    public static long readLong49(RandomAccessFile in) throws IOException {
        long l0=readInt49(in) & 0xffffFFFFL;
        long l1=readInt49(in);
        return l0 + (l1 << 32);
    }

    public static long readLong49(RandomAccessRO in) throws IOException {
        long l0=readInt49(in) & 0xffffFFFFL;
        long l1=readInt49(in);
        return l0 + (l1 << 32);
    }

    public static byte readSByte(RandomAccessRO in) throws IOException {
        byte value=in.readByte();
        if (value<0) {
            value=(byte) -~(value + 1);
        }
        return value;
    }

    public static short readSShort(RandomAccessRO in) throws IOException {
        short value=in.readShort();
        if (value<0) {
            value=(short) -~(value + 1);
        }
        return value;
    }

    public static int readSInt(RandomAccessRO in) throws IOException {
        int value=in.readInt();
        if (value<0) {
            value=-~(value + 1);
        }
        return value;
    }

    public static long readSLong(RandomAccessRO in) throws IOException {
        long value=in.readLong();
        if (value<0) {
            value=-~(value + 1L);
        }
        return value;
    }

    public static void readFullyS(RandomAccessRO in, byte[] buffer) throws IOException {
        in.readFully(buffer);
        int i=0;
        do {
            if (i<buffer.length) {
                if (buffer[i]<0) {
                    buffer[i]=(byte) -~(buffer[i] + 1);
                }
            }
            else {
                break;
            }
            i++;
        }
        while (true);
    }

    public static void readFullyS(RandomAccessRO in, short[] buffer) throws IOException {
        in.readFully(buffer);
        int i=0;
        do {
            if (i<buffer.length) {
                if (buffer[i]<0) {
                    buffer[i]=(short) -~(buffer[i] + 1);
                }
            }
            else {
                break;
            }
            i++;
        }
        while (true);
    }

    public static void readFullyS(RandomAccessRO in, int[] buffer) throws IOException {
        in.readFully(buffer);
        int i=0;
        do {
            if (i<buffer.length) {
                if (buffer[i]<0) {
                    buffer[i]=-~(buffer[i] + 1);
                }
            }
            else {
                break;
            }
            i++;
        }
        while (true);
    }

    public static void readFullyS(RandomAccessRO in, long[] buffer) throws IOException {
        in.readFully(buffer);
        int i=0;
        do {
            if (i<buffer.length) {
                if (buffer[i]<0) {
                    buffer[i]=-~(buffer[i] + 1L);
                }
            }
            else {
                break;
            }
            i++;
        }
        while (true);
    }

    public static void readFully(InputStream in, byte[] buffer) throws IOException {
        readFully(in, buffer, 0, buffer.length);
    }

    /**
     * Repeats read until length bytes have arrived starting at offset, since one read may return
     * fewer; if the stream ends first, EOFException is thrown. A read returning 0 just loops
     * again, and length 0 returns after one call.
     */
    public static void readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int ret=0;
        do {
            int i=offset + ret;
            int l=in.read(buffer, i, length - ret);
            if (l<0) {
                throw new EOFException(eofMessage);
            }
            ret+=l;
            if (ret>=length) {
                break;
            }
        }
        while (true);
    }

    public static int readFullyOrToEnd(InputStream in, byte[] buffer) throws IOException {
        return readFullyOrToEnd(in, buffer, 0, buffer.length);
    }

    /**
     * Like readFully, but the stream ending early is not an error: the bytes read so far are
     * returned, or -1 if none were read.
     */
    public static int readFullyOrToEnd(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int ret=0;
        int zeros=0;
        while (true) {
            int i=offset + ret;
            int l=in.read(buffer, i, length - ret);
            // Three zero-byte reads in a row end the loop with the count so far; any read that
            // returns data resets the run.
            if (l==0) {
                // give up after three empty reads in a row
                zeros++;
                if (zeros>=3) {
                    return ret;
                }
            }
            else {
                zeros=0;
            }
            if (l<0) {
                return (ret==0) ? -1 : ret;
            }
            ret+=l;
            if (ret>=length) {
                return ret;
            }
        }
    }
}
