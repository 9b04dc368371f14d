package stage;

import java.nio.charset.StandardCharsets;

import app.lorvevel.mmi.MmiListener;
import lorvevel.device.control.MmiFlowWrapper;
import mmi.DeviceShareMgr;
import mmi.MmiManager;
import role.FotaRole;

/**
 * A stage carrying one byte value, by kind: 0 ANC off with the sync byte (3590); 1 the firmware
 * version of the role in value (7175, answered by an indication: role, then the version text);
 * 2/3 write the voice-assistant index on agent / partner (NV KeyMapStage.VA_INDEX); 4 the battery
 * of the role in value (3286: role, level); 5 the auto play/pause switch.
 */
public class ByteStage extends MmiStage {
    public final int kind;
    public byte value;
    /** A second answer type this stage also takes (0 = none). */
    public int expectedRespType;

    public ByteStage(MmiManager manager, int kind) {
        super(manager);
        this.kind = kind;
        if (kind == 2 || kind == 3) {
            this.checkResponse = true;
        }
    }

    public ByteStage(DeviceShareMgr manager, int kind) {
        super(manager);
        this.kind = kind;
        if (kind == 2 || kind == 3) {
            this.checkResponse = true;
        }
    }

    @Override
    protected byte[] payload() {
        if (this.kind == 2 || this.kind == 3) {
            return key(KeyMapStage.VA_INDEX, new byte[]{this.value});
        }
        return new byte[]{this.value};
    }

    @Override
    public boolean isExpectedResp(int raceId, byte raceType, byte[] packet) {
        return raceId == this.raceId && (raceType == this.raceType || (this.expectedRespType != 0 && raceType == this.expectedRespType));
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        byte[] data = data(answer);
        if (this.shareMgr != null) {
            // On DeviceShareMgr's queue the battery answer (role, level) is reported, and the
            // version goes to the device info being gathered.
            if (this.kind == 4 && status == 0 && data.length >= 2) {
                shareListeners().notifyBatteryInfo(data[0], data[1]);
            } else if (this.kind == 1 && status == 0 && data.length >= 1) {
                String version = new String(data, 1, data.length - 1, StandardCharsets.US_ASCII).trim();
                for (MmiFlowWrapper wrapper : shareWrappers()) {
                    if (wrapper != null) {
                        (data[0] == FotaRole.AGENT.getId() ? wrapper.control.localDevice : wrapper.control.partnerDevice).setFirmwareVer(version);
                    }
                }
            }
            return;
        }
        switch (this.kind) {
            case 0:
                if (status == 0) {
                    for (MmiListener listener : listeners()) {
                        if (listener != null) {
                            listener.notifyAncOffDone();
                        }
                    }
                }
                return;
            case 1:
                if (status == 0 && data.length >= 1) {
                    String version = new String(data, 1, data.length - 1, StandardCharsets.US_ASCII).trim();
                    for (MmiListener listener : listeners()) {
                        if (listener != null) {
                            listener.notifyFwVersion(data[0], version);
                        }
                    }
                }
                return;
            case 2:
            case 3:
                listenerMgr().notifyMmiNoArgEvent(role(), status);
                return;
            case 4:
                if (status == 0 && data.length >= 2) {
                    listenerMgr().notifyMmiEvent(data[0], data[1]);
                }
                return;
            case 5:
                listenerMgr().notifyIrOnOff(status == 0 ? this.value : (byte) 0xFF);
                return;
            default:
                return;
        }
    }
}
