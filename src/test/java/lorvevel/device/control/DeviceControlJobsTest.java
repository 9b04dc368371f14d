/*
 * Tests run under Robolectric and drive the plugin through a DartConsole, which sends the same
 * channel calls the Dart side would make. Each test connects emulated headphones for one or both
 * chips and makes device-control requests with a listener. It waits for the first callback, then
 * checks that callback's kind, status and content along with the Headphones object's own fields.
 * The state is shared: the console, the static Headphones.current and LorvevelSdkManager.INSTANCE.
 * So every chip iteration must connect first and disconnect before the loop moves on to the next
 * chip.
 */
package lorvevel.device.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ancdata.EnvDetectionData;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelBatteryInfo;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelMyBudsInfo;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import console.DartConsole;
import headphones.Headphones;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device control's calls on AB155x and AB1562, from the start: MainActivity, the connector, the SDK, the headphones stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlJobsTest {
    /**
     * A call is this channel prefix plus the method name, a space and the JSON argument list, as
     * in connect and initPlugin below.
     */
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    /**
     * Recorded events carry this prefix; awaitEvent matches by prefix, so the tests give only the
     * leading part of an event.
     */
    private static final String EVENTS = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.";
    private static final String ADDRESS = "00:11:22:33:44:55";
    /**
     * Tests that loop over this array repeat every step on each chip in turn, AB155x first.
     */
    private static final Headphones.Chip[] CHIPS = {Headphones.Chip.AB155x, Headphones.Chip.AB1562};

    /**
     * One console shared by all helpers; its events list is cleared before an event is awaited, so
     * an event from an earlier step cannot satisfy the wait.
     */
    private final DartConsole app = new DartConsole(System.out);

    /** One result: "read"/"changed", its status, its message. */
    static final class Result {
        /**
         * Either "read" or "changed", depending on which listener callback produced it.
         */
        final String kind;
        final LorvevelStatusCode code;
        final LorvevelBaseMsg msg;

        Result(String kind, LorvevelStatusCode code, LorvevelBaseMsg msg) {
            this.kind = kind;
            this.code = code;
            this.msg = msg;
        }

        /**
         * A result without a message gives null content, so no caller has to test msg first.
         */
        Object content() {
            return msg == null ? null : msg.getMsgContent();
        }
    }

    /**
     * The plain connection has no partner earbud, as used by the tests that need only one device.
     */
    private LorvevelDeviceControl connect(Headphones.Chip chip) throws Exception {
        return connect(chip, false);
    }

    /** Connects headphones of that chip (with a partner earbud, whose ear is not sealed, when asked). */
    private LorvevelDeviceControl connect(Headphones.Chip chip, boolean withPartner) throws Exception {
        // Console directives pick the chip and then create headphones at ADDRESS, which become
        // Headphones.current.
        app.call("@chip " + chip);
        app.call("@headphones " + ADDRESS + " Headphones");
        // The partner is paired to the agent and its ear is marked unsealed, which statusReads
        // later sees as a 0 sealing value.
        if (withPartner) {
            Headphones agent = Headphones.current;
            agent.pairWith(new Headphones("00:11:22:33:44:56", "Headphones")).partner.sealed = false;
            // Creating the partner can move Headphones.current, so it is pointed back at the agent
            // that every later test step reads.
            Headphones.current = agent;
        }
        // initPlugin must answer with exactly one null reply; the events list is cleared
        // afterwards so the connection event below is the only match.
        assertEquals(Collections.singletonList(null), app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
        app.events.clear();
        // Connects over the SPP profile named by Headphones.SPP, then allows 10 s for the
        // connected event.
        app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]");
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected [DeviceInfo(deviceId=" + ADDRESS, 10000));
        // The control is fetched only after the connection, from the manager singleton that the
        // requests below go through.
        LorvevelDeviceControl control = LorvevelSdkManager.INSTANCE.getDeviceControl();
        // the requests the plugin makes once the headset is ready are answered first
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            DartConsole.idle(300);
            if (LorvevelSdkManager.INSTANCE.runningFlow == null) {
                break;
            }
        }
        return control;
    }

    /** Makes the call with a listener and gives its first result (null when none came in 5 s). */
    private static Result run(Consumer<LorvevelDeviceListener> call) {
        // Every callback is queued, but run hands back only the first one; any later callback for
        // the same call is dropped.
        LinkedBlockingQueue<Result> results = new LinkedBlockingQueue<>();
        call.accept(new LorvevelDeviceListener() {
            @Override
            public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                results.add(new Result("read", code, msg));
            }

            @Override
            public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                results.add(new Result("changed", code, msg));
            }
        });
        // Idles the console in 20 ms steps until a result is queued or 15 s have passed.
        for (long end = System.currentTimeMillis() + 15000; results.isEmpty() && System.currentTimeMillis() < end; ) {
            DartConsole.idle(20);
        }
        // poll gives null on timeout, which expect turns into a "no result" failure.
        return results.poll();
    }

    private void disconnect() throws Exception {
        // Waits up to 10 s for the disconnected event, so the next chip iteration starts from a
        // fresh connection.
        app.call(API + "disconnect [\"" + ADDRESS + "\"]");
        assertTrue(app.awaitEvent(EVENTS + "onDeviceDisconnected", 10000));
    }

    private static Result expect(String kind, LorvevelStatusCode code, Result r) {
        // Kind and code are compared as one string, so a failure shows both, for example "read
        // STATUS_SUCCESS" against "changed STATUS_CANCEL".
        assertTrue("no result", r != null);
        assertEquals(kind + " " + code, r.kind + " " + r.code);
        return r;
    }

    /**
     * ANC content is a list; only its first element, the settings, is checked.
     */
    private static LorvevelAncSettings anc(Result r) {
        return (LorvevelAncSettings) ((List<?>) r.content()).get(0);
    }

    /**
     * Formats each entry as gestureId=actionId separated by spaces, for example "1=7 2=2 3=3 4=4"
     * after gesture 1 is set to action 7.
     */
    private static String gestures(Result r) {
        StringBuilder b = new StringBuilder();
        for (Object o : (List<?>) r.content()) {
            LorvevelGestureSettings g = (LorvevelGestureSettings) o;
            b.append(g.getGestureId()).append('=').append(g.getActionId()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void ancSetIsReadBackOnBothChips() throws Exception {
        for (Headphones.Chip chip : CHIPS) {
            LorvevelDeviceControl control = connect(chip);
            Headphones hp = Headphones.current;
            String setKind = "changed";
            LorvevelAncSettings settings = new LorvevelAncSettings();
            // ANC2 at gain 0.5, saved to NV
            settings.setFilter(LorvevelAncSettings.UI_ANC_FILTER.ANC2.ordinal());
            settings.setGain(0.5);
            // The NV record is preloaded with 0x80 in its first byte. After a save, AB155x is
            // expected to hold 0x81, with bit 0 set and the preloaded bit kept, while AB1562
            // leaves the byte at 0x80.
            hp.nv.put(0xE18C, new byte[] {(byte) 0x80, 0, 0, 0, 0, 0}); // the ANC record's other flags (AB155x)
            expect(setKind, LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setAncSetting(settings, true, l)));
            // The device stores the filter as ANC2's number 2 and the gain scaled by 100: 0.5
            // gives 50.
            assertEquals(List.of(true, 2, 50), List.of(hp.ancOn, hp.ancFilter, hp.ancGain));
            assertEquals(chip == Headphones.Chip.AB155x ? 0x81 : 0x80, hp.nv(0xE18C)[0] & 0xFF);
            LorvevelAncSettings read = anc(expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getAncSetting(l))));
            // The read scales the stored 50 back to 0.5.
            assertEquals(List.of(2, 0.5), List.of(read.getFilter(), read.getAncGain()));
            // pass-through 1 at 0.3, not saved
            settings.setFilter(LorvevelAncSettings.UI_ANC_FILTER.PassThrough1.ordinal());
            settings.setGain(0.3);
            // Saving is turned off here, so only the live pass-through gain changes: 0.3 gives 30.
            expect(setKind, LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setAncSetting(settings, false, l)));
            assertEquals(30, hp.passThruGain);
            read = anc(expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getAncSetting(l))));
            // PassThrough1 reads back as filter 5, and its gain comes from getPassthruGain rather
            // than getAncGain.
            assertEquals(List.of(5, 0.3), List.of(read.getFilter(), read.getPassthruGain()));
            disconnect();
        }
    }

    @Test
    public void gestureSetIsReadBackAndResetRestoresTheDefaults() throws Exception {
        for (Headphones.Chip chip : CHIPS) {
            LorvevelDeviceControl control = connect(chip);
            // The defaults map each gesture to the action with the same number; 255 is passed
            // unchanged to both the get and the reset call.
            assertEquals("1=1 2=2 3=3 4=4", gestures(expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getGestureStatus(255, l)))));
            // Only the status of the set is checked; its callback kind is not.
            assertEquals(LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setGestureStatus(List.of(new LorvevelGestureSettings(1, 7)), l)).code);
            assertEquals("1=7 2=2 3=3 4=4", gestures(expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getGestureStatus(255, l)))));
            assertEquals(LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.resetGestureStatus(255, l)).code);
            assertEquals("1=1 2=2 3=3 4=4", gestures(expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getGestureStatus(255, l)))));
            disconnect();
        }
    }

    @Test
    public void modesAreSetAndRead() throws Exception {
        for (Headphones.Chip chip : CHIPS) {
            LorvevelDeviceControl control = connect(chip);
            String setKind = "changed";
            // smart switch: 1 off, 2 on
            expect(setKind, LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setSmartSwitchStatus(1, l)));
            // Value 1 turns the switch off, and the read returns that same 1.
            assertEquals(false, Headphones.current.smartSwitch);
            assertEquals(1, expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getSmartSwitchStatus(l))).content());
            disconnect();
        }
        // share and pairing mode are the AB1562's
        LorvevelDeviceControl control = connect(Headphones.Chip.AB1562);
        // Share mode is checked only through the read-back state, not on the headphones.
        expect("changed", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setShareMode((byte) 1, l)));
        assertEquals(1, ((LorvevelShareModeInfo) expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getShareModeState(l))).content()).getState());
        expect("changed", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setPairingModeState(1, l)));
        assertEquals(1, Headphones.current.pairingMode);
        assertEquals(1, ((LorvevelShareModeInfo) expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getPairingModeState(l))).content()).getState());
        // the same pairing mode again: the code's own cancel
        expect("changed", LorvevelStatusCode.STATUS_CANCEL, run(l -> control.setPairingModeState(1, l)));
    }

    @Test
    public void statusReads() throws Exception {
        for (Headphones.Chip chip : CHIPS) {
            // The partner is needed here: the TWS link reads true and the sealing read sees the
            // partner's unsealed ear.
            LorvevelDeviceControl control = connect(chip, true);
            Headphones hp = Headphones.current;
            assertEquals(true, expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getTwsConnectStatus(l))).content());
            LorvevelSealingInfo sealing = (LorvevelSealingInfo) expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getSealingStatus(l))).content();
            // The sealing values come back as bytes: 1 for the sealed agent side and 0 for the
            // unsealed partner.
            assertEquals(List.of((byte) 1, (byte) 0), List.of(sealing.getLeftSealing(), sealing.getRightSealing()));
            if (chip == Headphones.Chip.AB155x) {
                expect("changed", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setFindMyBuds(0, 1, l)));
                LorvevelMyBudsInfo buds = (LorvevelMyBudsInfo) expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getFindMyBuds(l))).content();
                assertEquals(List.of(0, 1), List.of(buds.getTargetDeviceChannel(), buds.getBehavior()));
                expect("changed", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setMultiAIStatus(1, l)));
                // On AB155x the multi-AI read compares against the int 1.
                assertEquals(1, expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getMultiAIStatus(l))).content());
            } else {
                expect("changed", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setTouchStatus(0, l)));
                // Touch 0 switches the headphones' touch flag off.
                assertEquals(false, hp.touch);
                assertEquals(0, expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getTouchStatus(l))).content());
                // A history entry is six device bytes followed by a flag byte, 1 here.
                hp.linkHistory.add(new byte[] {0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 1});
                // The read returns the entry preceded by one extra byte, 1 in this case.
                assertArrayEquals(new byte[] {1, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60, 1},
                        (byte[]) expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getLinkHistory(l))).content());
                // unlinking that device: the history shows it unlinked
                assertEquals(true, expect("changed", LorvevelStatusCode.STATUS_SUCCESS,
                        run(l -> control.setDeviceLink(new byte[] {0x10, 0x20, 0x30, 0x40, 0x50, 0x60}, 0, l))).content());
                // Unlinking with 0 sets the flag byte at index 6 of the newest entry to 0.
                assertEquals(0, hp.linkHistory.get(hp.linkHistory.size() - 1)[6]);
            }
            disconnect();
        }
    }

    @Test
    public void findMyBudsAndMultiAiAreSetAndReadOnAb1562() throws Exception {
        LorvevelDeviceControl control = connect(Headphones.Chip.AB1562, true);
        Headphones hp = Headphones.current;
        // Both pairs must read back exactly as they were set.
        for (int[] set : new int[][] {{1, 2}, {2, 3}}) {
            expect("changed", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setFindMyBuds(set[0], set[1], l)));
            LorvevelMyBudsInfo buds = (LorvevelMyBudsInfo) expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getFindMyBuds(l))).content();
            assertEquals(List.of(set[0], set[1]), List.of(buds.getTargetDeviceChannel(), buds.getBehavior()));
        }
        // channel 2, behaviour 3 as the device has it: target 1, behaviour 1, channel 0
        assertArrayEquals(new byte[] {1, 1, 0}, hp.findMe);
        expect("changed", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setMultiAIStatus(2, l)));
        // Multi-AI value 2 is written to the same NV key on both the agent and its partner.
        assertEquals(List.of(2, 2), List.of((int) hp.nv(Headphones.NV_VA_INDEX)[0], (int) hp.partner.nv(Headphones.NV_VA_INDEX)[0]));
        // On AB1562 the read returns a Byte, unlike the int compared on AB155x.
        assertEquals((byte) 2, expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getMultiAIStatus(l))).content());
    }

    @Test
    public void theHeadphonesBatteryNotificationReachesTheGlobalListeners() throws Exception {
        for (Headphones.Chip chip : CHIPS) {
            LorvevelDeviceControl control = connect(chip);
            LinkedBlockingQueue<Result> pushes = new LinkedBlockingQueue<>();
            // A global listener receives pushes that no request asked for; onRead is left empty
            // because only onChanged is expected.
            control.registerGlobalListener(new LorvevelDeviceListener() {
                @Override
                public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                }

                @Override
                public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                    pushes.add(new Result("changed", code, msg));
                }
            });
            // Clearing the events lets the onDataReceived wait below match only this notification.
            app.events.clear();
            app.call("@battery 42");
            // Allows 10 s for the push, idling in 20 ms steps.
            for (long end = System.currentTimeMillis() + 10000; pushes.isEmpty() && System.currentTimeMillis() < end; ) {
                DartConsole.idle(20);
            }
            Result push = pushes.poll();
            // The message must be flagged as a push, not as the answer to a request.
            assertTrue("no push", push != null && push.msg.isPush());
            if (chip == Headphones.Chip.AB155x) {
                // the agent's level as a battery status
                assertEquals(LorvevelMessageID.BATTERY_STATUS, push.msg.getMsgID());
                // The level sent with "@battery 42" arrives as the master level.
                assertEquals(42, ((LorvevelBatteryInfo) push.content()).getMasterLevel());
            } else {
                // a module the AB1562 does not handle: the whole notification, which Dart gets as data
                assertEquals(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE, push.msg.getMsgID());
                byte[] packet = (byte[]) push.content();
                // In the raw packet, bytes 6 to 9 hold 2, 0, 0 and the level 42.
                assertArrayEquals(new byte[] {2, 0, 0, 42}, Arrays.copyOfRange(packet, 6, 10));
                assertTrue(app.awaitEvent(EVENTS + "onDataReceived [<055d060001090200002a>", 10000));
            }
            disconnect();
        }
    }

    @Test
    public void environmentDetectionOnAb1562() throws Exception {
        LorvevelDeviceControl control = connect(Headphones.Chip.AB1562);
        Headphones hp = Headphones.current;
        // Detection starts off, so the read gives 0; setting it to 1 turns on the headphones'
        // envDetection flag.
        assertEquals(0, expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getEnvironmentDetectionStatus(l))).content());
        expect("changed", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.setEnvironmentDetectionStatus(1, l)));
        assertTrue(hp.envDetection);
        assertEquals(1, expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getEnvironmentDetectionStatus(l))).content());
        // The ANC gain is set directly on the headphones; the info read divides it by 100, so 150
        // becomes 1.5.
        hp.ancGain = 150;
        EnvDetectionData info = (EnvDetectionData) expect("read", LorvevelStatusCode.STATUS_SUCCESS, run(l -> control.getEnvironmentDetectionInfo(l))).content();
        assertEquals(1.5, info.firstValue, 0);
        // The second value is the pass-through gain scaled the same way.
        assertEquals(hp.passThruGain / 100.0, info.secondValue, 0);
    }
}
