// Stand-in for media3's PlaybackInfo (an AAR no Maven Central jar serves): the timeline, the playing
// period, its position and the position that was asked for. MusicPlayer's media-period tracker reads the
// timeline and period under their obfuscated names a and b.
package player;

public final class PlaybackInfo {
    public final Timeline timeline;
    public final MediaPeriodKey periodKey;
    public final long position;
    public final long requestedPosition;
    /** timeline */
    public s0.O_2 a;
    /** periodId */
    public L0.E_2 b;

    public PlaybackInfo(Timeline timeline, MediaPeriodKey periodKey, long position, long requestedPosition) {
        this.timeline = timeline;
        this.periodKey = periodKey;
        this.position = position;
        this.requestedPosition = requestedPosition;
    }
}
