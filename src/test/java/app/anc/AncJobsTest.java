package app.anc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ancdata.EnvDetectionData;
import ancdata.TriggerCoef;
import coef.AncFileUtil;
import console.DartConsole;
import headphones.Headphones;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import lorvevel.device.control.LorvevelSdkManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import role.FotaRole;

/** The ANC jobs from the start: MainActivity, the connector, the AB1568 control's ANC manager, the headphones stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AncJobsTest {
    private static final String API = "dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApi.";
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final DartConsole app = new DartConsole(System.out);
    /** What the listener was told: {method name, arguments...}. */
    private final List<Object[]> told = Collections.synchronizedList(new ArrayList<>());

    @After
    public void chipAsNew() {
        Headphones.chipSetting = Headphones.Chip.AB155x;
    }

    private AncManager connect(boolean withPartner) throws Exception {
        app.call("@chip AB1568");
        app.call("@headphones " + ADDRESS + " Headphones");
        if (withPartner) {
            Headphones agent = Headphones.current;
            agent.pairWith(new Headphones("00:11:22:33:44:66", "Headphones"));
            Headphones.current = agent;
        }
        app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]");
        app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]");
        assertTrue(app.awaitEvent("event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.onDeviceConnected", 10000));
        AncManager anc = LorvevelSdkManager.INSTANCE.ab1568DeviceControl.environmentDetectionManager;
        anc.addListener("test", (AncListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AncListener.class},
                (proxy, method, args) -> {
                    Object[] entry = new Object[1 + (args == null ? 0 : args.length)];
                    entry[0] = method.getName();
                    if (args != null) {
                        System.arraycopy(args, 0, entry, 1, args.length);
                    }
                    told.add(entry);
                    return null;
                }));
        // the partner entry comes with the TWS status the control reads after connecting
        for (int i = 0; i < 250 && withPartner && anc.partner == null; i++) {
            DartConsole.idle(20);
        }
        return anc;
    }

    private Object[] await(String method) {
        for (int i = 0; i < 500; i++) {
            synchronized (told) {
                for (Object[] entry : told) {
                    if (entry[0].equals(method)) {
                        return entry;
                    }
                }
            }
            DartConsole.idle(20);
        }
        throw new AssertionError("no " + method + " in " + told.stream().map(e -> String.valueOf(e[0])).toList());
    }

    private static void awaitQueueDone(AncManager anc) {
        for (int i = 0; i < 250 && (anc.currentStage != null || !anc.stageQueue.isEmpty()); i++) {
            DartConsole.idle(20);
        }
        assertEquals(null, anc.currentStage);
    }

    private static byte[] fit(FotaRole role, int value) throws Exception {
        byte[] fit = new byte[AncFileUtil.FIT_COEF_SIZE];
        Arrays.fill(fit, (byte) value);
        AncFileUtil.dir(role).mkdirs();
        Files.write(new File(AncFileUtil.dir(role), AncFileUtil.FIT_FILE).toPath(), fit);
        return fit;
    }

    @Test
    public void userTriggerOnBothEarbudsGivesLeftAndRightCoefficientsAndFirFiles() throws Exception {
        AncFileUtil.rootPath = Files.createTempDirectory("anc").toString();
        byte[] agentFit = fit(FotaRole.AGENT, 7);
        byte[] partnerFit = fit(FotaRole.PARTNER, 9);
        AncManager anc = connect(true);
        anc.startAncUserTrigger(true, true);
        TriggerCoef coef = (TriggerCoef) await("onTriggerCoefChanged")[1];
        assertEquals(0, coef.status);
        assertEquals(Arrays.asList(300, 300), Arrays.asList(coef.leftThreshold, coef.rightThreshold));
        assertArrayEquals(agentFit, coef.leftCoef);
        assertArrayEquals(partnerFit, coef.rightCoef);
        for (FotaRole role : new FotaRole[] {FotaRole.AGENT, FotaRole.PARTNER}) {
            assertTrue(new File(AncFileUtil.dir(role), AncFileUtil.PZ_FIR_FILE).length() > 0);
            assertTrue(new File(AncFileUtil.dir(role), AncFileUtil.SZ_FILE).length() > 0);
        }
        assertArrayEquals(agentFit, Headphones.current.fitCoef);
        assertArrayEquals(partnerFit, Headphones.current.partner.fitCoef);
    }

    @Test
    public void updateCoefWritesEachEarbudsSide() throws Exception {
        AncManager anc = connect(true);
        TriggerCoef coef = new TriggerCoef();
        coef.leftThreshold = 1000;
        coef.rightThreshold = 2000;
        coef.leftCoef = new byte[AncFileUtil.FIT_COEF_SIZE];
        coef.rightCoef = new byte[AncFileUtil.FIT_COEF_SIZE];
        Arrays.fill(coef.leftCoef, (byte) 3);
        Arrays.fill(coef.rightCoef, (byte) 4);
        anc.updateAncUserTriggerCoef(true, coef);
        awaitQueueDone(anc);
        assertEquals(Arrays.asList(1000, 2000), Arrays.asList(Headphones.current.uuThreshold, Headphones.current.partner.uuThreshold));
        assertArrayEquals(coef.leftCoef, Headphones.current.fitCoef);
        assertArrayEquals(coef.rightCoef, Headphones.current.partner.fitCoef);
    }

    @Test
    public void updateCoefLocalKeepsTheEarbudsOwnCoefficients() throws Exception {
        AncManager anc = connect(false);
        Headphones.current.fitCoef = new byte[] {1, 2, 3};
        anc.updateAncUserTriggerCoefLocal(false);
        awaitQueueDone(anc);
        assertEquals(2305, await("onValueUpdate")[1]);
        assertArrayEquals(new byte[] {1, 2, 3}, Headphones.current.fitCoef);
    }

    @Test
    public void terminateMidWayEndsTheTriggerAsUserTerminated() throws Exception {
        AncFileUtil.rootPath = Files.createTempDirectory("anc").toString();
        AncManager anc = connect(false);
        anc.startAncUserTrigger(true, false);
        assertTrue(anc.terminateUserTrigger());
        TriggerCoef coef = (TriggerCoef) await("onTriggerCoefChanged")[1];
        assertEquals(1, coef.status);
        assertEquals(null, coef.leftCoef);
        DartConsole.idle(500);
        assertEquals(null, anc.currentStage);
    }

    @Test
    public void windDetectionSetThenReadBack() throws Exception {
        AncManager anc = connect(false);
        anc.setWindDetectionStatus(true);
        assertEquals(Arrays.asList("onPairUpdate", (byte) 4, (byte) 1), Arrays.asList(await("onPairUpdate")));
        assertTrue(Headphones.current.windDetection);
        anc.requestEnvDetectionInfo();
        EnvDetectionData info = (EnvDetectionData) await("onValueUpdate")[2];
        assertEquals(1, info.flag);
    }

    @Test
    public void earCompensationStatus() throws Exception {
        AncManager anc = connect(false);
        Headphones.current.earCompensation = 1;
        anc.requestEarCompStatus(false);
        assertEquals(Arrays.asList("onModuleStatus", (byte) 2, (byte) 1), Arrays.asList(await("onModuleStatus")));
    }

    @Test
    public void setTargetModule() throws Exception {
        AncManager anc = connect(false);
        Headphones.current.ancOn = true;
        anc.setTargetModule(3);
        DartConsole.idle(500);
        assertEquals(null, anc.currentStage);
        assertFalse(Headphones.current.ancOn);
    }
}
