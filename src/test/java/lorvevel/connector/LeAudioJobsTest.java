package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import console.DartConsole;
import headphones.Headphones;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A headset on LE Audio from Dart: the connect over GATT, and the firmware update of an LE Audio pair (its failure: LeAudioPartnerAbsentTest). */
@RunWith(RobolectricTestRunner.class)
public class LeAudioJobsTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String EVENTS = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String PARTNER = "00:11:22:33:44:66";
    private static final List<Object> DONE = Collections.singletonList(null);

    private final DartConsole app = new DartConsole(System.out);

    private void connect() throws Exception {
        connect(app);
    }

    static void connect(DartConsole app) throws Exception {
        assertEquals(DONE, app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
        assertEquals(DONE, app.call(API + "connect [\"" + ADDRESS + "\", null]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected [DeviceInfo(deviceId=" + ADDRESS + ", name=Buds", 10000));
    }

    /** With the headset only on LE Audio (nothing serves RFCOMM), the settings call is answered over GATT. */
    @Test
    public void leAudioConnectAnswersOverGattAndDisconnects() throws Exception {
        app.call("@leAudio " + ADDRESS + " Buds");
        connect();
        assertEquals("[BatteryStatus(left=80, right=-1, box=-1)]", DartConsole.format(app.call(API + "getBatteryStatus")));
        assertEquals(DONE, app.call(API + "disconnect [\"" + ADDRESS + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceDisconnected [" + ADDRESS + "]", 10000));
    }

    static String image(String version) throws Exception {
        byte[] image = new byte[20000];
        byte[] head = ("VER:" + version + "\0").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, image, 0, head.length);
        for (int i = head.length; i < image.length; i++) {
            image[i] = (byte) i;
        }
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), image);
        return file.getPath();
    }

    /** The stand-in as an LE Audio pair (AB158x earbuds, each on its own link), connected, and startFota on both. */
    static Headphones startPairUpdate(DartConsole app, boolean partnerOff) throws Exception {
        app.call("@chip AB158x");
        app.call("@leAudio " + ADDRESS + " Buds");
        app.call("@partner " + PARTNER);
        Headphones agent = Headphones.current;
        connect(app);
        agent.partner.staysOff = partnerOff;
        String path = image("2.0.0");
        app.events.clear();
        assertEquals(DONE, app.call(API + "startFota [{\"$tag\":143,\"$value\":[{\"$tag\":136,\"$value\":0},{\"$tag\":135,\"$value\":1},\""
                + path + "\",{\"$tag\":134,\"$value\":0},20]}]"));
        return agent;
    }

    /**
     * Agent, then partner on its own link, then the commit through the agent: both earbuds restart
     * and the agent's link comes back; once the pair is back (the agent's role and its partner
     * read again) the state machine reaches FinalState, and the update succeeds with both earbuds
     * on the new version.
     */
    @Test
    public void leAudioPairUpdateCommitsBothEarbuds() throws Exception {
        Headphones agent = startPairUpdate(app, false);
        assertTrue(app.awaitEvent(EVENTS + "onFOTAUpdateResponse [FotaResponse(fotaStatus=STARTED, percentage=100", 90000));
        assertTrue(app.awaitEvent(EVENTS + "onFOTAUpdateResponse [FotaResponse(fotaStatus=SUCCEED", 90000));
        assertEquals("2.0.0 2.0.0", agent.version + " " + agent.partner.version);
        assertTrue(app.events.stream().anyMatch(e -> e.startsWith(EVENTS + "onDeviceConnected")));
        assertTrue(ShadowLog.getLogsForTag("LorvevelLeaFotaStateMachine").stream().anyMatch(l -> l.msg.equals("enter FinalState")));
    }
}
