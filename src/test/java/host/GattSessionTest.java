/*
 * Runs BluetoothHost over an LE BleLink against the Headphones peer and follows the session
 * through listener events collected as strings. The connected callback calls initialize(), so
 * open() leads to "connected" and then "initialized". A send then has its answer arrive as a
 * notification, which the packet listener records. Events can arrive off the test thread, so the
 * list is locked and await polls it while advancing the main looper. A second test checks the
 * error code LorvevelGattManager.open returns when given no link parameters.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import headphones.Headphones;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import link.BleLink;
import link.LinkMode;
import lorvevel.gatt.LorvevelGattManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The GATT (LE) link session over the headphones stand-in's GATT service: open, initialize, a RACE query answered by notification. */
@RunWith(RobolectricTestRunner.class)
public class GattSessionTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Written from listener callbacks and read by await, so every access locks the list.
     */
    private final List<String> events = new ArrayList<>();

    private void add(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * Polls up to 500 rounds. Each round idles the main looper for 10 ms so posted Handler work
     * runs, then sleeps 10 ms of real time for other threads. That gives about five seconds before
     * failing with the events seen so far.
     */
    private void await(String event) {
        for (int i = 0; i < 500; i++) {
            synchronized (events) {
                if (events.contains(event)) {
                    return;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no " + event + " in " + events);
    }

    @Test
    public void leSessionBecomesReadyAndCarriesRace() throws Exception {
        // The peer must be paired and listening for LE before the host opens.
        new Headphones(ADDRESS, "Headphones").pairAndLink().listenLe();
        BleLink link = new BleLink(ADDRESS);
        link.linkMode = LinkMode.LE;
        link.serviceUuid = Headphones.GATT_SERVICE;
        // tx and rx are crossed: the host writes to the peer's RX characteristic and listens for
        // notifications on the peer's TX.
        link.txUuid = Headphones.RX;
        link.rxUuid = Headphones.TX;
        BluetoothHost host = new BluetoothHost(RuntimeEnvironment.getApplication(), link, new Handler(Looper.getMainLooper()));
        host.addStateListener("test", new HostStateListener() {
            @Override public void onHostError(int errorCode) { add("error " + errorCode); }
            // Initialization starts from the connected callback, so "initialized" can only follow
            // "connected".
            @Override public void onHostConnected() { add("connected"); host.initialize(); }
            @Override public void onHostDisconnected() { add("disconnected"); }
            @Override public void onHostWaitingConnectable() { add("waiting"); }
            @Override public void onHostInitialized() { add("initialized"); }
        });
        host.addPacketListener("test", new HostPacketListener() {
            @Override public void onHostScheduleTimeout(TxPacket timeoutPacket) { add("timeout"); }
            @Override public boolean onHostPacketReceived(byte[] data) {
                // Skips the first seven bytes of each packet and decodes the rest as ASCII, so the
                // awaited event carries the chip name.
                add("received " + new String(data, 7, data.length - 7, java.nio.charset.StandardCharsets.US_ASCII));
                return true;
            }
        });
        assertTrue(host.open());
        await("initialized");
        // the chip name query (RACE 0x0301), answered [status 0, name]
        assertTrue(host.send(new byte[] {0x05, 0x5A, 0x02, 0x00, 0x01, 0x03}));
        await("received " + Headphones.Chip.AB155x.chipName);
        host.close();
        await("disconnected");
    }

    @Test
    public void openingWithNoLinkParametersGivesTheManagersError() {
        LorvevelGattManager manager = new LorvevelGattManager(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        // A null parameter set makes open return 3001 instead of connecting.
        assertEquals(3001, manager.open(null));
    }
}
