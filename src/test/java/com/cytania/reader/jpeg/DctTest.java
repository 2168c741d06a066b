package com.cytania.reader.jpeg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class DctTest {
    @Test
    void mainPrintsTheRoundTrip() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Dct.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("33.0\n33.0\n", printed.toString().replace("\r", ""));
    }
}
