package stage;

import mmi.DeviceShareMgr;
import mmi.MmiManager;

/**
 * Writes data to nvKey (2561); kind 0 on the agent, 1 relayed to the partner. On DeviceShareMgr's
 * queue (AB1562) kind 1 is the device link write (11398: action, then the address), whose answer
 * ends the SET_DEVICE_LINK flow.
 */
public class MmiStageWriteNv extends MmiStage {
    public final int kind;
    public int nvKey;
    public byte[] data;

    public MmiStageWriteNv(MmiManager manager, int kind) {
        super(manager);
        this.kind = kind;
    }

    public MmiStageWriteNv(DeviceShareMgr manager, int kind) {
        super(manager);
        this.kind = kind;
    }

    @Override
    protected byte[] payload() {
        return key(this.nvKey, this.data);
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        if (this.shareMgr != null && this.kind == 1) {
            shareListeners().notifyMmiResult(role(), status);
        }
    }
}
