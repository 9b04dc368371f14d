/*
 * Runs the AB158x device control's jobs against the Headphones model set to that chip. Each test
 * connects through the Dart API, waits for the plugin's own flows after connecting to end, and
 * then drives the SDK's device control directly. start passes a listener that turns each callback
 * into a "read"/"changed" string of status and formatted content in a queue. await takes the first
 * entry while idling the app, and run joins the two. read wraps the listener to keep the raw
 * content for typed checks. Tests compare these strings or contents, or the Headphones fields the
 * calls wrote.
 */
package lorvevel.device.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import console.DartConsole;
import headphones.Headphones;
import com.lorvevel.sdk.api.message.LorvevelConversationDenoisingSetting;
import com.lorvevel.sdk.api.message.LorvevelGestureSettings;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoBroadcastSource;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AB158x control's jobs from the start: MainActivity, the connector plugin, the SDK manager's device control, the headphones stand-in as AB158x. */
@RunWith(RobolectricTestRunner.class)
public class Ab158xJobsTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final DartConsole app = new DartConsole(System.out);

    /** Connects the stand-in as an AB158x headset and gives the SDK's device control for it. */
    private LorvevelDeviceControl connect() throws Exception {
        app.call("@headphones " + ADDRESS + " Headphones");
        return connectTheHeadphones();
    }

    /**
     * Kept apart from connect so a test can add a partner after the headphones are created and
     * before connecting.
     */
    private LorvevelDeviceControl connectTheHeadphones() throws Exception {
        app.call("@chip AB158x");
        assertEquals(Collections.singletonList(null), app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
        app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]");
        assertTrue(app.awaitEvent("event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.onDeviceConnected", 10000));
        // the plugin's own flows after connecting (the TWS status) end first
        for (int i = 0; i < 100 && LorvevelSdkManager.INSTANCE.runningFlow != null; i++) {
            DartConsole.idle(50);
        }
        LorvevelDeviceControl control = LorvevelSdkManager.INSTANCE.getDeviceControl();
        // Checks that the manager chose DeviceControlImpl for this chip, so the calls below reach
        // that control.
        assertTrue(control instanceof DeviceControlImpl);
        return control;
    }

    /** Runs a read flow and gives its content. */
    private static Object read(Consumer<LorvevelDeviceListener> flow) throws InterruptedException {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; onRead writes the raw content into it.
        Object[] content = new Object[1];
        // The wrapper stores the content and then forwards each callback to run's listener, so the
        // status check below uses the same string run builds.
        String result = run(l -> flow.accept(new LorvevelDeviceListener() {
            @Override public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                content[0] = msg.getMsgContent();
                l.onRead(code, msg);
            }
            @Override public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                l.onChanged(code, msg);
            }
        }));
        // The result string is the failure message, so a "changed" answer, a bad status or "no
        // result" shows what came instead.
        assertTrue(result, result.startsWith("read STATUS_SUCCESS"));
        return content[0];
    }

    /** Runs one flow and gives its result: "read"/"changed", status, content. */
    private static String run(Consumer<LorvevelDeviceListener> flow) throws InterruptedException {
        return await(start(flow));
    }

    /** Starts one flow; its results come to the queue. */
    private static LinkedBlockingQueue<String> start(Consumer<LorvevelDeviceListener> flow) {
        LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();
        flow.accept(new LorvevelDeviceListener() {
            @Override public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                // DartConsole.format renders the content, for example a byte array as <090807> and
                // a Boolean as true, which is the form the tests compare against.
                results.add("read " + code + " " + DartConsole.format(msg.getMsgContent()));
            }
            @Override public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
                results.add("changed " + code + " " + DartConsole.format(msg.getMsgContent()));
            }
        });
        return results;
    }

    /** The flow's first result, or "no result" after 5 s. */
    private static String await(LinkedBlockingQueue<String> results) throws InterruptedException {
        // Idles 50 ms before each poll, up to 100 times; only the first result is taken, and any
        // later ones stay in the queue.
        for (int i = 0; i < 100; i++) {
            DartConsole.idle(50);
            String r = results.poll();
            if (r != null) {
                return r;
            }
        }
        return "no result";
    }

    @Test
    public void conversationDenoising() throws Exception {
        LorvevelDeviceControl control = connect();
        assertEquals("changed STATUS_SUCCESS true", run(control::setConversationDenoisingSwitchOn));
        assertEquals("changed STATUS_SUCCESS 7", run(l -> control.setConversationDenoisingPtGainLevel(7, l)));
        assertEquals("changed STATUS_SUCCESS 2", run(l -> control.setConversationDenoisingEqMode(2, l)));
        LorvevelConversationDenoisingSetting setting = (LorvevelConversationDenoisingSetting) read(control::getConversationDenoisingSetting);
        // The eq mode and gain level are cast to int so they compare with the Integers 2 and 7;
        // the read shows that all three earlier writes were kept.
        assertEquals(Arrays.asList(true, 2, 7), Arrays.asList(setting.getSwitchOn(), (int) setting.getEqMode(), (int) setting.getPtGainLevel()));
    }

    @Test
    public void inEarDetection() throws Exception {
        LorvevelDeviceControl control = connect();
        for (int onOff : new int[] {1, 0}) {
            assertEquals("changed STATUS_SUCCESS " + onOff, run(l -> control.setAncPtInEarDetection(onOff, l)));
            // After each write, the headphones' own field matches, true for 1 and false for 0.
            assertEquals(onOff == 1, Headphones.current.inEarDetection);
        }
    }

    @Test
    public void dynamicLeftRightStatusAndGestures() throws Exception {
        LorvevelDeviceControl control = connect();
        assertEquals("changed STATUS_SUCCESS 1", run(l -> control.setDynamicLRStatus(1, l)));
        assertTrue(Headphones.current.dynamicLr);
        // the headset holds no gestures of its own yet: the default set
        assertEquals("[<1,209>]", gestures(read(l -> control.getDynamicLRGestureStatus(1, l))));
        // writing gestures goes to both earbuds: without a partner the flow is cancelled
        assertEquals("changed STATUS_CANCEL CANCEL: SetDynamicLRGestureStatus to partner; but partner does not exist.",
                run(l -> control.setDynamicLRGestureStatus(Arrays.asList(new LorvevelGestureSettings(1, 9)), l)));
    }

    @Test
    public void dynamicLeftRightGesturesAreWrittenToBothEarbuds() throws Exception {
        app.call("@headphones " + ADDRESS + " Headphones");
        app.call("@partner 00:11:22:33:44:66");
        LorvevelDeviceControl control = connectTheHeadphones();
        // With a partner present, the write of two gesture settings must succeed; only the start
        // of the result is checked.
        String result = run(l -> control.setDynamicLRGestureStatus(Arrays.asList(new LorvevelGestureSettings(1, 1), new LorvevelGestureSettings(2, 2)), l));
        assertTrue(result, result.startsWith("changed STATUS_SUCCESS"));
        // both keys (-3345, -3370) on both earbuds, the partner's through the agent's relay
        Headphones agent = Headphones.current;
        for (int key : new int[] {0xF2EF, 0xF2D6}) {
            // Each key must hold data on the agent, and the same bytes on the partner.
            assertTrue(agent.nv(key) != null && agent.nv(key).length > 0);
            assertArrayEquals(agent.nv(key), agent.partner.nv(key));
        }
        // read back: the two set, every other slot of each key at its default (209)
        assertEquals("[<1,1>, <3,209>, <5,209>, <7,209>, <9,209>, <2,2>, <4,209>, <6,209>, <8,209>, <10,209>]",
                gestures(read(l -> control.getDynamicLRGestureStatus(255, l))));
    }

    @Test
    public void leAudioBroadcast() throws Exception {
        LorvevelDeviceControl control = connect();
        // Reset, scan, select, code, play and stop run in the headset's order; the state reads 1
        // after the scan, 3 after play and 0 after stop.
        assertEquals("changed STATUS_SUCCESS true", run(control::resetRenmeZoBis));
        assertEquals("changed STATUS_SUCCESS 1", run(l -> control.scanRenmeZoBroadcastSource(1, l)));
        assertEquals(1, read(control::getRenmeZoBisState));
        assertTrue(run(l -> control.selectRenmeZoBroadcastSource(new LorvevelRenmeZoBroadcastSource(new byte[] {1, 2, 3, 4, 5, 6}, 0, 1), l)).startsWith("changed STATUS_SUCCESS"));
        // The code bytes 9, 8, 7 are given back as the answer content and formatted as <090807>.
        assertEquals("changed STATUS_SUCCESS <090807>", run(l -> control.setRenmeZoBroadcastCode(new byte[] {9, 8, 7}, l)));
        assertEquals("changed STATUS_SUCCESS 1", run(l -> control.playRenmeZoBisSubGroup(1, l)));
        assertEquals(3, read(control::getRenmeZoBisState));
        assertEquals("changed STATUS_SUCCESS true", run(control::stopRenmeZoBis));
        assertEquals(0, read(control::getRenmeZoBisState));
    }

    @Test
    public void groupChat() throws Exception {
        LorvevelDeviceControl control = connect();
        assertEquals(true, read(control::checkGroupChatCapability));
        assertEquals("changed STATUS_SUCCESS 1", run(l -> control.setGroupChatSwitchStatus(1, l)));
        assertEquals(1, read(control::getGroupChatSwitchStatus));
        byte[] ida = {1, 2, 3, 4, 5, 6};
        // The group is added with the six ida bytes, zero-filled key fields, 77 and the name
        // "Team"; these are read back further down.
        assertEquals("changed STATUS_SUCCESS true", run(l -> control.addGroupChatInfo(1, 0,
                new LorvevelGroupChatContextInfo(1, ida, new byte[8], new byte[16], new byte[16], new byte[16], 77, "Team".getBytes()), l)));
        // The list is read only to check that the flow succeeds; its content is not compared.
        read(control::getGroupChatListInfo);
        assertEquals("changed STATUS_SUCCESS 0", run(l -> control.setGroupChatInfoActiveSwitchStatus(0, 0, l)));
        LorvevelGroupChatContextInfo info = (LorvevelGroupChatContextInfo) read(l -> control.getGroupChatContextInfo(0, l));
        // The group's name and 77 are read back from the context info at index 0, joined with a
        // space.
        assertEquals("Team " + 77, new String(info.getGroupName()) + " " + info.getAaPrime());
        assertEquals("changed STATUS_SUCCESS 0", run(l -> control.deleteGroupChatInfo(0, l)));
        // After the delete, the headphones hold no groups at all.
        assertTrue(Headphones.current.groups.isEmpty());
        // a group the headset does not hold: its failure status ends the flow, and the next one runs
        assertEquals("changed STATUS_FAIL FAIL: GROUP_CHAT_DELETE_GROUP", run(l -> control.deleteGroupChatInfo(0, l)));
        // The switch is still 1 after the failed delete, and the read succeeding shows the next
        // flow ran.
        assertEquals(1, read(control::getGroupChatSwitchStatus));
    }

    @Test
    public void ancWindDetectionAndEarCompensation() throws Exception {
        LorvevelDeviceControl control = connect();
        assertEquals("changed STATUS_SUCCESS 1", run(l -> control.setWindDetectionStatus(1, l)));
        assertEquals(1, read(control::getWindDetectionStatus));
        // Nothing is written first; the read must give whatever value the headphones already hold.
        assertEquals(Headphones.current.earCompensation, read(control::getEarCanalCompensationStatus));
    }

    @Test
    public void deviceSettingsFromDart() throws Exception {
        connect();
        for (boolean enabled : new boolean[] {true, false}) {
            // Through the Dart API the set reply is a list holding one null, and the get reply is
            // the value just set.
            assertEquals(Collections.singletonList(null), app.call(API + "setAutoPlayPauseStatus [" + enabled + "]"));
            assertEquals(List.of(enabled), app.call(API + "getAutoPlayPauseStatus"));
        }
        assertEquals("[BatteryStatus(left=" + Headphones.current.battery + ", right=-1, box=-1)]", app.call(API + "getBatteryStatus").toString());
    }

    @Test
    public void aFlowTheControlDoesNotKnowIsDropped() throws Exception {
        LorvevelDeviceControl control = connect();
        // The request is put on the manager's queue directly, with a flow type this control does
        // not handle.
        LinkedBlockingQueue<String> dropped = start(l -> LorvevelSdkManager.INSTANCE.addFlow(new FlowRequest(FlowType.GET_ANC_SETTINGS, LorvevelMessageID.ANC_STATUS, l)));
        // flows run one at a time: the next one is answered only once the dropped one has ended
        assertEquals(0, read(control::getRenmeZoBisState));
        // poll does not wait; by the time the later read has answered, the dropped flow must still
        // have produced no callback.
        assertEquals(null, dropped.poll());
    }

    private static String gestures(Object list) {
        StringBuilder s = new StringBuilder();
        // Each LorvevelGestureSettings becomes <gestureId,actionId>, joined with ", " inside
        // brackets; a non-list, or any other element type, throws ClassCastException.
        for (Object g : (List<?>) list) {
            s.append(s.length() == 0 ? "" : ", ").append('<').append(((LorvevelGestureSettings) g).getGestureId()).append(',').append(((LorvevelGestureSettings) g).getActionId()).append('>');
        }
        return "[" + s + "]";
    }
}
