// Stands for media3's ExoPlayerImplInternal.PlaybackInfoUpdate (an AAR no Maven Central jar serves):
// new playback info with the operations it acknowledges and any position discontinuity.
package playback;

import player.PlaybackInfo;

public final class PlaybackUpdate {
    public final PlaybackInfo info;
    public final int acks;
    public final boolean hasDiscontinuity;
    public final int discontinuityReason;

    public PlaybackUpdate(PlaybackInfo info, int acks, boolean hasDiscontinuity, int discontinuityReason) {
        this.info = info;
        this.acks = acks;
        this.hasDiscontinuity = hasDiscontinuity;
        this.discontinuityReason = discontinuityReason;
    }
}
