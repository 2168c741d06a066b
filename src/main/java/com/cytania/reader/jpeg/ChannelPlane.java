package com.cytania.reader.jpeg;

/**
 * The coefficient blocks of one component, (mcusInRow * h) x (mcusInColumn * v) blocks of 8x8 coefficients at
 * [v][u], and the operations on them in the DCT domain. The operations work on the region set by setRoi (in MCUs).
 */
class ChannelPlane {
    final int h;
    final int v;
    /** [block column][block row] */
    final short[][][][] blocks;
    int roiX, roiY, roiWidth, roiHeight;

    ChannelPlane(int mcusInRow, int mcusInColumn, int h, int v) {
        this.h = h;
        this.v = v;
        // Indexed [column][row]; the entries stay null until setMcu fills them.
        blocks = new short[mcusInRow * h][mcusInColumn * v][][];
        setRoi(0, 0, mcusInRow, mcusInColumn);
    }

    void setRoi(int x, int y, int width, int height) {
        // The region is given in MCUs and kept in blocks: x MCUs are x * h block columns.
        roiX = x * h;
        roiY = y * v;
        roiWidth = width * h;
        roiHeight = height * v;
    }

    /** Puts the MCU's h * v blocks of this component into data from idx on. */
    int getMcu(int mcuX, int mcuY, short[][][] data, int idx) {
        for (int y = 0; y < v; y++) {
            for (int x = 0; x < h; x++) {
                // The blocks are shared, not copied, so changes through data show in the plane.
                data[idx++] = blocks[mcuX * h + x][mcuY * v + y];
            }
        }
        return idx;
    }

    /** Takes the MCU's h * v blocks of this component from data from idx on. */
    int setMcu(int mcuX, int mcuY, short[][][] data, int idx) {
        for (int y = 0; y < v; y++) {
            for (int x = 0; x < h; x++) {
                blocks[mcuX * h + x][mcuY * v + y] = data[idx++];
            }
        }
        return idx;
    }

    /**
     * Changes every coefficient of the region's blocks: op 0 adds value to the DC coefficient, 1 multiplies by
     * factor, 2 sets to zero, 3 negates.
     */
    private void change(int op, int value, double factor) {
        for (int x = roiX; x < roiX + roiWidth; x++) {
            for (int y = roiY; y < roiY + roiHeight; y++) {
                short[][] b = blocks[x][y];
                // Op 0 touches only the DC coefficient; null blocks are skipped.
                for (int k = 0; b != null && k < (op == 0 ? 1 : 64); k++) {
                    short c = b[k >> 3][k & 7];
                    // The cast to short wraps results outside -32768 to 32767.
                    b[k >> 3][k & 7] = (short) (op == 0 ? c + value : op == 1 ? Math.round(c * factor) : op == 2 ? 0 : -c);
                }
            }
        }
    }

    void add(int value) {
        change(0, value, 0);
    }

    void multiply(double value) {
        change(1, 0, value);
    }

    void setToBlack() {
        change(2, 0, 0);
    }

    void invert() {
        change(3, 0, 0);
    }

    /**
     * Moves the region's blocks by (dx, dy) blocks: transposed when transpose is set, then mirrored left to right
     * when flipX is set and top to bottom when flipY is set, inside the region's (transposed) bounds. The
     * coefficients follow: a transposed block is transposed, a mirrored one has its odd frequencies negated.
     */
    private void place(boolean transpose, boolean flipX, boolean flipY, int dx, int dy) {
        // The region is copied first, so overlapping moves read the old blocks and not the ones
        // already placed.
        short[][][][] source = new short[roiWidth][roiHeight][][];
        for (int i = 0; i < roiWidth; i++) {
            for (int j = 0; j < roiHeight; j++) {
                source[i][j] = blocks[roiX + i][roiY + j];
            }
        }
        int width = transpose ? roiHeight : roiWidth;
        int height = transpose ? roiWidth : roiHeight;
        for (int i = 0; i < roiWidth; i++) {
            for (int j = 0; j < roiHeight; j++) {
                int x = transpose ? j : i;
                int y = transpose ? i : j;
                // Mirroring uses the placed size, which is swapped for a transpose, so a
                // non-square region stays inside its turned bounds.
                x = roiX + dx + (flipX ? width - 1 - x : x);
                y = roiY + dy + (flipY ? height - 1 - y : y);
                // Targets outside the plane are dropped. Places not written keep their old blocks,
                // so copy leaves the source as it was.
                if (source[i][j] != null && x >= 0 && y >= 0 && x < blocks.length && y < blocks[0].length) {
                    blocks[x][y] = turn(source[i][j], transpose, flipX, flipY);
                }
            }
        }
    }

    private static short[][] turn(short[][] b, boolean transpose, boolean flipX, boolean flipY) {
        // A new block each time, so the source block is never changed.
        short[][] r = new short[8][8];
        for (int v = 0; v < 8; v++) {
            for (int u = 0; u < 8; u++) {
                int c = transpose ? b[u][v] : b[v][u];
                // A flip along x negates the odd horizontal frequencies u, and a flip along y the
                // odd v. Both together cancel: (1,1) keeps its sign.
                r[v][u] = (short) ((flipX && (u & 1) == 1) != (flipY && (v & 1) == 1) ? -c : c);
            }
        }
        return r;
    }

    void horizontaMirror() {
        place(false, true, false, 0, 0);
    }

    void verticalMirror() {
        place(false, false, true, 0, 0);
    }

    void rotate90() {
        // A transpose followed by a left-right mirror turns the region clockwise, with y going
        // down.
        place(true, true, false, 0, 0);
    }

    void rotate180() {
        place(false, true, true, 0, 0);
    }

    void rotate270() {
        place(true, false, true, 0, 0);
    }

    void diagonalMirrorTLBR() {
        place(true, false, false, 0, 0);
    }

    void diagonalMirrorTRBL() {
        // A transpose with both mirrors reflects about the other diagonal.
        place(true, true, true, 0, 0);
    }

    void diagonalMirrorTLBR2() {
        diagonalMirrorTLBR();
    }

    /** Copies the region (dx, dy) MCUs on, turned clockwise by angle degrees in quarter turns. */
    void copy(int dx, int dy, double angle) {
        // Quarter turns are taken modulo 4. For example, 270 gives 3, and -90 gives -1 & 3 = 3,
        // the same turn.
        int turns = (int) Math.round(angle / 90) & 3;
        // dx and dy are in MCUs and become blocks as for setRoi.
        place(turns % 2 == 1, turns == 1 || turns == 2, turns >= 2, dx * h, dy * v);
    }
}
