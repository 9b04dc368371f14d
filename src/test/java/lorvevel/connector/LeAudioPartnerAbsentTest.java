package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import console.DartConsole;
import headphones.Headphones;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The LE Audio pair's update from Dart when the partner earbud never comes (its own class: the SDK is one per process). */
@RunWith(RobolectricTestRunner.class)
public class LeAudioPartnerAbsentTest {
    private static final String EVENTS = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.";

    private final DartConsole app = new DartConsole(System.out);

    /** A partner that is not there once the agent is programmed: its link fails, the update fails and nothing is committed. */
    @Test
    public void leAudioPairUpdateFailsWhenThePartnerNeverComes() throws Exception {
        Headphones agent = LeAudioJobsTest.startPairUpdate(app, true);
        assertTrue(app.awaitEvent(EVENTS + "onFOTAUpdateResponse [FotaResponse(fotaStatus=FAILED", 90000));
        assertEquals("1.0.0 1.0.0", agent.version + " " + agent.partner.version);
    }
}
