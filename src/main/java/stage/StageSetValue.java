package stage;

import mmi.DeviceShareMgr;

/**
 * The AB1562 one-byte set stages of DeviceShareMgr, by kind (the control sets id and type):
 * <ul>
 * <li>0: the pairing mode (11398, sub-command 1, then value); success reports the new state
 * through notifyPairingModeState, a failure through notifyMmiResult;</li>
 * <li>1, 2: the voice-assistant index of agent / partner (NV VA_INDEX) to notifySetVaIndex;</li>
 * <li>3: the touch switch (NV StageBasic.TOUCH_KEY) to notifyTouchOnOff;</li>
 * <li>5: the auto play/pause switch (11280) to notifyIrOnOff.</li>
 * </ul>
 */
public class StageSetValue extends MmiStage {
    public final int kind;
    public byte value;

    public StageSetValue(DeviceShareMgr manager, int kind) {
        super(manager);
        this.kind = kind;
        if (kind == 1 || kind == 2) {
            this.checkResponse = true;
        }
    }

    @Override
    protected byte[] payload() {
        switch (this.kind) {
            case 0:
                return new byte[]{1, this.value};
            case 1:
            case 2:
                return key(KeyMapStage.VA_INDEX, new byte[]{this.value});
            case 3:
                return key(StageBasic.TOUCH_KEY, new byte[]{this.value});
            default:
                return new byte[]{this.value};
        }
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        switch (this.kind) {
            case 0:
                if (status == 0) {
                    shareListeners().notifyPairingModeState(this.value);
                } else {
                    shareListeners().notifyMmiResult(role(), status);
                }
                return;
            case 1:
            case 2:
                shareListeners().notifySetVaIndex(role(), status);
                return;
            case 3:
                shareListeners().notifyTouchOnOff(status == 0 ? this.value : (byte) -1);
                return;
            case 5:
                shareListeners().notifyIrOnOff(status == 0 ? this.value : (byte) 0xFF);
                return;
            default:
                return;
        }
    }
}
