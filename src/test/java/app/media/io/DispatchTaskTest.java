/*
 * Runs a kind-0 DispatchTask directly on the test thread, then drains the main looper so the
 * listener call posted through the Handler has run before the asserts. The shared static executor
 * and count are set up first. With a count of one, this release is the last one, so the task is
 * expected to shut that executor down and clear the field.
 */
package app.media.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Kind 0 releases an audio track: the listener hears of it, the waiter wakes, the last release ends the executor. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    @Test
    public void releasingTheLastTrackTellsTheListenerAndShutsTheReleaseExecutor() {
        AudioTrack track = new AudioTrack.Builder().setAudioFormat(new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(48000)
                .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build()).setBufferSizeInBytes(4096).build();
        B0.S_2 config = new B0.S_2(AudioFormat.ENCODING_PCM_16BIT, 48000, AudioFormat.CHANNEL_OUT_STEREO, 4096);
        List<B0.S_2> released = new ArrayList<>();
        t5.b_2 releaseCondition = new t5.b_2();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // An o0 of 1 makes this release the last, which the asserts expect to shut the executor
        // and null n0; both fields are written while holding m0's monitor.
        synchronized (B0.Q_2.m0) {
            B0.Q_2.n0 = executor;
            B0.Q_2.o0 = 1;
        }
        new DispatchTask(track, (v6.c_2) released::add, new Handler(Looper.getMainLooper()), config, releaseCondition, 0).run();
        // Without idling, the listener post would still be queued and released would be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(config), released);
        assertFalse("the condition is open already", releaseCondition.b());
        assertTrue(executor.isShutdown());
        assertNull(B0.Q_2.n0);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }
}
