package app.player;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import player.PlaybackInfo;
import player.PlayerCore;
import s0.M_2;
import s0.O_2;

/** MusicPlayer's media-period tracker finds the playing period: same period, not an ad, before the next ad group. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    @Test
    public void thePlayingPeriodMatchesByUidAndNextAdGroup() {
        // One period with an ad group at 30 s; content plays at 10 s, so the next ad group is 0.
        O_2 timeline = new O_2() {
            @Override
            public boolean p() {
                return false;
            }

            @Override
            public Object l(int periodIndex) {
                return "period-0";
            }

            @Override
            public M_2 f(int periodIndex, M_2 period, boolean setIds) {
                period.e = 0;
                period.adGroupTimesUs = new long[] {30_000_000L};
                return period;
            }

            @Override
            public int b(Object uid) {
                return "period-0".equals(uid) ? 0 : -1;
            }
        };
        PlaybackInfo info = new PlaybackInfo(null, null, 10_000_000L, 0);
        info.a = timeline;
        info.b = new L0.E_2("period-0", -1, -1, 0, 0);
        PlayerCore player = new PlayerCore(info);
        L0.E_2 playing = new L0.E_2("period-0", -1, -1, 0, 0);
        assertSame(playing, MusicPlayer.findCurrentMediaPeriod(player, o5.U_2.e, playing, new M_2()));
        assertNull(MusicPlayer.findCurrentMediaPeriod(player, o5.U_2.e, new L0.E_2("period-0", -1, -1, 0, 1), new M_2()));
        assertNull(MusicPlayer.findCurrentMediaPeriod(player, o5.U_2.e, new L0.E_2("period-1", -1, -1, 0, 0), new M_2()));
    }
}
