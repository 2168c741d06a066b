package com.cytania.reader.jpeg;

/** The coefficient blocks of one MCU. */
class McuBlock {
    /**
     * One entry per block of the MCU; null until assigned.
     */
    short[][][] data;
}
