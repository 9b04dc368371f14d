/*
 * Drives the sound personalization Pigeon API through DartConsole, one channel call per step. On
 * success the reply is a one-element list holding the result or null; on error it is a list whose
 * first element is the error code. The tests cover the processor check, the music-fit faders and
 * transition time, the surface fit from a hearing test, and the playback lifecycle.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import console.DartConsole;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Each job of the sound personalization plugin, called as Dart calls it, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SoundPersonalizationTest {
    /**
     * Each call appends the method name and, when needed, bracketed arguments to this channel
     * prefix.
     */
    private static final String API = "dev.flutter.pigeon.sound_personalization_platform_interface.SoundPersonalizationApi.";
    private DartConsole app;

    @Before
    public void start() throws Exception {
        app = new DartConsole(System.out);
        // Every test begins from a plugin whose initPlugin has already succeeded.
        assertEquals(Arrays.asList((Object) null), app.call(API + "initPlugin"));
    }

    private Object call(String line) throws Exception {
        return app.call(API + line);
    }

    @Test
    public void initPluginRejectsOtherProcessors() throws Exception {
        // The real ABI list is kept so the finally block can put it back for later tests.
        String[] abis = Build.SUPPORTED_ABIS;
        // The first listed ABI is x86_64 and arm64-v8a comes only second, and initPlugin answers
        // ERRUABI.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[] {"x86_64", "arm64-v8a"});
        try {
            assertEquals("ERRUABI", ((List<?>) call("initPlugin")).get(0));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", abis);
        }
    }

    @Test
    public void musicFitFadersStepAndTransitionTime() throws Exception {
        assertEquals(Arrays.asList((Object) null), call("prepareMusicFit"));
        assertEquals(Arrays.asList((Object) null), call("setExperimentStep [5]"));
        long time = (Long) ((List<?>) call("getTransitionTime")).get(0);
        assertTrue(time >= 1200);
        // Five fader positions are refused with ERRIA; six are accepted.
        assertEquals("ERRIA", ((List<?>) call("setFaderPositions [[1, 2, 3, 4, 5]]")).get(0));
        assertEquals(Arrays.asList((Object) null), call("setFaderPositions [[10, 20, 30, 40, 50, 60]]"));
        assertEquals(Arrays.asList((Object) null), call("prepareSurfaceFit"));
        // From faders 10 to 60, the surface fit places X at 20 and Y at 50; integers come back as
        // Long.
        assertEquals(Arrays.asList(20L), call("getFittedPositionX"));
        assertEquals(Arrays.asList(50L), call("getFittedPositionY"));
    }

    @Test
    public void surfaceFitFromHearingTest() throws Exception {
        assertEquals(Arrays.asList((Object) null), call("prepareSurfaceFitWithHearingTestResult [[30, 30, 30, 60, 60, 60, 0, 1000]]"));
        assertEquals(Arrays.asList(true), call("isCompressorMapReady"));
        List<?> settings = (List<?>) ((List<?>) call("getCompressorSettings")).get(0);
        assertEquals(15, settings.size());
        // The first of the 15 settings starts at 6.0 and becomes 10.0 once the preset is moved to
        // X 50, Y 10.
        assertEquals(6.0, (Double) settings.get(0), 1e-6);
        assertEquals(Arrays.asList((Object) null), call("setPresetPositionX [50]"));
        assertEquals(Arrays.asList((Object) null), call("setPresetPositionY [10]"));
        settings = (List<?>) ((List<?>) call("getCompressorSettings")).get(0);
        assertEquals(10.0, (Double) settings.get(0), 1e-6);
    }

    @Test
    public void playStopAndFinish() throws Exception {
        assertEquals(Arrays.asList((Object) null), call("prepareMusicFit"));
        assertEquals(Arrays.asList((Object) null), call("startPlaying"));
        DartConsole.idle(200);
        // After 200 ms of playback a second start is refused with ERRIPS, and after finish, start
        // gives ERRIES.
        assertEquals("ERRIPS", ((List<?>) call("startPlaying")).get(0));
        assertEquals(Arrays.asList((Object) null), call("stopPlaying"));
        assertEquals(Arrays.asList((Object) null), call("finish"));
        assertEquals("ERRIES", ((List<?>) call("startPlaying")).get(0));
    }
}
