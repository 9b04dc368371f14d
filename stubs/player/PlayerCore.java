// Stands for media3's ExoPlayerImpl (an AAR no Maven Central jar serves), the state its playback
// updates touch: outstanding acks, the pending discontinuity, the masked position, the source holders
// and the current playback info, which updateState replaces.
package player;

import java.util.ArrayList;
import java.util.List;

public class PlayerCore {
    public int pendingAcks;
    public int pendingDiscontinuityReason;
    public boolean pendingDiscontinuity;
    public PlaybackInfo playerState;
    public int maskingIndex;
    public long maskingPosition;
    public final List<SourceHolder> sourceHolders = new ArrayList<>();
    public final Timeline.Period period = new Timeline.Period();

    public PlayerCore(PlaybackInfo playerState) {
        this.playerState = playerState;
    }

    public void updateState(PlaybackInfo info, int timelineChangeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityPosition, int ignoredIndex, boolean repeatCurrent) {
        playerState = info;
    }
}
