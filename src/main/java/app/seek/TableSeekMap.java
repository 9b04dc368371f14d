/*
 * Converts between playback time and byte position for a stream whose seek table has 100 entries,
 * each a byte position scaled to 0..256 of the data size. getTimeUs goes from a byte position to a
 * time by finding a table interval and interpolating inside it. getSeekPoints goes the other way,
 * from a time to a byte offset. Without a table the stream is unseekable: times come back as 0 and
 * every seek lands just after the header.
 */
package app.seek;

import T0.A_2;
import T0.y_2;

import v0.a_2;
import v0.r_2;

public final class TableSeekMap implements SeekMap {
    public final int bitrate;
    public final long dataSize;
    public final long durationUs;
    public final long[] seekTable;
    public final int headerSize;
    public final long startPosition;
    public final long dataEndPosition;

    public TableSeekMap(long startPosition, int headerSize, long durationUs, int bitrate, long dataSize, long[] seekTable) {
        this.startPosition = startPosition;
        this.headerSize = headerSize;
        this.durationUs = durationUs;
        this.bitrate = bitrate;
        this.dataSize = dataSize;
        this.seekTable = seekTable;
        // A dataSize of -1 marks an unknown length, and the end position then stays -1 rather than
        // becoming startPosition - 1.
        this.dataEndPosition = dataSize != -1L ? startPosition + dataSize : -1L;
    }

    @Override
    public final int getBitrate() {
        return this.bitrate;
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }

    @Override
    public final long getTimeUs(long position) {
        long offset = position - this.startPosition;
        if (isSeekable() && offset > this.headerSize) {
            long[] table = this.seekTable;
            a_2.i(table);
            // The table maps 100 time steps to byte positions scaled to 0..256.
            double d = (offset * 256.0d) / this.dataSize;
            int index = r_2.f(table, (long) d, true);
            long duration = this.durationUs;
            long lowerTimeUs = (index * duration) / 100;
            long lowerPosition = table[index];
            int nextIndex = index + 1;
            long upperTimeUs = (duration * nextIndex) / 100;
            // The last entry has no successor, so its interval closes at the scaled end, 256.
            long upperPosition = index == 99 ? 256L : table[nextIndex];
            // Two equal neighbouring entries would divide by zero, so the interval start is used.
            // Example: dataSize 1000 and offset 500 give d = 128; with entries 120 and 136 around
            // index 49 the fraction is 0.5, and a duration of 10,000,000 us yields 4,900,000 +
            // 50,000 = 4,950,000.
            if (lowerPosition == upperPosition) {
                d = 0.0d;
            } else {
                d = (d - lowerPosition) / (upperPosition - lowerPosition);
            }
            return Math.round(d * (upperTimeUs - lowerTimeUs)) + lowerTimeUs;
        }
        // Positions inside the header or before startPosition, and every position in an unseekable
        // stream, report time 0.
        return 0L;
    }

    @Override
    public final long getDataEndPosition() {
        return this.dataEndPosition;
    }

    @Override
    public final boolean isSeekable() {
        return this.seekTable != null;
    }

    @Override
    public final y_2 getSeekPoints(long timeUs) {
        boolean seekable = isSeekable();
        int headerSize = this.headerSize;
        long startPosition = this.startPosition;
        if (!seekable) {
            // An unseekable stream seeks to the first byte after the header, at time 0.
            A_2 seekPoint = new A_2(0L, startPosition + headerSize);
            return new y_2(seekPoint, seekPoint);
        }
        long clampedTimeUs = r_2.k(timeUs, 0L, this.durationUs);
        double percent = (clampedTimeUs * 100.0d) / this.durationUs;
        double scaledPosition = 0.0d;
        if (!(percent <= 0.0d)) {
            if (percent >= 100.0d) {
                scaledPosition = 256.0d;
            } else {
                int previousIndex = (int) percent;
                long[] table = this.seekTable;
                a_2.i(table);
                double previousPosition = table[previousIndex];
                // Example: durationUs 10,000,000 and a time of 2,550,000 give percent 25.5; with
                // table[25] = 60 and table[26] = 68 the scaled position is 64, which at dataSize
                // 1000 becomes byte 250.
                scaledPosition = previousPosition + (((previousIndex == 99 ? 256.0d : table[previousIndex + 1]) - previousPosition) * (percent - previousIndex));
            }
        }
        long bytePosition = Math.round((scaledPosition / 256.0d) * this.dataSize);
        // The same point fills both members of y_2, and its time is the adjusted request rather
        // than a time read back from the byte position.
        A_2 seekPoint2 = new A_2(clampedTimeUs, startPosition + r_2.k(bytePosition, headerSize, this.dataSize - 1));
        return new y_2(seekPoint2, seekPoint2);
    }
}
