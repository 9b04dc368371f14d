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

/** Firmware update on AB1562 headsets from Dart: startFota, progress, applyNewFirmware, stopDataTransfer (AB1568: Fota1568JobsTest). */
@RunWith(RobolectricTestRunner.class)
public class Fota1568And1562JobsTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String EVENTS = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final List<Object> DONE = Collections.singletonList(null);

    private final DartConsole app = new DartConsole(System.out);

    /** Connects the stand-in as the chip and writes a firmware image in its format ("VER:" version, then filler). */
    private String connect(String chip, String version, int size) throws Exception {
        return connect(chip, version, size, null);
    }

    /** With a partner, the earbuds are a TWS pair (the partner made and paired before the connect). */
    private String connect(String chip, String version, int size, String partner) throws Exception {
        app.call("@headphones " + ADDRESS + " Headphones");
        app.call("@chip " + chip);
        if (partner != null) {
            Headphones agent = Headphones.current;
            agent.pairWith(new Headphones(partner, "Headphones"));
            Headphones.current = agent;
        }
        assertEquals(DONE, app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
        assertEquals(DONE, app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected", 10000));
        byte[] image = new byte[size];
        byte[] head = ("VER:" + version + "\0").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, image, 0, head.length);
        for (int i = head.length; i < image.length; i++) {
            image[i] = (byte) i;
        }
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), image);
        app.events.clear();
        return file.getPath();
    }

    private Object startFota(String path) throws Exception {
        return startFota(path, 0);
    }

    /** target 0 single, 1 dual (TWS). */
    private Object startFota(String path, int target) throws Exception {
        return app.call(API + "startFota [{\"$tag\":143,\"$value\":[{\"$tag\":136,\"$value\":0},{\"$tag\":135,\"$value\":" + target + "},\""
                + path + "\",{\"$tag\":134,\"$value\":0},20]}]");
    }

    /** startFota runs to the end of the transfer (100 %, REBOOT: ready to commit); applyNewFirmware commits the image. */
    private void updateAndCommit(String chip) throws Exception {
        String path = connect(chip, "2.0.0", 20000);
        assertEquals(DONE, startFota(path));
        assertTrue(app.awaitEvent(EVENTS + "onFOTAUpdateResponse [FotaResponse(fotaStatus=STARTED, percentage=100", 90000));
        assertTrue(app.awaitEvent(EVENTS + "onFOTAUpdateResponse [FotaResponse(fotaStatus=REBOOT", 30000));
        assertEquals("1.0.0", Headphones.current.version);
        assertEquals(DONE, app.call(API + "applyNewFirmware [20]"));
        for (int i = 0; i < 50 && !"2.0.0".equals(Headphones.current.version); i++) {
            DartConsole.idle(200);
        }
        assertEquals("2.0.0", Headphones.current.version);
    }

    @Test
    public void ab1562UpdateRunsToCompletedAndCommits() throws Exception {
        updateAndCommit("AB1562");
    }

    /** stopDataTransfer during the transfer: the update is cancelled and nothing is committed. */
    private void stopCancels(String chip) throws Exception {
        assertEquals(DONE, startFota(connect(chip, "2.0.0", 200000)));
        assertTrue(app.awaitEvent(EVENTS + "onFOTAUpdateResponse [FotaResponse(fotaStatus=STARTED, percentage=1", 90000));
        assertEquals(DONE, app.call(API + "stopDataTransfer"));
        assertTrue(app.awaitEvent(EVENTS + "onFOTAUpdateResponse [FotaResponse(fotaStatus=CANCELED", 30000));
        assertFalse(app.events.stream().anyMatch(e -> e.contains("fotaStatus=REBOOT")));
        assertEquals("1.0.0", Headphones.current.version);
    }

    @Test
    public void ab1562StopDataTransferCancels() throws Exception {
        stopCancels("AB1562");
    }
}
