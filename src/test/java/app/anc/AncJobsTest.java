package app.anc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ancdata.TriggerCoef;
import coef.AncFileUtil;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import console.DartConsole;
import headphones.Headphones;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import lorvevel.device.control.AB1568DeviceControl;
import lorvevel.device.control.DeviceControlImpl;
import lorvevel.device.control.LorvevelSdkManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import role.FotaRole;

/**
 * The ANC jobs from the start: MainActivity, the connector, the AB1568 control (its calls, or its
 * ANC manager where no control call leads), the headphones stand-in.
 */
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
        return connect("AB1568", withPartner);
    }

    private AncManager connect(String chip, boolean withPartner) throws Exception {
        app.call("@chip " + chip);
        app.call("@headphones " + ADDRESS + " Headphones");
        if (withPartner) {
            Headphones agent = Headphones.current;
            agent.pairWith(new Headphones("00:11:22:33:44:66", "Headphones"));
            Headphones.current = agent;
        }
        app.call(API + "initPlugin [{\"$tag\":140,\"$value\":[[],[]]}]");
        app.call(API + "connect [\"" + ADDRESS + "\", \"" + Headphones.SPP + "\"]");
        assertTrue(app.awaitEvent("event dev.flutter.pigeon.lorvevel_connector_platform_interface.LorvevelConnectorApiEvents.onDeviceConnected", 10000));
        LorvevelDeviceControl control = LorvevelSdkManager.INSTANCE.getDeviceControl();
        AncManager anc = control instanceof AB1568DeviceControl ? ((AB1568DeviceControl) control).environmentDetectionManager
                : ((DeviceControlImpl) control).advancedControl;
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
        for (int i = 0; i < 250 && withPartner && (anc.partner == null || !LorvevelSdkManager.INSTANCE.isPartnerExisting); i++) {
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

    /** The answers of one control call: {"read"/"changed", status, content}. */
    private static final class Answers implements LorvevelDeviceListener {
        final LinkedBlockingQueue<List<Object>> queue = new LinkedBlockingQueue<>();

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            queue.add(Arrays.asList("read", code, msg.getMsgContent()));
        }

        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            queue.add(Arrays.asList("changed", code, msg.getMsgContent()));
        }

        List<Object> next() throws InterruptedException {
            for (int i = 0; i < 1000; i++) {
                List<Object> answer = queue.poll(10, TimeUnit.MILLISECONDS);
                if (answer != null) {
                    return answer;
                }
                DartConsole.idle(10);
            }
            throw new AssertionError("no answer");
        }
    }

    /** One call through the SDK's device control, and its answer. */
    private static List<Object> control(Consumer<LorvevelDeviceControl> call, Answers answers) throws Exception {
        call.accept(LorvevelSdkManager.INSTANCE.getDeviceControl());
        return answers.next();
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
        connect(true);
        Answers answers = new Answers();
        List<Object> answer = control(c -> c.startAncUserTrigger(new LorvevelAncUserTriggerSettings(true, null), answers), answers);
        assertEquals(Arrays.asList("changed", LorvevelStatusCode.STATUS_SUCCESS), answer.subList(0, 2));
        TriggerCoef coef = (TriggerCoef) answer.get(2);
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
        connect(true);
        TriggerCoef coef = new TriggerCoef();
        coef.leftThreshold = 1000;
        coef.rightThreshold = 2000;
        coef.leftCoef = new byte[AncFileUtil.FIT_COEF_SIZE];
        coef.rightCoef = new byte[AncFileUtil.FIT_COEF_SIZE];
        Arrays.fill(coef.leftCoef, (byte) 3);
        Arrays.fill(coef.rightCoef, (byte) 4);
        Answers answers = new Answers();
        assertEquals(Arrays.asList("changed", LorvevelStatusCode.STATUS_SUCCESS, coef),
                control(c -> c.updateAncUserTriggerCoef(new LorvevelAncUserTriggerSettings(false, coef), answers), answers));
        assertEquals(Arrays.asList(1000, 2000), Arrays.asList(Headphones.current.uuThreshold, Headphones.current.partner.uuThreshold));
        assertArrayEquals(coef.leftCoef, Headphones.current.fitCoef);
        assertArrayEquals(coef.rightCoef, Headphones.current.partner.fitCoef);
    }

    @Test
    public void restoreKeepsTheEarbudsOwnCoefficients() throws Exception {
        AncManager anc = connect(false);
        Headphones.current.fitCoef = new byte[] {1, 2, 3};
        Answers answers = new Answers();
        assertEquals(Arrays.asList("changed", LorvevelStatusCode.STATUS_SUCCESS),
                control(c -> c.restoreAncUserTriggerCoef(answers), answers).subList(0, 2));
        assertEquals(2305, await("onValueUpdate")[1]);
        assertArrayEquals(new byte[] {1, 2, 3}, Headphones.current.fitCoef);
        assertEquals(null, anc.currentStage);
    }

    @Test
    public void stopMidWayEndsTheTriggerAsUserTerminated() throws Exception {
        AncFileUtil.rootPath = Files.createTempDirectory("anc").toString();
        AncManager anc = connect(false);
        Answers started = new Answers();
        LorvevelSdkManager.INSTANCE.getDeviceControl().startAncUserTrigger(new LorvevelAncUserTriggerSettings(true, null), started);
        for (int i = 0; i < 250 && anc.currentStage == null; i++) {
            DartConsole.idle(20);
        }
        Answers stopped = new Answers();
        assertEquals(Arrays.asList("changed", LorvevelStatusCode.STATUS_SUCCESS, true), control(c -> c.stopAncUserTrigger(stopped), stopped));
        List<Object> answer = started.next();
        assertEquals(Arrays.asList("changed", LorvevelStatusCode.STATUS_FAIL), answer.subList(0, 2));
        assertEquals(1, ((TriggerCoef) answer.get(2)).status);
        assertEquals(null, ((TriggerCoef) answer.get(2)).leftCoef);
        DartConsole.idle(500);
        assertEquals(null, anc.currentStage);
        // with no calibration running, the stop fails
        assertEquals(Arrays.asList("changed", LorvevelStatusCode.STATUS_FAIL, false), control(c -> c.stopAncUserTrigger(stopped), stopped));
    }

    @Test
    public void windDetectionSetThenReadBack() throws Exception {
        connect(false);
        Answers answers = new Answers();
        assertEquals(Arrays.asList("changed", LorvevelStatusCode.STATUS_SUCCESS, 1), control(c -> c.setWindDetectionStatus(1, answers), answers));
        assertTrue(Headphones.current.windDetection);
        assertEquals(Arrays.asList("read", LorvevelStatusCode.STATUS_SUCCESS, 1), control(c -> c.getWindDetectionStatus(answers), answers));
    }

    @Test
    public void earCompensationStatus() throws Exception {
        connect(false);
        Headphones.current.earCompensation = 1;
        Answers answers = new Answers();
        assertEquals(Arrays.asList("read", LorvevelStatusCode.STATUS_SUCCESS, 1), control(c -> c.getEarCanalCompensationStatus(answers), answers));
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
