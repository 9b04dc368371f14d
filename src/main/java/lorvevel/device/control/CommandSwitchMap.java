package lorvevel.device.control;

/**
 * Maps each FlowType ordinal to a switch key from 1 to 4, and every other command stays 0. A
 * constant missing at run time is skipped and its slot stays 0.
 */
public abstract class CommandSwitchMap {
    public static final int[] flowTypeOrdinals;

    static {
        int[] iArr = new int[FlowType.values().length];
        flowTypeOrdinals = iArr;
        try {
            iArr[FlowType.GET_CHIP_NAME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            flowTypeOrdinals[FlowType.GET_DEVICE_TYPE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            flowTypeOrdinals[FlowType.GET_NVDM_VERSION.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            flowTypeOrdinals[FlowType.GET_DEVICE_ROLE.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
    }
}
