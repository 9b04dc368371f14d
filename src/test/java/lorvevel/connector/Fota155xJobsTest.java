/*
 * Runs firmware updates through DartConsole on a headset set up as an AB155x chip. Each test
 * connects first, which also clears the event list and returns Headphones.current so versions can
 * be read afterwards; image writes a temporary file whose path startFota passes on. startFota
 * replies DONE at once, and everything after that arrives as onFOTAUpdateResponse events: STARTED
 * with a rising percentage, REBOOT once the transfer is done, then SUCCEED after applyNewFirmware,
 * CANCELED after stopDataTransfer, or FAILED.
 */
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

/** Firmware update on an AB155x headset from Dart: startFota, stopDataTransfer, applyNewFirmware. */
@RunWith(RobolectricTestRunner.class)
public class Fota155xJobsTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String EVENTS = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.";
    /**
     * Each awaited text is this followed by a status and, for most, the start of the percentage
     * field.
     */
    private static final String FOTA = EVENTS + "onFOTAUpdateResponse [FotaResponse(fotaStatus=";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final List<Object> DONE = Collections.singletonList(null);

    private final DartConsole app = new DartConsole(System.out);

    private Headphones connect() throws Exception {
        return connect(null);
    }

    /** With a partner, the headset is a TWS pair of earbuds. */
    private Headphones connect(String partner) throws Exception {
        // The chip is chosen before the device is registered, and @partner then adds a second
        // earbud to that device.
        app.call("@chip AB155x");
        app.call("@headphones " + ADDRESS + " Headphones");
        if (partner != null) {
            app.call("@partner " + partner);
        }
        assertEquals(DONE, app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
        assertEquals(DONE, app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected [", 10000));
        // Cleared so the waits below see only this update's events.
        app.events.clear();
        return Headphones.current;
    }

    /** An image in the stand-in's format: its version after "VER:", then a body of some pages. */
    private static String image(String version) throws Exception {
        File file = File.createTempFile("firmware", ".bin");
        byte[] body = new byte[20000];
        for (int i = 0; i < body.length; i++) {
            // The filler is i * 7 cut to a byte: for example, i = 40 gives 280, which is stored as
            // 24; the head then overwrites the first bytes.
            body[i] = (byte) (i * 7);
        }
        // US_ASCII gives one byte per character, so VER:2.0.0 and the NUL that ends it fill the
        // first 10 of the 20000 bytes.
        byte[] head = ("VER:" + version + "\0").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, body, 0, head.length);
        Files.write(file.toPath(), body);
        return file.getPath();
    }

    /** LorvevelFotaSettings [type TYPICAL, target SINGLE|DUAL, file, mode ACTIVE, threshold]. */
    private Object startFota(String file, int target) throws Exception {
        // Only the target is spliced in (0 for one headset, 1 for the TWS pair below), and the
        // file path is placed between quotes without escaping.
        return app.call(API + "startFota [{\"$tag\":143,\"$value\":[{\"$tag\":136,\"$value\":0},{\"$tag\":135,\"$value\":" + target
                + "},\"" + file + "\",{\"$tag\":134,\"$value\":0},30]}]");
    }


    @Test
    public void startFotaRunsTo100() throws Exception {
        connect();
        assertEquals(DONE, startFota(image("2.0.0"), 0));
        assertTrue(app.awaitEvent(FOTA + "STARTED, percentage=100", 30000));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 10000));
    }

    @Test
    public void applyNewFirmwareCommitsTheImage() throws Exception {
        connect();
        startFota(image("2.0.0"), 0);
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 30000));
        // applyNewFirmware is called only after REBOOT, once the image has been fully transferred.
        assertEquals(DONE, app.call(API + "applyNewFirmware [30]"));
        // The headset restarts with the commit; once the SDK sees it again the update ends, and once the connect
        // (which runs beside the SDK's state query) is reported Dart reads the new version.
        assertTrue(app.awaitEvent(FOTA + "SUCCEED", 30000));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected [", 10000));
        // getDeviceInfo replies with a list inside a list; the first entry of the inner one is the
        // device.
        DeviceInfo info = (DeviceInfo) ((List<?>) ((List<?>) app.call(API + "getDeviceInfo")).get(0)).get(0);
        assertEquals("2.0.0", info.getFirmwareVersion());
    }

    @Test
    public void twsUpdateProgramsAndCommitsBothEarbuds() throws Exception {
        // partner is the earbud that @partner added in connect.
        Headphones agent = connect("00:11:22:33:44:66"), partner = agent.partner;
        assertEquals(DONE, startFota(image("2.0.0"), 1));
        assertTrue(app.awaitEvent(FOTA + "STARTED, percentage=100", 60000));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 10000));
        assertEquals(DONE, app.call(API + "applyNewFirmware [30]"));
        assertTrue(app.awaitEvent(FOTA + "SUCCEED", 30000));
        // Both earbuds end on the new version, read directly from their Headphones objects.
        assertEquals("2.0.0 2.0.0", agent.version + " " + partner.version);
    }

    @Test
    public void stopDataTransferCancels() throws Exception {
        connect();
        startFota(image("2.0.0"), 0);
        // The stop is sent once 20 percent has been reported.
        assertTrue(app.awaitEvent(FOTA + "STARTED, percentage=20", 30000));
        assertEquals(DONE, app.call(API + "stopDataTransfer"));
        assertTrue(app.awaitEvent(FOTA + "CANCELED", 10000));
        // events was cleared in connect, so this covers the whole update: it never reached 100.
        assertFalse(app.events.stream().anyMatch(e -> e.startsWith(FOTA + "STARTED, percentage=100")));
    }

    @Test
    public void startFotaWithAMissingFileFails() throws Exception {
        connect();
        // A missing file still gets DONE; the failure only comes as an event with no percentage.
        assertEquals(DONE, startFota("/nonexistent/firmware.bin", 0));
        assertTrue(app.awaitEvent(FOTA + "FAILED, percentage=null, errorMessage=STATUS_FAILED", 10000));
    }

}
