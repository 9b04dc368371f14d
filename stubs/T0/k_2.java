// Stand-in for media3's DefaultExtractorInput, obfuscated as T0.k_2: reads and peeks a stream
// whose bytes from absolute position `start` on are held in memory.
package T0;

import java.io.EOFException;

public final class k_2 {
    private final byte[] data;
    private final long start;
    /** streamLength */
    public final long c;
    /** position */
    public long d;
    /** peekBufferPosition: how far the peek position is ahead of the read position */
    public int f;

    public k_2(byte[] data, long start) {
        this.data = data;
        this.start = start;
        this.c = start + data.length;
        this.d = start;
    }

    private boolean check(long from, int length, boolean allowEndOfInput) throws EOFException {
        if (from + length <= c) {
            return true;
        }
        if (allowEndOfInput && from == c) {
            return false;
        }
        throw new EOFException();
    }

    /** skipFully(length, allowEndOfInput) */
    public boolean a(int length, boolean allowEndOfInput) throws EOFException {
        if (!check(d, length, allowEndOfInput)) {
            return false;
        }
        d += length;
        f = 0;
        return true;
    }

    /** readFully(buffer, offset, length, allowEndOfInput) */
    public boolean c(byte[] buffer, int offset, int length, boolean allowEndOfInput) throws EOFException {
        if (!check(d, length, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(data, (int) (d - start), buffer, offset, length);
        d += length;
        f = 0;
        return true;
    }

    /** peekFully(buffer, offset, length, allowEndOfInput) */
    public boolean h(byte[] buffer, int offset, int length, boolean allowEndOfInput) throws EOFException {
        if (!check(d + f, length, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(data, (int) (d + f - start), buffer, offset, length);
        f += length;
        return true;
    }

    /** getPeekPosition */
    public long j() {
        return d + f;
    }

    /** advancePeekPosition(length) */
    public void q(int length) throws EOFException {
        check(d + f, length, false);
        f += length;
    }

    /** read: at most length bytes, or -1 (RESULT_END_OF_INPUT) at the end. */
    public int read(byte[] buffer, int offset, int length) {
        int count = (int) Math.min(length, c - d);
        if (count <= 0) {
            return length == 0 ? 0 : -1;
        }
        System.arraycopy(data, (int) (d - start), buffer, offset, count);
        d += count;
        f = 0;
        return count;
    }
}
