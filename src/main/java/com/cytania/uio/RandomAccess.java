package com.cytania.uio;

import java.io.DataOutput;

/**
 * Random access that can also write, in the byte order of the source.
 */
public interface RandomAccess extends RandomAccessRO, DataOutput {
}
