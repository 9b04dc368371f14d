package stage;

import mmi.DeviceShareMgr;
import mmi.MmiManager;

/**
 * Writes the name the user set (NV key -3581, the UTF-8 bytes) on the agent (2561). The answer's
 * status is checked; success reaches the listeners as OnRespSuccess("DeviceNameStage").
 */
public class DeviceNameStage extends MmiStage {
    public static final int NAME_KEY = 0xF203;

    public byte[] nameBytes;

    public DeviceNameStage(MmiManager manager) {
        super(manager);
        this.checkResponse = true;
    }

    public DeviceNameStage(DeviceShareMgr manager) {
        super(manager);
        this.checkResponse = true;
    }

    @Override
    protected byte[] payload() {
        return key(NAME_KEY, this.nameBytes);
    }
}
