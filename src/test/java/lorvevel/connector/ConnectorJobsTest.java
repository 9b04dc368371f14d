package lorvevel.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import console.DartConsole;
import headphones.Headphones;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The connector's jobs from Dart's side: MainActivity, the engine, the plugin, the SDK, the headphones stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectorJobsTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String EVENTS = "event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.";
    private static final String ADDRESS = "00:11:22:33:44:55";

    private DartConsole start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        DartConsole app = new DartConsole(System.out);
        app.call("@headphones " + ADDRESS + " Headphones");
        assertEquals(java.util.Collections.singletonList(null),
                app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]"));
        return app;
    }

    @Test
    public void initPlugin() throws Exception {
        start();
    }

    @Test
    public void getLinkedDevices() throws Exception {
        Object reply = start().call(API + "getLinkedDevices [[\"" + Headphones.SPP + "\"]]");
        assertEquals(List.of(List.of(new DeviceInfo(ADDRESS, "Headphones", null, null, null, null, null, null, null,
                null, null, null, null, null, null, Headphones.SPP.toString(), null, null, null))), reply);
    }

    @Test
    public void connect() throws Exception {
        DartConsole app = start();
        System.out.println("reply " + DartConsole.format(app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]")));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected", 10000));
    }
}
