// Stand-in for media3's ExoPlayerImpl (named player.PlayerCore, obfuscated as app.data.x_2; an AAR no
// Maven Central jar serves): the state its playback updates touch (outstanding acks, the pending
// discontinuity, the masked position, the source holders and the current playback info, which updateState
// replaces), and the members MusicPlayer's media-period tracker reads under their obfuscated names.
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
    /** playbackInfo */
    public PlaybackInfo y0;

    public PlayerCore(PlaybackInfo playerState) {
        this.playerState = playerState;
        this.y0 = playerState;
    }

    public void updateState(PlaybackInfo info, int timelineChangeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityPosition, int ignoredIndex, boolean repeatCurrent) {
        playerState = info;
        y0 = info;
    }

    /** getCurrentTimeline() */
    public s0.O_2 B() {
        return y0 == null ? null : y0.a;
    }

    /** verifyApplicationThread() */
    public void X() {
    }

    /** isPlayingAd() */
    public boolean I() {
        return false;
    }

    /** getCurrentAdGroupIndex() */
    public int w() {
        return -1;
    }

    /** getCurrentAdIndexInAdGroup() */
    public int x() {
        return -1;
    }

    /** getContentPosition() in milliseconds */
    public long z() {
        return playerState == null ? 0 : playerState.position / 1000;
    }
}
