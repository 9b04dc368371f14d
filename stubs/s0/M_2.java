// Stand-in for media3's Timeline.Period (obfuscated as s0.M_2).
package s0;

public class M_2 {
    /** positionInWindowUs */
    public long e;
    /** the ad group times of this period, in microseconds, ascending */
    public long[] adGroupTimesUs = new long[0];

    /** getAdGroupIndexAfterPositionUs: the first ad group after the position, or -1. */
    public int b(long positionUs) {
        for (int i = 0; i < adGroupTimesUs.length; i++) {
            if (adGroupTimesUs[i] > positionUs) {
                return i;
            }
        }
        return -1;
    }
}
