package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Firmware update on an AB1562 headset from Dart: startFota, progress, applyNewFirmware, stopDataTransfer. */
@RunWith(RobolectricTestRunner.class)
public class Fota1562JobsTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String FOTA = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents."
            + "onFOTAUpdateResponse [FotaResponse(fotaStatus=";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final List<Object> DONE = Collections.singletonList(null);

    private final DartConsole app = new DartConsole(System.out);

    /** Connects the stand-in as an AB1562 headset, with a partner earbud (a TWS pair) when partner is given. */
    private Headphones connect(String partner) throws Exception {
        app.call("@chip AB1562");
        app.call("@headphones " + ADDRESS + " Headphones");
        if (partner != null) {
            app.call("@partner " + partner);
        }
        assertEquals(DONE, app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
        assertEquals(DONE, app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]"));
        assertTrue(app.awaitEvent("event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.onDeviceConnected", 10000));
        app.events.clear();
        return Headphones.current;
    }

    /** A file of size bytes: an image in the stand-in's format ("VER:" version, then filler) when version is given. */
    private static String file(String version, int size) throws Exception {
        byte[] data = new byte[size];
        byte[] head = (version == null ? "release notes\n" : "VER:" + version + "\0").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, data, 0, head.length);
        for (int i = head.length; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    /** LorvevelFotaSettings [type TYPICAL, target 0 SINGLE | 1 DUAL, file, mode ACTIVE, threshold]. */
    private Object startFota(String path, int target) throws Exception {
        return app.call(API + "startFota [{\"$tag\":143,\"$value\":[{\"$tag\":136,\"$value\":0},{\"$tag\":135,\"$value\":" + target + "},\""
                + path + "\",{\"$tag\":134,\"$value\":0},20]}]");
    }

    /**
     * startFota runs to the end of the transfer (100 %, REBOOT: ready to commit); applyNewFirmware commits the image,
     * the headset restarts with it, and the update ends once the SDK sees it again.
     */
    @Test
    public void updateRunsToCompletedAndCommits() throws Exception {
        Headphones headset = connect(null);
        assertEquals(DONE, startFota(file("2.0.0", 20000), 0));
        assertTrue(app.awaitEvent(FOTA + "STARTED, percentage=100", 90000));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 30000));
        assertEquals("1.0.0", headset.version);
        assertEquals(DONE, app.call(API + "applyNewFirmware [20]"));
        assertTrue(app.awaitEvent(FOTA + "SUCCEED", 30000));
        // the connect, run beside the SDK's state query, may be reported just after SUCCEED
        assertTrue(app.awaitEvent("event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.onDeviceConnected", 10000));
        DeviceInfo info = (DeviceInfo) ((List<?>) ((List<?>) app.call(API + "getDeviceInfo")).get(0)).get(0);
        assertEquals("2.0.0", info.getFirmwareVersion());
    }

    /**
     * Both earbuds of a TWS pair take the image and the SDK commits both itself (then REBOOT): the app's
     * applyNewFirmware that follows sends no second commit, and the update ends SUCCEED on both.
     */
    @Test
    public void twsUpdateProgramsAndCommitsBothEarbuds() throws Exception {
        Headphones agent = connect("00:11:22:33:44:66"), partner = agent.partner;
        assertEquals(DONE, startFota(file("2.0.0", 20000), 1));
        assertTrue(app.awaitEvent(FOTA + "STARTED, percentage=100", 90000));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 30000));
        assertEquals(DONE, app.call(API + "applyNewFirmware [20]"));
        assertTrue(app.awaitEvent(FOTA + "SUCCEED", 30000));
        DartConsole.idle(2000);
        assertFalse(app.events.stream().anyMatch(e -> e.startsWith(FOTA + "FAILED")));
        assertEquals("2.0.0 2.0.0", agent.version + " " + partner.version);
    }

    /** stopDataTransfer during the transfer: the update is cancelled and nothing is committed. */
    @Test
    public void stopDataTransferCancels() throws Exception {
        Headphones headset = connect(null);
        assertEquals(DONE, startFota(file("2.0.0", 200000), 0));
        assertTrue(app.awaitEvent(FOTA + "STARTED, percentage=1", 90000));
        assertEquals(DONE, app.call(API + "stopDataTransfer"));
        assertTrue(app.awaitEvent(FOTA + "CANCELED", 30000));
        assertFalse(app.events.stream().anyMatch(e -> e.contains("fotaStatus=REBOOT")));
        assertEquals("1.0.0", headset.version);
    }

    /** A file that is not a firmware image: the headset refuses it at the integrity check, and the update fails. */
    @Test
    public void aFileThatIsNotAnImageFails() throws Exception {
        Headphones headset = connect(null);
        assertEquals(DONE, startFota(file(null, 20000), 0));
        assertTrue(app.awaitEvent(FOTA + "FAILED", 90000));
        assertFalse(app.events.stream().anyMatch(e -> e.contains("fotaStatus=REBOOT")));
        assertEquals("1.0.0", headset.version);
    }
}
