package stage;

import app.lorvevel.mmi.MmiListener;
import lorvevel.device.control.MmiFlowWrapper;
import mmi.DeviceShareMgr;
import mmi.MmiManager;

/**
 * The sealing (leakage detection) query (3603): count, the duration in ms (low byte first) and
 * data. The indication carries the status and three bytes: 1 when measured, the agent's and the
 * partner's sealing.
 */
public class PowerStage extends MmiStage {
    public int duration;
    public byte[] data;
    public int count;

    public PowerStage(MmiManager manager) {
        super(manager);
    }

    public PowerStage(DeviceShareMgr manager) {
        super(manager);
    }

    @Override
    protected byte[] payload() {
        byte[] extra = this.data == null ? new byte[0] : this.data;
        byte[] out = new byte[3 + extra.length];
        out[0] = (byte) this.count;
        out[1] = (byte) this.duration;
        out[2] = (byte) (this.duration >> 8);
        System.arraycopy(extra, 0, out, 3, extra.length);
        return out;
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        byte[] result = data(answer);
        if (this.shareMgr != null) {
            for (MmiFlowWrapper wrapper : shareWrappers()) {
                if (wrapper != null) {
                    wrapper.onSealingStatus(status, result);
                }
            }
            return;
        }
        for (MmiListener listener : listeners()) {
            if (listener != null) {
                listener.notifyLeakageDetectionStatus(status, result);
            }
        }
    }
}
