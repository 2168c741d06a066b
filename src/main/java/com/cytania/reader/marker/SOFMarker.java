package com.cytania.reader.marker;

import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * SOFn, the frame header (T.81 B.2.2), with the layout of an MCU: per block of an MCU (T.81 A.2.3: component by
 * component, Vi rows of Hi blocks) its component, its quantization table and the Huffman tables set by the scan.
 */
public class SOFMarker extends Marker {

    public static class ComponentSpecification {
        public int Ci, Hi, Vi, Tqi;
    }

    public ComponentSpecification[] css;
    int p, y, x, nf, nb, maxH, maxV;
    int[] mcuTq, mcuTa, mcuTd, nfPtr, cOffset;

    public SOFMarker(RandomAccessRO ro, long offset) throws IOException {
        super(ro, offset);
    }

    public void readMarker() throws IOException {
        p = ro.read();
        y = readUnsignedShort(ro);
        x = readUnsignedShort(ro);
        nf = ro.read();
        css = new ComponentSpecification[nf];
        // With one component these stay 1, whatever its factors, because the MCU is then a single
        // block.
        maxH = 1;
        maxV = 1;
        for (int i = 0; i < nf; i++) {
            ComponentSpecification cs = css[i] = new ComponentSpecification();
            cs.Ci = ro.read();
            int hv = ro.read();
            cs.Hi = hv >> 4;
            cs.Vi = hv & 15;
            cs.Tqi = ro.read();
            if (nf > 1) {
                maxH = Math.max(maxH, cs.Hi);
                maxV = Math.max(maxV, cs.Vi);
                // nb starts at zero as an unset field. For example, factors 2x2, 1x1 and 1x1 give
                // 6 blocks.
                nb += cs.Hi * cs.Vi;
            }
        }
        // a single component is coded non-interleaved: one block an MCU (T.81 A.2.2)
        if (nf == 1) {
            nb = 1;
        }
        // Only mcuTq and nfPtr are filled here; mcuTa and mcuTd stay zero.
        mcuTq = new int[nb];
        mcuTa = new int[nb];
        mcuTd = new int[nb];
        nfPtr = new int[nb];
        cOffset = new int[nf];
        for (int i = 0, k = 0; i < nf; i++) {
            // For example, factors 2x2, 1x1 and 1x1 give cOffset {0, 4, 5}.
            cOffset[i] = k;
            for (int n = nf == 1 ? 1 : css[i].Hi * css[i].Vi; n > 0; n--, k++) {
                mcuTq[k] = css[i].Tqi;
                nfPtr[k] = i;
            }
        }
    }

    /** @return the sample precision */
    public int getP() {
        return p;
    }

    public int getY() {
        return y;
    }

    public int getX() {
        return x;
    }

    public int getNf() {
        return nf;
    }

    /** @return the number of blocks in an MCU */
    public int getNb() {
        return nb;
    }

    public int getMaxH() {
        return maxH;
    }

    public int getMaxV() {
        return maxV;
    }

    public int getMCUsInRow() {
        // Rounds up to whole MCUs. For example, x = 100 and maxH = 2 give (100 + 15) / 16 = 7.
        return (x + 8 * maxH - 1) / (8 * maxH);
    }

    public int getMCUsInColumn() {
        return (y + 8 * maxV - 1) / (8 * maxV);
    }

    /** @return the width padded to whole MCUs */
    public int getRowLength() {
        // For example, 7 MCUs at maxH = 2 give 7 * 16 = 112 samples.
        return getMCUsInRow() * 8 * maxH;
    }

    /** @return true when no component is subsampled */
    public boolean isDecode111() {
        for (int i = 0; i < nf; i++) {
            if (css[i].Hi != 1 || css[i].Vi != 1) {
                return false;
            }
        }
        return true;
    }

    public int[] getMcuTq() {
        return mcuTq;
    }

    public int[] getMcuTa() {
        return mcuTa;
    }

    public int[] getMcuTd() {
        return mcuTd;
    }

    /** @return the component of each block in an MCU */
    public int[] getNfPtr() {
        return nfPtr;
    }

    /** @return the index of each component's first block in an MCU */
    public int[] getcOffset() {
        return cOffset;
    }
}
