/*
 * Calls the checker's host API through DartConsole using the channel prefix HOST plus a method
 * name, and reads the list each call returns. Lines starting with '@' set up the device side
 * first: an audio effect, a decoder and an output device. The tests compare answers before and
 * after that setup, and one test reads the event the app posts to the Flutter side.
 */
package dolby.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.audiofx.AudioEffect;
import console.DartConsole;
import java.util.List;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class DolbyCheckerTest {
    /**
     * Each host method's channel name is this prefix followed by the method name.
     */
    private static final String HOST = "dev.flutter.pigeon.dolby_checker_platform_interface.DolbyCheckerHostApi.";

    /** A Dolby effect and an E-AC-3 JOC (Atmos) decoder, as a phone with Dolby Atmos reports them. */
    private static void registerDolby(DartConsole app) throws Exception {
        app.call("@effect 7b491460-8d4d-11e0-bd61-0002a5d5c51b Dolby Atmos / Dolby Laboratories");
        app.call("@decoder c2.dolby.eac3-joc.decoder audio/eac3-joc");
    }

    @Test
    public void isDolbyAtmosCapableOnlyWithDolbyEffectAndAtmosDecoder() throws Exception {
        DartConsole app = new DartConsole(System.out);
        // Before the effect and decoder are registered, the answer is a one-element list holding
        // false.
        assertEquals(List.of(false), app.call(HOST + "isDolbyAtmosCapable"));
        registerDolby(app);
        assertEquals(List.of(true), app.call(HOST + "isDolbyAtmosCapable"));
    }

    @Test
    public void getDolbyAtmosStateIsUnknownWithoutAtmosAndDisabledWhenTheSpatializerIsOff() throws Exception {
        DartConsole app = new DartConsole(System.out);
        // Without the setup the state is UNKNOWN; after it, the state is DISABLED, as the test
        // name puts it, because the spatializer is off.
        assertEquals(List.of(DolbyAudioEffect.UNKNOWN), app.call(HOST + "getDolbyAtmosState"));
        registerDolby(app);
        assertEquals(List.of(DolbyAudioEffect.DISABLED), app.call(HOST + "getDolbyAtmosState"));
    }

    @Test
    public void getAudioReportListsEffectsCodecsAndSpatializer() throws Exception {
        DartConsole app = new DartConsole(System.out);
        registerDolby(app);
        // format turns the returned list into text so substrings can be searched, and the report
        // is passed as the assertion message so it shows on failure.
        String report = DartConsole.format(app.call(HOST + "getAudioReport"));
        assertTrue(report, report.contains("name=Dolby Atmos, connectionMode=Auxiliary"));
        assertTrue(report, report.contains("c2.dolby.eac3-joc.decoder") && report.contains("audio/eac3-joc"));
        assertTrue(report, report.contains("DOLBY_ATMOS") && report.contains("HIGH"));
    }

    @Test
    public void addingAnOutputDeviceSendsTheAtmosState() throws Exception {
        DartConsole app = new DartConsole(System.out);
        registerDolby(app);
        // The device type is the platform's A2DP constant as a number. Adding that device makes
        // the app send onDolbyAtmosStateChanged with the current state, which is DISABLED here.
        app.call("@outputDevice " + AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
        assertTrue(app.events.toString(), app.events.contains(
                "event dev.flutter.pigeon.dolby_checker_platform_interface.DolbyCheckerFlutterApi.onDolbyAtmosStateChanged [DISABLED]"));
    }
}
