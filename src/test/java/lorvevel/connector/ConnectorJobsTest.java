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

    private DartConsole connected() throws Exception {
        DartConsole app = start();
        assertEquals(java.util.Collections.singletonList(null),
                app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceConnected [DeviceInfo(deviceId=" + ADDRESS + ", name=Headphones", 10000));
        return app;
    }

    @Test
    public void connect() throws Exception {
        connected();
    }

    @Test
    public void getCurrentDevice() throws Exception {
        DartConsole app = start();
        assertEquals(java.util.Collections.singletonList(null), app.call(API + "getCurrentDevice"));
        app = connected();
        DeviceInfo current = (DeviceInfo) ((List<?>) app.call(API + "getCurrentDevice")).get(0);
        assertEquals(ADDRESS + " Headphones", current.getDeviceId() + " " + current.getName());
    }

    @Test
    public void disconnect() throws Exception {
        DartConsole app = connected();
        assertEquals(java.util.Collections.singletonList(null), app.call(API + "disconnect [\"" + ADDRESS + "\"]"));
        assertTrue(app.awaitEvent(EVENTS + "onDeviceDisconnected [" + ADDRESS + "]", 10000));
        assertEquals(java.util.Collections.singletonList(null), app.call(API + "getCurrentDevice"));
    }

    @Test
    public void absentAddress() throws Exception {
        DartConsole app = start();
        System.out.println("reply " + DartConsole.format(app.call(API + "connect [\"00:11:22:33:44:66\", \"" + Headphones.SPP + "\"]")));
        DartConsole.idle(8000);
    }

    @Test
    public void beforeInit() throws Exception {
        DartConsole app = new DartConsole(System.out);
        System.out.println("reply " + DartConsole.format(app.call(API + "getLinkedDevices [[\"" + Headphones.SPP + "\"]]")));
        System.out.println("reply " + DartConsole.format(app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]")));
        System.out.println("reply " + DartConsole.format(app.call(API + "getCurrentDevice")));
        System.out.println("reply " + DartConsole.format(app.call(API + "disconnect [\"" + ADDRESS + "\"]")));
    }
}
