package stage;

import mmi.DeviceShareMgr;
import mmi.MmiManager;

/** DeviceNameStage relayed to the partner; success is OnRespSuccess("DeviceNameRelayStage"). */
public class DeviceNameRelayStage extends DeviceNameStage {
    public DeviceNameRelayStage(MmiManager manager) {
        super(manager);
    }

    public DeviceNameRelayStage(DeviceShareMgr manager) {
        super(manager);
    }
}
