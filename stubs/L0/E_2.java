// Stand-in for media3's MediaSource.MediaPeriodId (obfuscated as L0.E_2).
package L0;

import java.util.Objects;

public final class E_2 {
    /** periodUid */
    public final Object a;
    /** adGroupIndex */
    public final int b;
    /** adIndexInAdGroup */
    public final int c;
    /** windowSequenceNumber */
    public final long d;
    /** nextAdGroupIndex */
    public final int e;

    public E_2(Object periodUid, int adGroupIndex, int adIndexInAdGroup, long windowSequenceNumber, int nextAdGroupIndex) {
        a = periodUid;
        b = adGroupIndex;
        c = adIndexInAdGroup;
        d = windowSequenceNumber;
        e = nextAdGroupIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof E_2)) {
            return false;
        }
        E_2 other = (E_2) o;
        return Objects.equals(a, other.a) && b == other.b && c == other.c && d == other.d && e == other.e;
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b, c, d, e);
    }
}
