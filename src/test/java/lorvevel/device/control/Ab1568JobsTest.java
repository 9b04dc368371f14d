/*
 * Exercises the AB1568 device control end to end. Each test connects the Headphones model as that
 * chip through the Dart API. It then checks results either with Dart calls or by calling the SDK's
 * device control directly. Direct calls go through sdk: it gives the control a fresh Answers
 * listener, waits for the first callback while the app keeps running, and checks the callback's
 * kind and success status before returning the message content. Values that are set are checked
 * either on the Headphones fields or by reading them back.
 */
package lorvevel.device.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoSubGroup;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import console.DartConsole;
import headphones.Headphones;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AB1568 jobs from the start: MainActivity, the connector plugin, the SDK's AB1568 control, the headphones stand-in as AB1568. */
@RunWith(RobolectricTestRunner.class)
public class Ab1568JobsTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String EVENTS = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final List<Object> DONE = Collections.singletonList(null);

    private final DartConsole app = new DartConsole(System.out);

    private Headphones connect() throws Exception {
        app.call("@headphones " + ADDRESS + " Headphones");
        app.call("@chip AB1568");
        Headphones.current.deviceType = 2; // a headset: renamed without a partner
        assertEquals(DONE, app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
        assertEquals(DONE, app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected [", 10000));
        // connect also checks that the manager chose the AB1568 control, so the direct calls in
        // the tests reach that control.
        assertTrue(LorvevelSdkManager.INSTANCE.getDeviceControl() instanceof AB1568DeviceControl);
        return Headphones.current;
    }

    /** Answers of one SDK call ("read"/"changed", the message content), waited for while the app runs. */
    private static final class Answers implements LorvevelDeviceListener {
        /**
         * Holds one entry per callback, each a list of kind, status code and content; the
         * callbacks fill it and next drains it.
         */
        final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            queue.add(Arrays.asList("read", code, msg.getMsgContent()));
        }

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            // A push is tagged apart from a change, so a test waiting through sdk for "changed"
            // fails its kind check instead of taking an unsolicited notification as its answer.
            queue.add(Arrays.asList(msg.isPush() ? "push" : "changed", code, msg.getMsgContent()));
        }

        Object next() throws InterruptedException {
            // Up to 500 rounds, each a 10 ms poll and a 10 ms idle of the app, which is at least
            // 10 s in all. When nothing comes, the string "no answer" is returned, which then
            // fails the caller's cast or comparison.
            for (int i = 0; i < 500; i++) {
                Object answer = queue.poll(10, TimeUnit.MILLISECONDS);
                if (answer != null) {
                    return answer;
                }
                DartConsole.idle(10);
            }
            return "no answer";
        }
    }

    /** Sends one SDK call and gives its answer's content (fails on a missing or failed answer). */
    private static <T> Object sdk(String kind, BiConsumer<LorvevelDeviceControl, LorvevelDeviceListener> call) throws Exception {
        // A fresh listener for each call, so an answer that arrives late for an earlier call
        // cannot be taken for this one.
        Answers answers = new Answers();
        call.accept(LorvevelSdkManager.INSTANCE.getDeviceControl(), answers);
        List<?> answer = (List<?>) answers.next();
        // Only kind and status are compared; for example, the first two items of ["changed",
        // STATUS_SUCCESS, 1] are compared, and the 1 at index 2 is returned for the caller's own
        // check.
        assertEquals(Arrays.asList(kind, LorvevelStatusCode.STATUS_SUCCESS), answer.subList(0, 2));
        return answer.get(2);
    }

    @Test
    public void deviceInfoBatteryAndName() throws Exception {
        Headphones headphones = connect();
        Object info = ((List<?>) ((List<?>) app.call(API + "getDeviceInfo")).get(0)).get(0);
        // The DeviceInfo text is the failure message, so a mismatch shows every field.
        assertTrue(info.toString(), info.toString().contains("firmwareVersion=1.0.0, mac=" + ADDRESS + ", deviceName=Headphones"));
        // With no partner set up, right and box read -1, and left is whatever level the headphones
        // hold.
        assertEquals("[BatteryStatus(left=" + headphones.battery + ", right=-1, box=-1)]", app.call(API + "getBatteryStatus").toString());
        // Sent with spaces around it and stored as "Buds", so the spaces are dropped before the
        // headset's name field is set.
        assertEquals(DONE, app.call(API + "setDeviceName [\"  Buds \"]"));
        assertEquals("Buds", headphones.name);
    }

    @Test
    public void autoPlayPauseAndAutoPowerOff() throws Exception {
        connect();
        for (boolean enabled : new boolean[] {false, true}) {
            assertEquals(DONE, app.call(API + "setAutoPlayPauseStatus [" + enabled + "]"));
            assertEquals(List.of(enabled), app.call(API + "getAutoPlayPauseStatus"));
        }
        // 30 is read back as given, but 500 comes back as 360, so a value above 360 is limited to
        // 360 before it is stored.
        assertEquals(DONE, app.call(API + "setAutoPowerOffStatus [30]"));
        assertEquals(List.of(30L), app.call(API + "getAutoPowerOffStatus"));
        assertEquals(DONE, app.call(API + "setAutoPowerOffStatus [500]"));
        assertEquals(List.of(360L), app.call(API + "getAutoPowerOffStatus"));
    }

    @Test
    public void writeSendsTheCustomCommand() throws Exception {
        Headphones headphones = connect();
        // received counts the bytes the headphones took in. The 8-byte write must raise it by at
        // least 8 after half a second; the check allows more because other traffic may arrive too.
        long before = headphones.received;
        assertEquals(DONE, app.call(API + "write [{\"$bytes\":[5,90,4,0,1,12,0,0]}, \"" + ADDRESS + "\"]"));
        DartConsole.idle(500);
        assertTrue(headphones.received >= before + 8);
    }

    @Test
    public void writeAnsweredOnlyByAnIndicationTimesOut() throws Exception {
        Headphones headphones = connect();
        // 0x0CD6 is answered with a 0x5D indication only: the 0x5B wait ends in the response timeout
        assertEquals(DONE, app.call(API + "write [{\"$bytes\":[5,90,3,0,214,12,1]}, \"" + ADDRESS + "\"]"));
        // This battery call succeeding after the timed-out wait shows the control is free again,
        // and the next write then gets its 0x5B answer as onDataReceived.
        assertEquals("[BatteryStatus(left=" + headphones.battery + ", right=-1, box=-1)]", app.call(API + "getBatteryStatus").toString());
        assertEquals(DONE, app.call(API + "write [{\"$bytes\":[5,90,4,0,1,12,0,0]}, \"" + ADDRESS + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDataReceived [<055b", 5000));
    }

    @Test
    public void renmezoSettingsSetThenReadBack() throws Exception {
        connect();
        // Each setting is written and then read back through a separate sdk call;
        // setAncPtInEarDetection(0) is checked through getAutoPlayPauseStatus, which gives false.
        sdk("changed", (c, l) -> c.setAdvancedPassthroughStatus(1, l));
        assertEquals(1, sdk("read", LorvevelDeviceControl::getAdvancedPassthroughStatus));
        sdk("changed", (c, l) -> c.setTouchStatus(0, l));
        assertEquals(0, sdk("read", LorvevelDeviceControl::getTouchStatus));
        sdk("changed", (c, l) -> c.setAncPtInEarDetection(0, l));
        assertEquals(false, sdk("read", LorvevelDeviceControl::getAutoPlayPauseStatus));
        sdk("changed", (c, l) -> c.setGameChatMixRatio(7, l));
        assertEquals(7, sdk("read", LorvevelDeviceControl::getGameChatMixRatio));
        sdk("changed", (c, l) -> c.setGameMicVolume(9, l));
        assertEquals(9, sdk("read", LorvevelDeviceControl::getGameMicVolume));
        sdk("changed", (c, l) -> c.setSidetoneState(new LorvevelSidetoneInfo(true, (short) 5), l));
        LorvevelSidetoneInfo sidetone = (LorvevelSidetoneInfo) sdk("read", LorvevelDeviceControl::getSidetoneState);
        // The level is compared as a short, because the boxed value must be a Short for the list
        // comparison to match.
        assertEquals(Arrays.asList(true, (short) 5), Arrays.asList(sidetone.getState(), sidetone.getLevel()));
        sdk("changed", (c, l) -> c.setShareMode((byte) 1, l));
        assertEquals(1, ((LorvevelShareModeInfo) sdk("read", LorvevelDeviceControl::getShareModeState)).getState());
    }

    @Test
    public void leAudioBroadcastScanFindsTheSource() throws Exception {
        Headphones headphones = connect();
        Answers pushes = new Answers();
        // The global listener is registered before the scan so that the scan's result push is
        // caught.
        LorvevelSdkManager.INSTANCE.getDeviceControl().registerGlobalListener(pushes);
        sdk("changed", LorvevelDeviceControl::resetRenmeZoBis);
        // The scan's own answer content is 1; the source it finds comes later, as a push.
        assertEquals(1, sdk("changed", (c, l) -> c.scanRenmeZoBroadcastSource(1, l)));
        Object found = null;
        // Entries are skipped until one whose content is a byte array. If none comes, next gives
        // "no answer", and the cast to List fails the test.
        while (!(found instanceof byte[])) { // the global listener hears the flows' results too
            found = ((List<?>) pushes.next()).get(2);
        }
        // Only the last 8 bytes of the pushed data must equal the headphones' broadcastSource.
        assertArrayEquals(headphones.broadcastSource, Arrays.copyOfRange((byte[]) found, ((byte[]) found).length - 8, ((byte[]) found).length));
        LorvevelRenmeZoBroadcastSource source = new LorvevelRenmeZoBroadcastSource(new byte[] {0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, 0, 1);
        sdk("changed", (c, l) -> c.selectRenmeZoBroadcastSource(source, l));
        // After select, the headset's bisSource holds the found source, and the state reads 2;
        // play then makes it 3 and stop makes it 0.
        assertArrayEquals(headphones.broadcastSource, headphones.bisSource);
        assertEquals(2, sdk("read", LorvevelDeviceControl::getRenmeZoBisState));
        sdk("changed", (c, l) -> c.setRenmeZoBroadcastCode(new byte[] {9, 9}, l));
        assertArrayEquals(new byte[] {9, 9}, headphones.broadcastCode);
        sdk("changed", (c, l) -> c.playRenmeZoBisSubGroup(new LorvevelRenmeZoSubGroup(0), l));
        assertEquals(3, sdk("read", LorvevelDeviceControl::getRenmeZoBisState));
        sdk("changed", LorvevelDeviceControl::stopRenmeZoBis);
        assertEquals(0, sdk("read", LorvevelDeviceControl::getRenmeZoBisState));
        // no source to play: the headset's failure status ends the flow, and the next one runs
        Answers failed = new Answers();
        // Called directly rather than through sdk, because sdk would fail on the STATUS_FAIL
        // answer expected here.
        LorvevelSdkManager.INSTANCE.getDeviceControl().playRenmeZoBisSubGroup(new LorvevelRenmeZoSubGroup(0), failed);
        assertEquals(Arrays.asList("changed", LorvevelStatusCode.STATUS_FAIL, "FAIL: RENMEZO_PLAY_BIS"), failed.next());
        // A successful read right after the failure shows the failed flow was ended and did not
        // block the next one.
        assertEquals(0, sdk("read", LorvevelDeviceControl::getRenmeZoBisState));
    }
}
