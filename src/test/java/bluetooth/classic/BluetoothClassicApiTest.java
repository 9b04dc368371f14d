/*
 * Drives the BluetoothClassicApi Pigeon channels through DartConsole, with a paired and linked
 * Headphones device already listening before the app starts. Each test first runs initPlugin,
 * expecting an RFCOMM InitResult, then checks one job. The jobs are the enabled state, the enable
 * request, paired and linked devices, connect, write and disconnect with their events, adapter
 * state changes, and the error for a malformed address. Events from the plugin are awaited by
 * prefix.
 */
package bluetooth.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import org.robolectric.RuntimeEnvironment;
import console.DartConsole;
import headphones.Headphones;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each BluetoothClassicApi job from Dart's side: MainActivity, the engine, the plugin, the headphones stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothClassicApiTest {
    private static final String API = "dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApi.";
    /**
     * Prefix of the events the plugin sends back, matched by awaitEvent.
     */
    private static final String EVENTS = "event dev.flutter.pigeon.bluetooth_classic_platform_interface.BluetoothClassicApiEvents.";
    private static final String ADDRESS = "00:11:22:33:44:55";

    private Headphones headphones;

    private DartConsole start() throws Exception {
        // Pairing, linking and listening happen before the console starts, so the plugin can see
        // the device from initPlugin on.
        headphones = new Headphones(ADDRESS, "Headphones").pairAndLink().listen();
        DartConsole app = new DartConsole(System.out);
        // The one argument is a tagged value holding two empty lists and the Headphones.SPP value.
        List<?> reply = (List<?>) app.call(API + "initPlugin [{\"$tag\":132,\"$value\":[[],[],\"" + Headphones.SPP + "\"]}]");
        assertEquals(new InitResult(BluetoothClassicConnectionType.RFCOMM), reply.get(0));
        return app;
    }

    private static boolean sawEvent(DartConsole app, String prefix) {
        // Gives the plugin up to 5000 ms to send an event matching the prefix.
        return app.awaitEvent(prefix, 5000);
    }

    @Test
    public void initPluginAndStartEventProcessing() throws Exception {
        DartConsole app = start();
        assertEquals(java.util.Collections.singletonList(null), app.call(API + "startEventProcessing"));
    }

    @Test
    public void isBluetoothEnabled() throws Exception {
        assertEquals(List.of(true), start().call(API + "isBluetoothEnabled"));
    }

    @Test
    public void showEnableBluetoothScreenAsksTheUser() throws Exception {
        DartConsole app = start();
        assertEquals(java.util.Collections.singletonList(null), app.call(API + "showEnableBluetoothScreen"));
        // The enable request must show up as the next activity started from MainActivity.
        Intent started = org.robolectric.Shadows.shadowOf(app.activity.get()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started.getAction());
    }

    @Test
    public void pairedAndLinkedDevicesShowTheHeadphones() throws Exception {
        DartConsole app = start();
        DeviceInfo paired = (DeviceInfo) ((List<?>) ((List<?>) app.call(API + "getPairedDevices")).get(0)).get(0);
        assertEquals(ADDRESS, paired.getAddress());
        assertEquals("Headphones", paired.getName());
        List<?> linked = (List<?>) ((List<?>) app.call(API + "getLinkedDevices")).get(0);
        assertTrue(linked.stream().allMatch(d -> ((DeviceInfo) d).getAddress().equals(ADDRESS)));
        // Two linked entries are expected, both for the headphones' address.
        assertEquals(2, linked.size());
    }

    @Test
    public void connectWriteDisconnect() throws Exception {
        DartConsole app = start();
        // The reply to connect is not checked; success is judged by the onDeviceConnected event.
        app.call(API + "connect [\"" + ADDRESS + "\"]");
        assertTrue(sawEvent(app, EVENTS + "onDeviceConnected"));
        app.call(API + "write [{\"$bytes\":[1,2,3]}, \"" + ADDRESS + "\"]");
        assertTrue(sawEvent(app, EVENTS + "onDataReceived [<060350>, " + ADDRESS + "]"));
        app.call(API + "disconnect [\"" + ADDRESS + "\"]");
        assertTrue(sawEvent(app, EVENTS + "onDeviceDisconnected [" + ADDRESS + "]"));
    }

    @Test
    public void disconnectOfALinkThatCarriedNoData() throws Exception {
        DartConsole app = start();
        app.call(API + "connect [\"" + ADDRESS + "\"]");
        assertTrue(sawEvent(app, EVENTS + "onDeviceConnected"));
        // Disconnect succeeds even though nothing was written on the link.
        assertEquals(java.util.Collections.singletonList(null), app.call(API + "disconnect [\"" + ADDRESS + "\"]"));
        assertTrue(sawEvent(app, EVENTS + "onDeviceDisconnected [" + ADDRESS + "]"));
    }

    @Test
    public void adapterOffIsSentToDart() throws Exception {
        DartConsole app = start();
        // Event processing is started first, then the adapter is switched off through a console
        // command.
        app.call(API + "startEventProcessing");
        app.call("@bluetooth off");
        assertTrue(sawEvent(app, EVENTS + "onBluetoothStateChanged [false]"));
    }

    @Test
    public void connectToABadAddressIsThePluginsError() throws Exception {
        List<?> reply = (List<?>) start().call(API + "connect [\"not-an-address\"]");
        // A malformed address gets the INVALID_DEVICE_ID code as the reply's first element instead
        // of a success list.
        assertEquals(ErrorCode.INVALID_DEVICE_ID.getCode(), reply.get(0));
    }
}
