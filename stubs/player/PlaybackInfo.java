// Stand-in for media3's PlaybackInfo (the player's current timeline and period).
package player;

public final class PlaybackInfo {
    /** timeline */
    public final s0.O_2 a;
    /** periodId */
    public final L0.E_2 b;

    public PlaybackInfo(s0.O_2 timeline, L0.E_2 periodId) {
        a = timeline;
        b = periodId;
    }
}
