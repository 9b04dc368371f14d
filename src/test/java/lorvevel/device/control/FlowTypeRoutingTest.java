package lorvevel.device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * LorvevelSdkManager.execFlow routes a request by its FlowType ordinal: 0-4 to the PEQ control,
 * 30/31/32/41 to the common control (whose CommandSwitchMap keys the chip-name, device-type,
 * NVDM-version and role reads), 83-125, 142-171 except 144, 176 and 177 to no control in this
 * tree, anything else to the device control. A reordered FlowType sends requests elsewhere.
 */
public class FlowTypeRoutingTest {
    private static final List<Integer> COMMON = Arrays.asList(30, 31, 32, 41);

    private static boolean unrouted(int ordinal) {
        return (ordinal >= 83 && ordinal <= 125) || (ordinal >= 142 && ordinal <= 171 && ordinal != 144)
                || ordinal == 176 || ordinal == 177;
    }

    @Test
    public void eachFlowReachesItsControl() {
        for (FlowType peq : new FlowType[]{FlowType.GET_ALL_EQ_SETTINGS, FlowType.GET_RUNNING_EQ_SETTINGS, FlowType.SET_EQ_SETTINGS}) {
            assertTrue(peq + " must go to the PEQ control", peq.ordinal() <= 4);
        }
        FlowType[] common = {FlowType.GET_CHIP_NAME, FlowType.GET_DEVICE_TYPE, FlowType.GET_NVDM_VERSION, FlowType.GET_DEVICE_ROLE};
        for (int i = 0; i < common.length; i++) {
            assertTrue(common[i] + " must go to the common control", COMMON.contains(common[i].ordinal()));
            assertEquals(i + 1, CommandSwitchMap.flowTypeOrdinals[common[i].ordinal()]);
        }
        for (FlowType device : FlowType.values()) {
            if (device.name().startsWith("RESERVED_") || device.ordinal() <= 4 || COMMON.contains(device.ordinal())) {
                continue;
            }
            assertFalse(device + " must reach the device control", unrouted(device.ordinal()));
        }
    }
}
