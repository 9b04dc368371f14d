/*
 * Drives the connector plugin end to end through DartConsole, which takes text commands: lines
 * starting with @ set up the Bluetooth side, and other lines name a channel method with JSON
 * arguments and return the decoded reply list. Events the plugin sends to Dart collect in
 * app.events, and awaitEvent waits up to the given time for a matching one. Most tests run start
 * before any API call and connect before device queries. A successful void call replies with a
 * list holding one null, while a failure replies with a code, a message and the method name.
 */
package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import console.DartConsole;
import headphones.Headphones;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

/** The connector's jobs from Dart's side: MainActivity, the engine, the plugin, the SDK, the headphones stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectorJobsTest {
    /**
     * Channel prefix; the method name, then a space and the JSON arguments, are appended to it.
     */
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String EVENTS = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.";
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * The reply of a successful call with no value: a one-element list holding null.
     */
    private static final List<Object> DONE = Collections.singletonList(null);

    private final DartConsole app = new DartConsole(System.out);

    private void start() throws Exception {
        // @headphones registers the device at ADDRESS, named Headphones, before initPlugin runs.
        app.call("@headphones " + ADDRESS + " Headphones");
        assertEquals(DONE, app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
    }

    private void connect() throws Exception {
        // Cleared first so awaitEvent cannot match an onDeviceConnected left over from an earlier
        // connect.
        app.events.clear();
        // connect replies DONE before the link is up; readiness only shows in the event, which is
        // awaited for up to 10000.
        assertEquals(DONE, app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected [DeviceInfo(deviceId=" + ADDRESS + ", name=Headphones", 10000));
    }

    private void disconnect() throws Exception {
        assertEquals(DONE, app.call(API + "disconnect [\"" + ADDRESS + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceDisconnected [" + ADDRESS + "]", 10000));
    }

    @Test
    public void initPlugin() throws Exception {
        start();
    }

    @Test
    public void getLinkedDevicesGivesTheHeadphones() throws Exception {
        start();
        // The reply's first element is the device list, and its first entry is the linked headset.
        DeviceInfo linked = (DeviceInfo) ((List<?>) ((List<?>) app.call(API + "getLinkedDevices [[\"" + Headphones.SPP + "\"]]")).get(0)).get(0);
        assertEquals(Arrays.asList(ADDRESS, "Headphones", Headphones.SPP.toString()), Arrays.asList(linked.getDeviceId(), linked.getName(), linked.getUuid()));
    }

    /** Linked headphones (A2DP and LE Audio) whose services the phone has not read yet are left out. */
    @Test
    public void getLinkedDevicesSkipsDevicesWithoutKnownServices() throws Exception {
        app.call("@leAudio 00:11:22:33:44:77 Buds");
        start();
        for (String address : List.of(ADDRESS, "00:11:22:33:44:77")) {
            // Clearing the UUIDs of both adapter devices leaves their services unknown, so the
            // reply holds one empty list.
            shadowOf(Headphones.adapter().getRemoteDevice(address)).setUuids(null);
        }
        assertEquals(List.of(List.of()), app.call(API + "getLinkedDevices [[\"" + Headphones.SPP + "\"]]"));
    }

    /** A phone without the A2DP profile: initPlugin fails once, and the plugin stays uninitialized. */
    @Test
    public void initPluginFailsWhenA2dpCannotBeBound() throws Exception {
        // Only a HEADSET proxy is set on the adapter, and no @headphones device is registered
        // before initPlugin.
        shadowOf(Headphones.adapter()).setProfileProxy(BluetoothProfile.HEADSET, Shadow.newInstanceOf(BluetoothHeadset.class));
        app.call("@grant android.permission.BLUETOOTH_CONNECT");
        assertEquals(List.of("ERRIE", "Internal error", "initPlugin"), app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
        // After the failed initPlugin, other calls fail with a different message that carries
        // their own method name.
        assertEquals(List.of("ERRIE", "Plugin is not initialized", "getEQSettings"), app.call(API + "getEQSettings"));
    }

    @Test
    public void connectTellsWhenReady() throws Exception {
        start();
        connect();
    }

    @Test
    public void getCurrentDevice() throws Exception {
        start();
        // Before connect there is no current device, so the reply is DONE.
        assertEquals(DONE, app.call(API + "getCurrentDevice"));
        connect();
        DeviceInfo current = (DeviceInfo) ((List<?>) app.call(API + "getCurrentDevice")).get(0);
        assertEquals(ADDRESS + " Headphones", current.getDeviceId() + " " + current.getName());
    }

    @Test
    public void disconnectTellsWhenDone() throws Exception {
        start();
        connect();
        disconnect();
        assertEquals(DONE, app.call(API + "getCurrentDevice"));
    }

    @Test
    public void setSdkLoggerEnabledTurnsTheSdkLogOffAndOn() throws Exception {
        app.call("@headphones " + ADDRESS + " Headphones");
        try {
            // Off first, then on; the finally block turns it back on even when an assertion fails.
            for (boolean enabled : new boolean[] {false, true}) {
                assertEquals(DONE, app.call(API + "setSdkLoggerEnabled [" + enabled + "]"));
                // Cleared before each initPlugin, so only the log lines of that round count.
                ShadowLog.clear();
                app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]");
                assertEquals(enabled, ShadowLog.getLogsForTag("LorvevelSDK").stream().anyMatch(l -> l.msg.contains("function = init()")));
            }
        } finally {
            app.call(API + "setSdkLoggerEnabled [true]");
        }
    }

    @Test
    public void callBeforeInitPluginGivesThePluginsError() throws Exception {
        // No initPlugin has run here, and connect replies Internal error rather than Plugin is not
        // initialized.
        app.call("@headphones " + ADDRESS + " Headphones");
        assertEquals(List.of("ERRIE", "Internal error", "connect"),
                app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]"));
    }

    @Test
    public void connectToAnAbsentAddressGivesThePluginsErrors() throws Exception {
        start();
        // No device is registered at this address; the first element of the reply is the ERRCNC
        // code, and the status only appears in the logger event.
        List<?> reply = (List<?>) app.call(API + "connect [\"00:11:22:33:44:66\", \"" + Headphones.SPP + "\"]");
        assertEquals("ERRCNC", reply.get(0));
        assertTrue(app.awaitEvent("event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelPluginLogger.error [Connection failed with status 1031]", 10000));
        // events still holds everything since start, so this checks that no connect was reported
        // at all.
        assertFalse(app.events.stream().anyMatch(e -> e.startsWith(EVENTS + "onDeviceConnected")));
    }

    @Test
    public void connectReachesReadyOnEveryChip() throws Exception {
        start();
        // Each chip is set before its connect, and the SDK manager's chipName has to match it; the
        // disconnect between rounds lets the next connect start anew.
        for (Headphones.Chip chip : Headphones.Chip.values()) {
            app.call("@chip " + chip);
            connect();
            assertEquals(chip.chipName, lorvevel.device.control.LorvevelSdkManager.INSTANCE.chipName);
            disconnect();
        }
    }
}
