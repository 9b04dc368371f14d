/*
 * Runs BluetoothHost over a ClassicLink against the Headphones peer's socket and checks the whole
 * session. It covers open, the connected and initialized events in that order, a 2500-byte send
 * that the peer counts, and close followed by a refused send. The listener starts initialization
 * from onHostConnected, and await polls the event list while advancing the main looper.
 */
package host;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import headphones.Headphones;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import link.ClassicLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The SPP link session over the headphones stand-in's RFCOMM socket: connect, initialize, send, close. */
@RunWith(RobolectricTestRunner.class)
public class SppSessionTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Filled by listener callbacks that may run off the test thread, so reads and writes lock it.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Kept as a field so the anonymous listener can call host.initialize() from onHostConnected.
     */
    private BluetoothHost host;

    /**
     * Polls up to 500 rounds of a 10 ms looper idle plus a 10 ms sleep, about ten seconds in
     * total, then fails with the events collected so far.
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
    public void sessionBecomesReadyCarriesDataAndCloses() throws Exception {
        // listen() must run before open() so the host has a socket to connect to.
        Headphones headphones = new Headphones(ADDRESS, "Headphones").pairAndLink().listen();
        host = new BluetoothHost(RuntimeEnvironment.getApplication(), new ClassicLink(ADDRESS), new Handler(Looper.getMainLooper()));
        host.addStateListener("test", new HostStateListener() {
            private void add(String event) {
                synchronized (events) {
                    events.add(event);
                }
            }

            @Override public void onHostError(int errorCode) { add("error " + errorCode); }
            @Override public void onHostConnected() {
                add("connected");
                host.initialize();
            }
            @Override public void onHostDisconnected() { add("disconnected"); }
            @Override public void onHostWaitingConnectable() { add("waiting"); }
            @Override public void onHostInitialized() { add("initialized"); }
        });

        assertEquals(true, host.open());
        await("initialized");
        // Exact equality also proves that no error or waiting event came before these two.
        assertEquals(List.of("connected", "initialized"), events);
        assertEquals(true, host.isConnected());

        // 2500 bytes leave as chunks of at most maxPacketSize (1100), all written to the socket.
        assertEquals(true, host.send(new byte[2500]));
        // received grows as the peer reads. This loop waits up to about two seconds for all 2500
        // bytes, which at 1100 per chunk arrive as 1100, 1100 and 300.
        for (int i = 0; i < 200 && headphones.received < 2500; i++) {
            Thread.sleep(10);
        }
        assertEquals(2500, headphones.received);

        host.close();
        await("disconnected");
        assertEquals(false, host.isConnected());
        // After close, send returns false instead of writing.
        assertEquals(false, host.send(new byte[] {1}));
    }
}
