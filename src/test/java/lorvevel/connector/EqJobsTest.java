/*
 * Drives the equalizer calls through DartConsole against a connected headset. connectAndGet comes
 * first in each test: it registers the device, initializes the plugin, connects, and returns the
 * presets from getEQSettings as LorvevelSignalReport objects. set sends one fixed report for a
 * chosen category, and firstBandGain reads the gain of a report's first IIR entry, so the first
 * preset's 3.0 and the sent 5.0 show which curve is in place.
 */
package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import console.DartConsole;
import headphones.Headphones;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The EQ jobs from Dart's side: MainActivity, the connector plugin, the PEQ control, the headphones' presets. */
@RunWith(RobolectricTestRunner.class)
public class EqJobsTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final DartConsole app = new DartConsole(System.out);

    /** Connects the headphones and reads their presets (setEQSetting knows the categories after a get). */
    private List<?> connectAndGet() throws Exception {
        app.call("@headphones " + ADDRESS + " Headphones");
        assertEquals(Collections.singletonList(null), app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
        app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]");
        // Only the event's prefix is awaited; the connect reply itself is not checked.
        assertTrue(app.awaitEvent("event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.onDeviceConnected [", 10000));
        return presets();
    }

    private List<?> presets() throws Exception {
        // getEQSettings replies with a one-element list whose element is the preset list.
        return (List<?>) ((List<?>) app.call(API + "getEQSettings")).get(0);
    }

    /** setEQSetting of a category with a two-band curve whose first band is +5 dB at 100 Hz. */
    private Object set(int category, boolean save, boolean restore) throws Exception {
        // The category goes both into the report and, below, into the call's first argument; the
        // first band's 5.0 differs from the first preset's 3.0, so a change can be seen.
        String report = "{\"$tag\":147,\"$value\":[" + category + ", 1, 0.0, 0.0, 0.0, {\"$tag\":145,\"$value\":[48000, [48000], ["
                + "{\"$tag\":146,\"$value\":[1, 5.0, 100.0, 0.7]}, {\"$tag\":146,\"$value\":[2, -2.0, 1000.0, 1.0]}], false]}]}";
        // Arguments in order: category, report, save flag, restore flag.
        return app.call(API + "setEQSetting [" + category + ", " + report + ", " + save + ", " + restore + "]");
    }

    private static double firstBandGain(Object report) {
        // The casts are unchecked: a report with no IIR entries, or with another entry type,
        // throws here.
        return ((LorvevelSignalMetrics) ((LorvevelSignalReport) report).getPayload().iirParams.get(0)).getGainValue();
    }

    @Test
    public void getEQSettingsListsTheHeadphonesPresets() throws Exception {
        List<?> presets = connectAndGet();
        LorvevelSignalReport first = (LorvevelSignalReport) presets.get(0), second = (LorvevelSignalReport) presets.get(1);
        // The first preset is category 1 with status 1, and the second is category 2 with status
        // 0.
        assertEquals(Arrays.asList(1L, 1L, 2L, 0L), Arrays.asList(first.getCategoryId(), first.getStatus(), second.getCategoryId(), second.getStatus()));
        assertEquals(Arrays.asList(2, 3, 3.0), Arrays.asList(first.getPayload().iirParams.size(), second.getPayload().iirParams.size(), firstBandGain(first)));
    }

    @Test
    public void setEQSettingWithSaveChangesThePreset() throws Exception {
        connectAndGet();
        // The reply carries the new 5.0 gain, and reading the presets again shows the first one
        // saved with 5.0 in place of 3.0.
        assertEquals(5.0, firstBandGain(((List<?>) set(1, true, false)).get(0)), 0);
        assertEquals(5.0, firstBandGain(presets().get(0)), 0);
    }

    /** The plugin passes restore on as the payload's auto-rescale, which the reply echoes. */
    @Test
    public void setEQSettingWithRestoreSetsAutoRescale() throws Exception {
        connectAndGet();
        assertEquals(Boolean.TRUE, ((LorvevelSignalReport) ((List<?>) set(1, false, true)).get(0)).getPayload().autoRescale);
    }

    @Test
    public void setEQSettingOfAnUnknownCategoryGivesThePluginsFailure() throws Exception {
        connectAndGet();
        // Category 9 is not among the categories read by the get, and the plugin fails the call
        // with its response-format error.
        assertEquals(Arrays.asList("ERRIE", "Invalid EQ settings response format", "setEQSettings"), set(9, false, false));
    }
}
