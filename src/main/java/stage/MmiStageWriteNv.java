package stage;

import mmi.DeviceShareMgr;
import mmi.MmiManager;

/** Writes data to nvKey (2561); kind 0 on the agent, 1 relayed to the partner. */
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
}
