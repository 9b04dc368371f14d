// Stands for media3's MediaPeriodId (an AAR no Maven Central jar serves): a period's uid and, for an
// ad, its ad group; ad positions are not offset by the period's position in its window.
package player;

import java.util.Objects;

public final class MediaPeriodKey {
    public final Object uid;
    public final int adGroupIndex;

    public MediaPeriodKey(Object uid, int adGroupIndex) {
        this.uid = uid;
        this.adGroupIndex = adGroupIndex;
    }

    /** isAd */
    public boolean skipsPeriodOffset() {
        return adGroupIndex != -1;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MediaPeriodKey && ((MediaPeriodKey) other).adGroupIndex == adGroupIndex
                && Objects.equals(((MediaPeriodKey) other).uid, uid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, adGroupIndex);
    }
}
