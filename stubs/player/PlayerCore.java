// Stand-in for media3's ExoPlayerImpl (named player.PlayerCore, obfuscated as app.data.x_2), with the
// members the media-period tracker reads.
package player;

public abstract class PlayerCore {
    /** playbackInfo */
    public PlaybackInfo y0;

    /** getCurrentTimeline() */
    public abstract s0.O_2 B();

    /** verifyApplicationThread() */
    public abstract void X();

    /** isPlayingAd() */
    public abstract boolean I();

    /** getCurrentAdGroupIndex() */
    public abstract int w();

    /** getCurrentAdIndexInAdGroup() */
    public abstract int x();

    /** getContentPosition() in milliseconds */
    public abstract long z();
}
