/*
 * Reads a 25-byte stream stored as three resource parts, "/parts_0.bin" to "/parts_2.bin". The
 * checks cover array reads, single-byte reads and skips across part boundaries, and reads or skips
 * that reach or pass the end.
 */
package com.velletra;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reads /parts_0.bin, /parts_1.bin, /parts_2.bin: "0123456789", "abcdefghij", "KLMNO". */
public class PartialInputStreamTest {

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    private static PartialInputStream parts() {
        return new PartialInputStream("/parts", ".bin", 10);
    }

    @Test
    public void anArrayReadRunsOverWholePartsIntoTheNext() throws IOException {
        byte[] b = new byte[25];
        // One 25-byte read has to run through all three parts.
        assertEquals(25, parts().read(b));
        assertEquals("0123456789abcdefghijKLMNO", new String(b, "US-ASCII"));
    }

    @Test
    public void readAndSkipCrossPartBoundaries() throws IOException {
        PartialInputStream in = parts();
        assertEquals('0', in.read());
        // After '0' at offset 0, the position is 1; skipping 12 lands on offset 13, which is 'd'
        // in the second part.
        in.skip(12);
        assertEquals('d', in.read());
        // Position 14 plus 5 is offset 19, the last byte 'j' of part 1, so the next read gives
        // 'K', the first byte of part 2.
        in.skip(5);
        assertEquals('j', in.read());
        assertEquals('K', in.read());
    }

    /**
     * The timeout fails the test if a read or skip past the end never returns.
     */
    @Test(timeout = 10000)
    public void readsAndSkipsStopAtTheEndOfTheData() throws IOException {
        PartialInputStream in = parts();
        // Skipping 23 of the 25 bytes leaves "NO", so asking for 10 bytes returns only 2.
        in.skip(23);
        byte[] b = new byte[10];
        assertEquals(2, in.read(b, 0, 10));
        assertEquals("NO", new String(b, 0, 2, "US-ASCII"));

        in = parts();
        // Skips that end beyond the 25 bytes, by 2 or by 15, must both leave read() at -1.
        in.skip(27);
        assertEquals(-1, in.read());
        in = parts();
        in.skip(40);
        assertEquals(-1, in.read());
    }
}
