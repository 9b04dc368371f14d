package stage;

import mmi.MmiManager;

/** DeviceNameStage relayed to the partner; success is OnRespSuccess("DeviceNameRelayStage"). */
public class DeviceNameRelayStage extends DeviceNameStage {
    public DeviceNameRelayStage(MmiManager manager) {
        super(manager);
    }
}
