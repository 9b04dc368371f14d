/*
 * Checks two things: reads through StreamInput over a byte source, where a bounded read throws at
 * the end of data, and its growable bit set, where insert and remove shift the later bits.
 */
package app.media.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import T0.k_2;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class StreamInputTest {
    @Test
    public void readsThroughOffsetInput() throws Exception {
        StreamInput input = new StreamInput(new k_2("abcdefgh".getBytes(StandardCharsets.US_ASCII), 10), 10);
        byte[] buffer = new byte[6];
        input.readFully(buffer, 0, 2);
        assertTrue(input.c(buffer, 2, 3, false));
        assertArrayEquals("abcde\0".getBytes(StandardCharsets.US_ASCII), buffer);
        // Two bytes from readFully plus three from c give position 5, while l() gives 8, the
        // length of the source bytes.
        assertEquals(5, input.getPosition());
        assertEquals(8, input.l());
        // Only three bytes remain, so a four-byte read throws EOFException.
        assertThrows(EOFException.class, () -> input.c(buffer, 0, 4, false));
    }

    @Test
    public void keepsGrowableBitSet() {
        StreamInput bits = new StreamInput(2);
        bits.setBit(1);
        bits.setBit(70);
        bits.insertBit(0, true);               // bits 0, 2, 71
        // Bits 0 and 2 lie below 71, so the count is 2.
        assertEquals(2, bits.countBitsBefore(71));
        assertTrue(bits.getBit(71));
        assertTrue(bits.removeBit(0));          // bits 1, 70
        assertTrue(bits.getBit(70));
        bits.clearBit(70);
        assertEquals(1, bits.countBitsBefore(128));
        assertTrue(bits.getBit(1));
        assertFalse(bits.getBit(0));
    }
}
