/*
 * Encodes a preset as its ext-data bytes followed by the band bytes, joins them into one value,
 * and parses both parts back from that value.
 */
package peqdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** A preset's NV value (ext data, then the bands) survives encoding and decoding. */
public class PeqUiDataTest {
    @Test
    public void presetValueRoundTrip() {
        PeqUiExtData ext = new PeqUiExtData();
        ext.categoryId = 513;
        ext.index = 3;
        ext.sampleRate = 48000;
        ext.bandCount = 2;
        ext.gain = -250;
        PeqUiData ui = new PeqUiData();
        ui.calibration = -120;
        ui.bands.add(new PeqUiData.Band(1, -350, 3_200_000, 71));
        ui.bands.add(new PeqUiData.Band(2, 600, 1_600_000, 141));

        // Only the ext-data header has a fixed expected encoding: 513 becomes 1, 2; index 3; 48000
        // becomes 0x80, 0xBB, 0, 0; bandCount 2; gain -250 becomes 6, 0xFF. All are little-endian,
        // ten bytes in total.
        byte[] head = ext.toBytes();
        byte[] tail = ui.toBytes();
        byte[] value = new byte[head.length + tail.length];
        System.arraycopy(head, 0, value, 0, head.length);
        System.arraycopy(tail, 0, value, head.length, tail.length);
        assertArrayEquals(new byte[]{1, 2, 3, (byte) 0x80, (byte) 0xBB, 0, 0, 2, 6, (byte) 0xFF}, head);

        PeqUiExtData extBack = PeqUiExtData.parse(value, 0);
        assertEquals(513, extBack.categoryId);
        assertEquals(3, extBack.index);
        assertEquals(48000, extBack.sampleRate);
        assertEquals(2, extBack.bandCount);
        assertEquals(-250, extBack.gain);
        // The bands are parsed from the offset PeqUiExtData.SIZE within the combined value.
        PeqUiData uiBack = PeqUiData.parse(value, PeqUiExtData.SIZE);
        assertEquals(-120, uiBack.calibration);
        assertEquals(2, uiBack.bands.size());
        PeqUiData.Band second = uiBack.bands.get(1);
        assertEquals(2, second.type);
        assertEquals(600, second.gain);
        assertEquals(1_600_000, second.frequency);
        assertEquals(141, second.q);
        assertEquals(-350, uiBack.bands.get(0).gain);
        // A value cut inside its bands is not read.
        assertNull(PeqUiData.parse(java.util.Arrays.copyOf(value, value.length - 1), PeqUiExtData.SIZE));
    }
}
