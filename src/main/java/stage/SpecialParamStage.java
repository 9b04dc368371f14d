package stage;

import app.lorvevel.mmi.MmiListener;
import mmi.DeviceShareMgr;
import mmi.MmiManager;

/**
 * Sets the ANC / pass-through gain (3590): the gain in hundredths (low byte first), the sync
 * option, and whether only the pure gain changes. Reported through notifySetAncPassThruGain, or
 * notifySetAncPassThruPureGainOnly(gain) for a pure-gain change.
 */
public class SpecialParamStage extends MmiStage {
    public short value;
    public byte option;
    public boolean enabled;

    public SpecialParamStage(MmiManager manager) {
        super(manager);
        this.checkResponse = true;
    }

    public SpecialParamStage(DeviceShareMgr manager) {
        super(manager);
        this.checkResponse = true;
    }

    @Override
    protected byte[] payload() {
        return new byte[]{(byte) this.value, (byte) (this.value >> 8), this.option, (byte) (this.enabled ? 1 : 0)};
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        if (this.shareMgr != null) {
            // On DeviceShareMgr's queue the gain ends an ANC set unless NV writes follow it.
            if (isLastShareStage()) {
                shareListeners().notifyMmiResult(role(), status);
            }
            return;
        }
        if (status != 0) {
            return;
        }
        if (!this.enabled) {
            listenerMgr().notifyMmiVoidEvent(role(), status);
            return;
        }
        for (MmiListener listener : listeners()) {
            if (listener != null) {
                listener.notifySetAncPassThruPureGainOnly(this.value);
            }
        }
    }
}
