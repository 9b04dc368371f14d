// Stand-in for media3's DashSegmentIndex, obfuscated as C0.k_2.
package C0;

public interface k_2 {
    /** getTimeUs(segmentNum) */
    long a(long segmentNum);

    /** getDurationUs(segmentNum, periodDurationUs) */
    long e(long segmentNum, long periodDurationUs);

    /** getNextSegmentAvailableTimeUs(periodDurationUs, nowUnixTimeUs) */
    long f(long periodDurationUs, long nowUnixTimeUs);

    /** getFirstAvailableSegmentNum(periodDurationUs, nowUnixTimeUs) */
    long g(long periodDurationUs, long nowUnixTimeUs);

    /** getSegmentUrl(segmentNum) */
    D0.j i(long segmentNum);

    /** getSegmentNum(timeUs, periodDurationUs) */
    long m(long timeUs, long periodDurationUs);

    /** isExplicit */
    boolean r();

    /** getFirstSegmentNum */
    long u();

    /** getSegmentCount(periodDurationUs) */
    long w(long periodDurationUs);

    /** getAvailableSegmentCount(periodDurationUs, nowUnixTimeUs) */
    long x(long periodDurationUs, long nowUnixTimeUs);
}
