package com.cytania.uio.io;

import com.cytania.uio.RandomAccessRO;
import com.cytania.uio.UIOStreamBuilder;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DecodingStreamsTest {
    static InputStream in(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return new ByteArrayInputStream(b);
    }

    @Test
    void packBitsDecodesRunsLiteralsAndSkipsNoOps() throws IOException {
        // -5 repeats 'A' 1 + 5 = 6 times, 2 copies three literals, -128 is a no-op, and 0 copies
        // one literal: ten bytes in all.
        PackBitsInputStream in = new PackBitsInputStream(in(-5, 'A', 2, 'B', 'C', 'D', -128, 0, 'E'));
        assertTrue(in.available() > 0);
        byte[] out = new byte[10];
        IOutils.readFully(in, out);
        assertEquals("AAAAAABCDE", new String(out, StandardCharsets.US_ASCII));
        assertEquals(-1, in.read());
        assertEquals(0, in.available());
    }

    /**
     * Each 4 bytes become 5 base-85 digits from '!'. An all-zero full group becomes 'z', and a
     * last group of n bytes is zero-padded and cut to n + 1 digits. The blanks test that the
     * decoder skips whitespace.
     */
    static String ascii85(byte[] data) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < data.length; i += 4) {
            int n = Math.min(4, data.length - i);
            long v = 0;
            for (int j = 0; j < 4; j++) {
                v = v << 8 | (j < n ? data[i + j] & 0xFF : 0);
            }
            if (v == 0 && n == 4) {
                s.append("z\n");
                continue;
            }
            char[] group = new char[5];
            for (int j = 4; j >= 0; j--) {
                group[j] = (char) ('!' + v % 85);
                v /= 85;
            }
            s.append(group, 0, n + 1).append(' ');
        }
        return s.append("~>").toString();
    }

    @Test
    void ascii85DecodesGroupsZerosAndTheShortLastGroup() throws IOException {
        // Lengths 0 to 10 cover the empty input, the 'z' group, full groups and last groups of 1
        // to 3 bytes.
        for (int length = 0; length < 11; length++) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = (byte) (i < 4 ? 0 : 0xF0 + i * 7);
            }
            // Text after "~>" must not be decoded.
            String text = ascii85(data) + "trailing";
            InputStream in = new ASCII85InputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)));
            assertArrayEquals(data, in.readAllBytes(), text);
            assertEquals(-1, in.read());
        }
    }

    @Test
    void hexDecodesBothCasesSkipsBlanksAndStopsAtTheEnd() throws IOException {
        // The first two bytes fall before the stream's offset; blanks, CR LF and both letter cases
        // are accepted, and '>' ends the data, so "00" is never decoded.
        byte[] text = "xx41 42\r\n4a4B7>00".getBytes(StandardCharsets.US_ASCII);
        RandomAccessRO ro = new UIOStreamBuilder(text).create();
        // the EPS path: a stream from an offset, read by the builder's stream buffer
        RandomAccessRO decoded = new UIOStreamBuilder(new HexInputStream(new RandomAccessInputStream(ro, 2))).create();
        byte[] out = new byte[4];
        decoded.readFully(out);
        assertEquals("ABJK", new String(out, StandardCharsets.US_ASCII));
        assertEquals(-1, decoded.read());
        // Without '>', the end of input ends the data.
        assertArrayEquals(new byte[]{0x12}, new HexInputStream(new ByteArrayInputStream("12".getBytes())).readAllBytes());
    }

    @Test
    void printsBytesAndCharsAsBinaryDigits() {
        assertEquals("10000001", IOutils.toBinaryString((byte) 0x81));
        // A char prints all 16 digits, leading zeros included.
        assertEquals("0100000000000010", IOutils.toBinaryString((char) 0x4002));
    }

    @Test
    void base64DecodesTextAndLines() throws IOException {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 37);
        }
        String text = java.util.Base64.getMimeEncoder().encodeToString(data);
        assertArrayEquals(data, Base64.base64Decode(text));
        assertArrayEquals(new byte[0], Base64.base64Decode(""));
        // MIME lines are 76 characters plus CR LF, so the cuts fall inside 4-character groups and
        // between that CR and LF.
        String[] lines = {text.substring(0, 10), text.substring(10, 77), text.substring(77)};
        assertArrayEquals(data, new Base64DInputStream(lines).readAllBytes());
    }

    /** Reads an RLE stream to its end, noting each pixel and each escape. */
    static List<String> decode(RLEInputStream in) {
        List<String> events = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            try {
                events.add(Integer.toString(in.read()));
            } catch (RLEInputStream.EndOfLineException e) {
                events.add("EOL");
            } catch (RLEInputStream.DeltaRecordException e) {
                events.add("delta " + e.getMessage());
            } catch (RLEInputStream.EndOfBitmapException e) {
                events.add("EOB");
                if (events.size() > 1 && events.get(events.size() - 2).equals("EOB")) {
                    break;
                }
            } catch (IOException e) {
                fail(e);
            }
        }
        return events;
    }

    @Test
    void rle8DecodesRunsAbsoluteRunsAndEscapes() {
        // 3,5 gives three 5s; 0,3 gives three literals plus a pad byte to an even length; 0,0 ends
        // the line; 0,2 takes offsets 5 and 1; 2,9 gives two 9s; 0,1 ends the bitmap.
        RLEInputStream in = new RLE8InputStream(in(3, 5, 0, 3, 1, 2, 3, 0, 0, 0, 0, 2, 5, 1, 2, 9, 0, 1));
        assertEquals(List.of("5", "5", "5", "1", "2", "3", "EOL", "delta 501", "9", "9", "EOB", "EOB"), decode(in));
    }

    @Test
    void rle4DecodesNibbleRunsAbsoluteRunsAndEscapes() {
        RLEInputStream in = new RLE4InputStream(new BitInputStream(
                in(5, 0xAB, 0, 5, 0x12, 0x34, 0x50, 0, 0, 0, 0, 2, 1, 0x10, 1, 0xC0, 0, 1)));
        assertEquals(List.of("10", "11", "10", "11", "10", "1", "2", "3", "4", "5", "EOL", "delta 110", "12", "EOB", "EOB"),
                decode(in));
    }

    @Test
    void targaRleRepeatsAndCopiesPixels() throws IOException {
        // 0x81 sets the run bit with count 1 + 1, repeating one 3-byte pixel twice; 0x01 copies
        // two raw pixels: 12 bytes.
        InputStream in = new TargaRLEInputStream(in(0x81, 1, 2, 3, 0x01, 4, 5, 6, 7, 8, 9), 3);
        assertArrayEquals(new byte[]{1, 2, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9}, in.readAllBytes());
    }

    @Test
    void randomAccessStreamKeepsItsOwnPositionAndLeavesTheSourceOpen() throws IOException {
        RandomAccessRO ro = new UIOStreamBuilder(new byte[]{0, 1, 2, 3, 4}).create();
        InputStream in = new RandomAccessInputStream(ro, 2);
        // The stream starts at offset 2, so 5 - 2 = 3 bytes remain.
        assertEquals(3, in.available());
        assertEquals(2, in.read());
        // Seeking the source does not move the stream, which keeps its own position.
        ro.seek(0);
        assertEquals(1, in.skip(1));
        assertEquals(4, in.read());
        assertEquals(-1, in.read());
        in.close();
        // Closing the stream leaves the source open and readable.
        ro.seek(1);
        assertEquals(1, ro.read());
    }
}
