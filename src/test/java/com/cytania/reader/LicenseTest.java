package com.cytania.reader;

import static org.junit.jupiter.api.Assertions.*;

import com.cytania.reader.ppm.PPMReader;
import java.awt.Dimension;
import java.awt.image.ImageConsumer;
import java.io.IOException;
import org.junit.jupiter.api.Test;

/** Runs in a fresh JVM (Surefire reuseForks=false): the production counter starts at 1. */
class LicenseTest {

    @Test
    void unlicensedLibraryRefusesFromThe13thProductionOn() throws IOException {
        PPMReader reader = new PPMReader(PPMReaderTest.pnm("P5\n2 1\n255\n", 7, 9));
        assertEquals("UNLICENSED", reader.getLT());
        assertSame(LicenseLevel.NONE, ReaderFactory.getLicenseType());
        assertNull(LicenseInfo.DEFAULT_LICENSE);
        // The production counter runs across the whole loop. Productions 1 to 12 complete, and 13
        // and 14 end with IMAGEERROR.
        for (int production = 1; production <= 14; production++) {
            ArrayImageConsumer c = new ArrayImageConsumer(true);
            ImageProducerAdapter p = (ImageProducerAdapter) reader.getProducer(0);
            // Even productions scale to 1 x 1, so scaled productions count against the same limit.
            p.setScale(production % 2 == 0 ? new Dimension(1, 1) : null); // scaled ones too
            p.startProduction(c);
            int expected = production < 13 ? ImageConsumer.STATICIMAGEDONE : ImageConsumer.IMAGEERROR;
            assertEquals(expected, c.completionStatus, "production " + production);
        }
        int[] dest = new int[1];
        // Once past the limit, scaling on its own also throws an IOException.
        assertThrows(IOException.class, () -> new AverageScale3(2, 1, new int[2], 1, 1, dest).doScale());
    }
}
