package com.cytania.reader.jpeg;

import java.util.Vector;

/** Reusable MCUs of nb block slots; freeBlocks() makes all of them free again. */
class BlockPool {
    final int nb;
    final Vector<Object[]> blocks = new Vector<Object[]>();
    int used;

    BlockPool(int nb) {
        this.nb = nb;
    }

    Object[] getFreeBlock() {
        // The pool grows only when every block is in use. Reused arrays still hold their old
        // contents.
        if (used == blocks.size()) {
            blocks.addElement(new Object[nb]);
        }
        return blocks.elementAt(used++);
    }

    void freeBlocks() {
        // The arrays are kept, so blocks handed out before are handed out again.
        used = 0;
    }
}
