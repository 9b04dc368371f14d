/*
 * Drives headset settings through the Dart-side channel API against a Headphones model that has a
 * partner earbud, and repeats most checks once for each chip string in CHIPS. A test connects
 * through connectAs, disconnects, and connects again as the next chip. Answers come back either as
 * the reply list of app.call or as events awaited by their prefix. DONE is the reply of a call
 * that returns nothing.
 */
package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import console.DartConsole;
import headphones.Headphones;
import io.flutter.plugin.common.MessageCodec;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Headset settings from Dart on AB155x and AB1562: MainActivity, the plugin, the SDK's controls, the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String EVENTS = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final List<Object> DONE = Collections.singletonList(null);
    private static final String[] CHIPS = {"AB155x", "AB1562"};

    private final DartConsole app = new DartConsole(System.out);
    /**
     * Set by the first connectAs of a test and null before that, because JUnit builds a new
     * instance for each test method; tests set its fields and read back from them what the calls
     * wrote.
     */
    private Headphones agent;

    /** The headphones (with their right earbud as partner) and the plugin, then a connect as the chip. */
    private void connectAs(String chip) throws Exception {
        // Only the first pass of a test builds the headphones and partner and initialises the
        // plugin; later passes keep them and only change the chip and reconnect.
        if (agent == null) {
            app.call("@headphones " + ADDRESS + " Headphones");
            app.call("@partner 00:11:22:33:44:66");
            agent = Headphones.current;
            assertEquals(DONE, app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
        }
        app.call("@chip " + chip);
        // Clearing first leaves only this connect's events in app.events, so an onDeviceConnected
        // from the previous chip cannot satisfy the wait.
        app.events.clear();
        assertEquals(DONE, app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected", 10000));
    }

    private void disconnect() throws Exception {
        app.call(API + "disconnect [\"" + ADDRESS + "\"]");
        assertTrue(app.awaitEvent(EVENTS + "onDeviceDisconnected", 10000));
    }

    private DeviceInfo deviceInfo() throws Exception {
        // The reply is a list whose first element is a list holding the DeviceInfo, and both casts
        // unwrap it; any other reply shape fails with a ClassCastException.
        return (DeviceInfo) ((List<?>) ((List<?>) app.call(API + "getDeviceInfo")).get(0)).get(0);
    }

    @Test
    public void getDeviceInfoGivesTheHeadphones() throws Exception {
        for (String chip : CHIPS) {
            connectAs(chip);
            DeviceInfo info = deviceInfo();
            // All four fields are joined into one string, so a single failure message shows every
            // field that differs.
            assertEquals(ADDRESS + " Headphones 0A5E 0001", info.getMac() + " " + info.getDeviceName() + " " + info.getVid() + " " + info.getPid());
            disconnect();
        }
    }

    @Test
    public void getPrimarySideGivesTheAgentsEar() throws Exception {
        for (String chip : CHIPS) {
            connectAs(chip);
            // connectAs makes the right earbud the partner, so the side reported for the agent
            // must be LEFT for every chip.
            assertEquals("[PrimarySide(masterSide=LEFT)]", app.call(API + "getPrimarySide").toString());
            disconnect();
        }
    }

    @Test
    public void getBatteryStatusGivesEachEarbud() throws Exception {
        for (String chip : CHIPS) {
            connectAs(chip);
            // Distinct levels on the two earbuds show that left is read from the agent and right
            // from the partner.
            agent.battery = 55;
            agent.partner.battery = 35;
            // the case's level comes only in the device's own notifications: -1 here
            assertEquals("[BatteryStatus(left=55, right=35, box=-1)]", app.call(API + "getBatteryStatus").toString());
            disconnect();
        }
    }

    @Test
    public void setDeviceNameIsTheNameReadNext() throws Exception {
        for (String chip : CHIPS) {
            connectAs(chip);
            // The name goes out with a space on each side and must be read back without them, both
            // from getDeviceInfo and from the headphones' own name field.
            assertEquals(DONE, app.call(API + "setDeviceName [\" Buds " + chip + " \"]"));
            assertEquals("Buds " + chip, deviceInfo().getDeviceName());
            assertEquals("Buds " + chip, agent.name);
            disconnect();
        }
    }

    @Test
    public void setDeviceNameEmptyGivesThePluginsError() throws Exception {
        connectAs("AB155x");
        // A name made only of spaces is rejected: the reply is the error list of code, message and
        // method instead of DONE.
        assertEquals(List.of("ERRONA", "Device name must not be empty", "setDeviceName"), app.call(API + "setDeviceName [\"  \"]"));
    }

    @Test
    public void autoPlayPauseIsSetAndReadBack() throws Exception {
        for (String chip : CHIPS) {
            connectAs(chip);
            // True and then false, so each read back differs from the value before it, and a set
            // that changes nothing fails on one of the two passes.
            for (boolean enable : new boolean[] {true, false}) {
                assertEquals(DONE, app.call(API + "setAutoPlayPauseStatus [" + enable + "]"));
                assertEquals(enable, agent.inEarDetection);
                assertEquals(List.of(enable), app.call(API + "getAutoPlayPauseStatus"));
            }
            disconnect();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void autoPowerOffIsNotSupportedOnTheseChips() throws Exception {
        for (String chip : CHIPS) {
            connectAs(chip);
            ShadowLog.clear();
            AtomicBoolean replied = new AtomicBoolean();
            for (String call : new String[] {"getAutoPowerOffStatus", "setAutoPowerOffStatus"}) {
                MessageCodec<Object> codec = (MessageCodec<Object>) app.messenger.codecOf(API + call);
                // Both calls go straight through the messenger with the channel's own codec: the
                // set call carries 10 as a Long and the get call carries no arguments, and the
                // reply callback only raises the flag.
                app.messenger.dispatchFromDart(API + call, codec.encodeMessage(call.startsWith("set") ? List.of(10L) : null), r -> replied.set(true));
            }
            DartConsole.idle(1000);
            // After a second of idling, neither call may have replied, and the log, cleared just
            // before, must hold the not-supported error exactly twice, once for each call,
            // compared ignoring case.
            assertFalse(replied.get());
            assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.msg.equalsIgnoreCase("error = Not support")).count());
            disconnect();
        }
    }

    @Test
    public void writeAnswerIsOnDataReceived() throws Exception {
        for (String chip : CHIPS) {
            connectAs(chip);
            app.events.clear();
            // RACE 0x0301 (chip name), answered 0x5B with the chip's name
            assertEquals(DONE, app.call(API + "write [{\"$bytes\":[5,90,2,0,1,3]}, \"" + ADDRESS + "\"]"));
            // Signum 1 makes BigInteger read the name's bytes as one positive number, and
            // toString(16) gives it in lower-case hex, the way the awaited event prints the
            // received data.
            String name = new java.math.BigInteger(1, agent.chip.chipName.getBytes()).toString(16);
            assertTrue(app.awaitEvent(EVENTS + "onDataReceived [<055b0900010300" + name + ">, " + ADDRESS + "]", 5000));
            disconnect();
        }
    }
}
