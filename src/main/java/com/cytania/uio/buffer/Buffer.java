package com.cytania.uio.buffer;

/**
 * A block of data that is held in memory or read from a stream on demand, such as a PNG chunk.
 */
public interface Buffer {
}
