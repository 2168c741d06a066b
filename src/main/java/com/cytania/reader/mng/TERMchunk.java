package com.cytania.reader.mng;

import com.cytania.reader.png.AbstractChunk;
import com.cytania.uio.RandomAccessRO;

import java.io.IOException;

/**
 * TERM Termination action: what to do after the last frame, and after the last iteration.
 */
public class TERMchunk extends AbstractChunk {
    int terminationAction;
    int actionAfterIterations;
    int delay;
    int iterationMax;

    public TERMchunk(int chunkType, RandomAccessRO ra, long offset, int length) throws IOException {
        super(chunkType, ra, offset, length);
        fillData();
        terminationAction = data[0] & 0xff;
        // The after-iterations action, delay and maximum come only in the 10-byte form. A shorter
        // chunk leaves all three at 0.
        if (length >= 10) {
            actionAfterIterations = data[1] & 0xff;
            delay = int32(2);
            iterationMax = int32(6);
        }
    }

    public int getTerminationAction() {
        return terminationAction;
    }

    public int getActionAfterIterations() {
        return actionAfterIterations;
    }

    public int getDelay() {
        return delay;
    }

    public int getIterationMax() {
        return iterationMax;
    }
}
