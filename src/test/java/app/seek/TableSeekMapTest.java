package app.seek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import T0.y_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric: the Util stand-in reads Build.VERSION, as media3's does.
@RunWith(RobolectricTestRunner.class)
public class TableSeekMapTest {
    // Entry i sits at scaled position 2 * i (of 256); the data is 25,600 bytes after a 100-byte
    // header at 1,000, lasting 10 s.
    private static TableSeekMap map(int entries) {
        long[] table = new long[entries];
        for (int i = 0; i < entries; i++) {
            table[i] = 2L * i;
        }
        return new TableSeekMap(1000, 100, 10_000_000, 128_000, 25_600, table);
    }

    @Test
    public void mapsPositionToTime() {
        assertEquals(2_550_000, map(100).getTimeUs(1000 + 5100));
        assertEquals(0, map(100).getTimeUs(1000 + 50));
    }

    @Test
    public void mapsTimeToSeekPoint() {
        y_2 points = map(100).getSeekPoints(2_550_000);
        assertEquals(2_550_000, points.first.timeUs);
        assertEquals(1000 + 5100, points.first.position);
    }

    @Test
    public void truncatedTableFails() {
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> map(10).getTimeUs(1000 + 3000));
    }
}
