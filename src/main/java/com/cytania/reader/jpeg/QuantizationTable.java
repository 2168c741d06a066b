/*
 * Holds one quantization table and writes it as a DQT table entry: one header byte with the
 * precision in the high nibble and Tq in the low nibble, then the elements as single bytes for
 * precision 0 or as 16-bit values for precision 1.
 */
package com.cytania.reader.jpeg;

import com.cytania.uio.RandomAccess;

import java.io.IOException;

public class QuantizationTable {
    byte precision; // 0 - 8 bit, 1 - 16 bit
    public byte Tq; // Quantization table destination identifier
    public int[] qnt; // Quantization table elements
    public float[][] qnt2;

    public QuantizationTable(byte precision, byte Tq, int[] qnt) {
        this.precision = precision;
        this.Tq = Tq;
        this.qnt = qnt;
    }

    public void writeQT(RandomAccess ra) throws IOException {
        // Example: precision 1 and Tq 2 give header byte 0x12.
        ra.write(precision << 4 & 0xf0 | Tq & 0xf);
        if (precision == 0) {
            // Entries are written only while JpegReader.flag is zero; otherwise just the header
            // byte goes out.
            if (JpegReader.flag == 0)
                for (int i = 0; JpegReader.flag == 0 && i < qnt.length; i++) {
                    ra.write(qnt[i]);
                }
        }
        if (precision == 1) {
            if (JpegReader.flag == 0)
                for (int i = 0; JpegReader.flag == 0 && i < qnt.length; i++) {
                    ra.writeShort(qnt[i]);
                }
        }
    }
}
