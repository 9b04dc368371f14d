/*
 * Queues an NV read of nvKey on the agent and, when the answer's status is 0, passes the value
 * bytes after the status to each non-null MmiListener.
 */
package stage;

import app.lorvevel.mmi.MmiListener;
import mmi.DeviceShareMgr;
import mmi.MmiManager;

/** Reads the ANC record at nvKey on the agent (2560) and hands it to notifyAncData. */
public class StageReadAncNv extends MmiStage {
    public int nvKey;

    public StageReadAncNv(MmiManager manager) {
        super(manager);
        this.raceId = 2560;
        this.raceType = 91;
    }

    public StageReadAncNv(DeviceShareMgr manager) {
        super(manager);
        this.raceId = 2560;
        this.raceType = 91;
    }

    @Override
    protected byte[] payload() {
        // Two key bytes, low byte first, and no value.
        return key(this.nvKey, null);
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        if (status != 0) {
            return;
        }
        byte[] data = data(answer);
        // On DeviceShareMgr's queue manager is null, so listeners() is empty and nothing is
        // reported.
        for (MmiListener listener : listeners()) {
            if (listener != null) {
                listener.notifyAncData(data);
            }
        }
    }
}
