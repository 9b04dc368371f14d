package stage;

import mmi.DeviceShareMgr;
import mmi.MmiManager;
import role.FotaRole;
import util.ByteUtil;

/**
 * Reads the product record at nvKey (2560) of role (kind 0 agent, 1 relayed to the partner): VID
 * and PID, two bytes each, low byte first; reported as hex text through notifyFwInfo.
 */
public class RoleStage extends MmiStage {
    public final int kind;
    public int nvKey;
    public FotaRole role;

    public RoleStage(MmiManager manager, int kind) {
        super(manager);
        this.kind = kind;
        this.raceId = 2560;
        this.raceType = 91;
    }

    public RoleStage(DeviceShareMgr manager, int kind) {
        super(manager);
        this.kind = kind;
        this.raceId = 2560;
        this.raceType = 91;
    }

    @Override
    protected byte[] payload() {
        return key(this.nvKey, null);
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        byte[] data = data(answer);
        if (status != 0 || data.length < 4) {
            return;
        }
        String vid = ByteUtil.bytesToHex("", new byte[]{data[1], data[0]});
        String pid = ByteUtil.bytesToHex("", new byte[]{data[3], data[2]});
        if (this.shareMgr != null) {
            shareListeners().notifyFwInfo(this.role, vid, pid);
            return;
        }
        for (app.lorvevel.mmi.MmiListener listener : listeners()) {
            if (listener != null) {
                listener.notifyFwInfo(this.role.getId(), vid, pid);
            }
        }
    }
}
