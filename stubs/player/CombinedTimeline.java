// Stands for media3's PlaylistTimeline (an AAR no Maven Central jar serves): the timelines of the
// playlist's sources, one part per source, looked up by period uid.
package player;

import java.util.List;

public class CombinedTimeline extends Timeline {
    public final List<Timeline> parts;

    public CombinedTimeline(List<Timeline> parts) {
        this.parts = parts;
    }

    @Override
    public boolean isEmpty() {
        for (Timeline part : parts) {
            if (!part.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Period getPeriod(Object uid, Period period) {
        for (Timeline part : parts) {
            part.getPeriod(uid, period);
            if (uid.equals(period.uid)) {
                return period;
            }
        }
        throw new IllegalArgumentException("no period " + uid);
    }
}
