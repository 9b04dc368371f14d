package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import console.DartConsole;
import headphones.Headphones;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The LE Audio pair's update from Dart after one stopped on the partner (its own class: the SDK is one per process). */
@RunWith(RobolectricTestRunner.class)
public class LeAudioUpdateAfterStopTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String FOTA = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents."
            + "onFOTAUpdateResponse [FotaResponse(fotaStatus=";

    private final DartConsole app = new DartConsole(System.out);

    /**
     * Stopped once the agent is written (REBOOT) and the partner's link is open: the link stays, and the next
     * update goes on through it to the partner (ConnectLeaPartnerState reuses it) and commits its own image on both.
     */
    @Test
    public void updateAfterAStopOnThePartnerRuns() throws Exception {
        Headphones agent = LeAudioJobsTest.startPairUpdate(app, false);
        assertTrue(app.awaitEvent(FOTA + "REBOOT", 90000));
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && ShadowLog.getLogsForTag("LorvevelLeaFotaStateMachine").stream().noneMatch(l -> l.msg.equals("enter PartnerQueryState")); ) {
            DartConsole.idle(50);
        }
        assertEquals(Collections.singletonList(null), app.call(API + "stopDataTransfer"));
        assertTrue(app.awaitEvent(FOTA + "CANCELED", 12000));
        DartConsole.idle(3000);
        app.events.clear();
        app.call(API + "startFota [{\"$tag\":143,\"$value\":[{\"$tag\":136,\"$value\":0},{\"$tag\":135,\"$value\":1},\""
                + LeAudioJobsTest.image("3.0.0") + "\",{\"$tag\":134,\"$value\":0},20]}]");
        assertTrue(app.awaitEvent(FOTA + "SUCCEED", 120000));
        assertEquals("3.0.0 3.0.0", agent.version + " " + agent.partner.version);
    }
}
