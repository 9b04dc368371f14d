package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import console.DartConsole;
import headphones.Headphones;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import com.lorvevel.sdk.api.ota.FotaSettings;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.FotaStatus;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import lorvevel.device.control.LorvevelSdkManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Firmware update on AB1568 headsets and earbuds, and on dual-chip (relay) devices, from Dart. */
@RunWith(RobolectricTestRunner.class)
public class Fota1568JobsTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String EVENTS = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.";
    private static final String FOTA = EVENTS + "onFOTAUpdateResponse [FotaResponse(fotaStatus=";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final List<Object> DONE = Collections.singletonList(null);

    private final DartConsole app = new DartConsole(System.out);

    /** Connects the stand-in as the chip (with a partner: a TWS pair) and writes an image ("VER:" version, then filler). */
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
        app.events.clear();
        return image(version, size);
    }

    private static String image(String version, int size) throws Exception {
        byte[] image = new byte[size];
        byte[] head = ("VER:" + version + "\0").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, image, 0, head.length);
        for (int i = head.length; i < image.length; i++) {
            image[i] = (byte) i;
        }
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), image);
        return file.getPath();
    }

    /** target 0 single, 1 dual (TWS); partnerPath the second file (null: none). */
    private Object startFota(String path, int target, String partnerPath) throws Exception {
        return app.call(API + "startFota [{\"$tag\":143,\"$value\":[{\"$tag\":136,\"$value\":0},{\"$tag\":135,\"$value\":" + target + "},\""
                + path + "\",{\"$tag\":134,\"$value\":0},20]}]");
    }

    /** startFota runs to the end of the transfer (100 %, REBOOT: ready to commit); applyNewFirmware commits the image (SUCCEED, on the new version). */
    @Test
    public void singleUpdateRunsToCompletedAndCommits() throws Exception {
        String path = connect("AB1568", "2.0.0", 20000, null);
        assertEquals(DONE, startFota(path, 0, null));
        assertTrue(app.awaitEvent(FOTA + "STARTED, percentage=100", 90000));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 30000));
        assertProgressNeverGoesBack();
        assertEquals("1.0.0", Headphones.current.version);
        assertEquals(DONE, app.call(API + "applyNewFirmware [20]"));
        for (int i = 0; i < 50 && !"2.0.0".equals(Headphones.current.version); i++) {
            DartConsole.idle(200);
        }
        assertEquals("2.0.0", Headphones.current.version);
        assertTrue(app.awaitEvent(FOTA + "SUCCEED", 60000));
        // the headset restarted and the SDK connected it again: the plugin's device is that one
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected", 10000));
        DeviceInfo info = (DeviceInfo) ((List<?>) ((List<?>) app.call(API + "getDeviceInfo")).get(0)).get(0);
        assertEquals("2.0.0", info.getFirmwareVersion());
    }

    /** The STARTED percentages sent to Dart so far never go back, and the last is 100. */
    private void assertProgressNeverGoesBack() {
        java.util.regex.Pattern started = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(FOTA + "STARTED, percentage=") + "(\\d+),.*");
        List<Integer> progress = new java.util.ArrayList<>();
        synchronized (app.events) {
            app.events.stream().map(started::matcher).filter(java.util.regex.Matcher::matches)
                    .forEach(m -> progress.add(Integer.parseInt(m.group(1))));
        }
        for (int i = 1; i < progress.size(); i++) {
            assertTrue("progress went back: " + progress, progress.get(i) >= progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
    }

    /** With the partner paired, both earbuds are written; applyNewFirmware commits both. */
    @Test
    public void twsUpdateRunsToCompletedAndCommitsBothEarbuds() throws Exception {
        String path = connect("AB1568", "2.0.0", 20000, "00:11:22:33:44:66");
        Headphones agent = Headphones.current, partner = agent.partner;
        DartConsole.idle(2000);
        assertEquals(DONE, startFota(path, 1, null));
        assertTrue(app.awaitEvent(FOTA + "STARTED, percentage=100", 90000));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 30000));
        assertProgressNeverGoesBack();
        assertEquals(DONE, app.call(API + "applyNewFirmware [20]"));
        for (int i = 0; i < 50 && !("2.0.0".equals(agent.version) && "2.0.0".equals(partner.version)); i++) {
            DartConsole.idle(200);
        }
        assertEquals("2.0.0 2.0.0", agent.version + " " + partner.version);
        assertTrue(app.awaitEvent(FOTA + "SUCCEED", 60000));
    }

    /** A TWS update whose file is missing fails at once and starts nothing (no FOTA start sent): the next one runs. */
    @Test
    public void twsUpdateAfterAFailedStartRuns() throws Exception {
        updateAfterAFailedStartRuns(connect("AB1568", "2.0.0", 20000, "00:11:22:33:44:66"));
    }

    /** The same on a dual-chip (relay) device, through the RelayFotaManager. */
    @Test
    public void relayUpdateAfterAFailedStartRuns() throws Exception {
        updateAfterAFailedStartRuns(connect("AB158x_DUAL", "2.0.0", 20000, null));
    }

    private void updateAfterAFailedStartRuns(String path) throws Exception {
        DartConsole.idle(2000);
        assertEquals(DONE, startFota(path + ".missing", 1, null));
        assertTrue(app.awaitEvent(FOTA + "FAILED", 30000));
        DartConsole.idle(3000);
        assertFalse(Headphones.current.fotaRunning);
        assertEquals(DONE, startFota(path, 1, null));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 90000));
    }

    /**
     * stopDataTransfer early in the update, while a stage holds the link with no answer to come: the
     * cancel still goes out (2 s later, not after the link's 20 s response timeout), the update is
     * cancelled and nothing is committed.
     */
    @Test
    public void stopDataTransferCancels() throws Exception {
        stopCancels("AB1568", 0);
    }

    /** The same on a dual-chip (relay) device, through the RelayFotaManager. */
    @Test
    public void relayStopDataTransferCancels() throws Exception {
        stopCancels("AB158x_DUAL", 1);
    }

    /** A relay stop half way, after the stopped stage answered: the cancel goes out then, once, and the next update runs. */
    @Test
    public void relayStopHalfWayCancels() throws Exception {
        assertEquals(DONE, startFota(connect("AB158x_DUAL", "2.0.0", 60000, null), 1, null));
        assertTrue(app.awaitEvent(FOTA + "STARTED, percentage=40", 90000));
        stopped();
        assertEquals(DONE, startFota(image("3.0.0", 20000), 1, null));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 90000));
    }

    /** A stop once the image is written (REBOOT) drops it: the next update writes its own image, and the commit runs that one. */
    @Test
    public void stopAtRebootThenAnotherImageCommitsThatOne() throws Exception {
        assertEquals(DONE, startFota(connect("AB1568", "2.0.0", 20000, null), 0, null));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 90000));
        DartConsole.idle(1000);
        assertEquals(DONE, app.call(API + "stopDataTransfer"));
        assertTrue(app.awaitEvent(FOTA + "CANCELED", 12000));
        app.events.clear();
        assertEquals(DONE, startFota(image("3.0.0", 20000), 0, null));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 90000));
        assertProgressNeverGoesBack();
        assertEquals(DONE, app.call(API + "applyNewFirmware [20]"));
        assertTrue(app.awaitEvent(FOTA + "SUCCEED", 60000));
        assertEquals("3.0.0", Headphones.current.version);
    }

    private void stopCancels(String chip, int target) throws Exception {
        assertEquals(DONE, startFota(connect(chip, "2.0.0", 200000, null), target, null));
        DartConsole.idle(500);
        stopped();
    }

    /** stopDataTransfer now: the update is cancelled, once, and nothing is committed. */
    private void stopped() throws Exception {
        assertEquals(DONE, app.call(API + "stopDataTransfer"));
        assertTrue(app.awaitEvent(FOTA + "CANCELED", 12000));
        DartConsole.idle(3000);
        assertEquals(1, app.events.stream().filter(e -> e.startsWith(FOTA + "CANCELED")).count());
        assertFalse(Headphones.current.fotaRunning);
        assertFalse(app.events.stream().anyMatch(e -> e.contains("fotaStatus=REBOOT")));
        assertEquals("1.0.0", Headphones.current.version);
    }

    /**
     * A dual-chip (relay) device: startFota writes the image and reports REBOOT; applyNewFirmware
     * commits, the device restarts and the update completes (SUCCEED) on the new version.
     */
    @Test
    public void relayUpdateRunsToCompleted() throws Exception {
        String path = connect("AB158x_DUAL", "2.0.0", 20000, null);
        assertEquals(DONE, startFota(path, 1, null));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 120000));
        assertProgressNeverGoesBack();
        assertEquals(DONE, app.call(API + "applyNewFirmware [20]"));
        assertTrue(app.awaitEvent(FOTA + "SUCCEED", 60000));
        Headphones device = Headphones.current;
        assertEquals("2.0.0 2.0.0", device.version + " " + device.partner.version);
    }

    /** A relay update on another device connected after one on the first: its own FOTA control runs it. */
    @Test
    public void relayUpdateOnAnotherDeviceRuns() throws Exception {
        assertEquals(DONE, startFota(connect("AB158x_DUAL", "2.0.0", 20000, null), 1, null));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 120000));
        assertEquals(DONE, app.call(API + "disconnect [\"" + ADDRESS + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceDisconnected", 10000));
        app.call("@headphones 00:11:22:33:44:77 Buds");
        app.call("@chip AB158x_DUAL");
        assertEquals(DONE, app.call(API + "connect [\"00:11:22:33:44:77\", \"" + Headphones.SPP + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected", 10000));
        app.events.clear();
        assertEquals(DONE, startFota(image("3.0.0", 20000), 1, null));
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 120000));
    }

    /** A relay update from two files where the second chip's file is missing: the manager refuses it, nothing is sent. */
    @Test
    public void relayUpdateWithItsSecondFileMissingFails() throws Exception {
        String path = connect("AB158x_DUAL", "2.0.0", 20000, null);
        List<FotaStatus> statuses = new CopyOnWriteArrayList<>();
        LorvevelFOTAControl control = LorvevelSdkManager.INSTANCE.getFotaControl();
        control.startDataTransfer(new FotaSettings(FotaSettings.FotaTypeEnum.Typical, FotaSettings.FotaTargetEnum.Single, path, path + ".missing"),
                new LorvevelFOTAControl.LorvevelFOTAStatusListener() {
                    @Override
                    public void onFotaProgressChanged(int progress) {
                    }

                    @Override
                    public void onFotaStatusChanged(FotaStatus status) {
                        statuses.add(status);
                    }
                });
        assertEquals(Collections.singletonList(FotaStatus.STATUS_FAILED), statuses);
        DartConsole.idle(1500);
        assertFalse(Headphones.current.fotaRunning);
        assertEquals(0, Headphones.current.fotaState);
    }
}
