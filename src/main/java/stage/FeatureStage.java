package stage;

import app.lorvevel.mmi.MmiListener;
import mmi.DeviceShareMgr;
import mmi.MmiManager;

/**
 * Turns a feature (4353) on or off; the answer reports the new state. On DeviceShareMgr's queue
 * kind 0 is the smart switch (notifyGameModeState) and kind 1 the share mode (its status to
 * notifySetShareModeStatus).
 */
public class FeatureStage extends MmiStage {
    public final int kind;
    public boolean enabled;

    public FeatureStage(MmiManager manager) {
        super(manager);
        this.kind = 0;
        this.checkResponse = true;
    }

    public FeatureStage(DeviceShareMgr manager, int kind) {
        super(manager);
        this.kind = kind;
        this.checkResponse = true;
    }

    @Override
    protected byte[] payload() {
        return new byte[]{(byte) (this.enabled ? 1 : 0)};
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        if (this.shareMgr != null) {
            if (this.kind == 1) {
                shareListeners().notifySetShareModeStatus(status);
            } else if (status == 0) {
                shareListeners().notifyGameModeState(this.enabled);
            } else {
                shareListeners().notifyMmiResult(role(), status);
            }
            return;
        }
        if (status != 0) {
            return;
        }
        for (MmiListener listener : listeners()) {
            if (listener != null) {
                listener.notifyGameModeChanged(this.enabled);
            }
        }
    }
}
