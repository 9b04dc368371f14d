// Stand-in for media3's ChunkIndex (segment sizes, offsets, durations and start times),
// obfuscated as T0.i_2.
package T0;

public final class i_2 {
    /** number of chunks */
    public long a;
    /** sizes */
    public long[] b;
    /** offsets */
    public long[] c;
    /** durationsUs */
    public long[] d;
    /** timesUs */
    public long[] e;
}
