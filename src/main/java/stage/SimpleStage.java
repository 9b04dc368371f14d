package stage;

import java.nio.charset.StandardCharsets;

import app.lorvevel.mmi.MmiListener;
import mmi.DeviceShareMgr;
import mmi.MmiManager;

/**
 * A stage carrying one short value, by kind: 0..3 read the NV key in value (the device names:
 * -3582 the default name, -3581 the name the user set), 0/2 from the agent and 1/3 relayed to the
 * partner; 4/5 reload the NV key in value on agent / partner (2569); 6/7 reserve value bytes for
 * the NV write that follows (2563) on agent / partner.
 */
public class SimpleStage extends MmiStage {
    public final int kind;
    public short value;

    public SimpleStage(MmiManager manager, int kind) {
        super(manager);
        this.kind = kind;
    }

    /** A reload of nvKey: kind 4 on the agent, 5 relayed to the partner. */
    public SimpleStage(MmiManager manager, short nvKey, int kind) {
        this(manager, kind);
        this.value = nvKey;
        this.checkResponse = true;
        if (kind == 5) {
            this.raceId = 3329;
            this.raceType = 93;
            this.relayRaceId = 2569;
            this.relayRaceType = 91;
            this.isRelay = true;
        } else {
            this.raceId = 2569;
            this.raceType = 91;
        }
    }

    public SimpleStage(DeviceShareMgr manager, int kind) {
        super(manager);
        this.kind = kind;
    }

    /** A reload of nvKey on DeviceShareMgr's queue: kind 4 on the agent, 5 relayed to the partner. */
    public SimpleStage(DeviceShareMgr manager, short nvKey, int kind) {
        this(manager, kind);
        this.value = nvKey;
        this.checkResponse = true;
        if (kind == 5) {
            this.raceId = 3329;
            this.raceType = 93;
            this.relayRaceId = 2569;
            this.relayRaceType = 91;
            this.isRelay = true;
        } else {
            this.raceId = 2569;
            this.raceType = 91;
        }
    }

    @Override
    public byte role() {
        if (this.kind <= 3) {
            return (this.kind & 1) == 1 ? role.FotaRole.PARTNER.getId() : role.FotaRole.AGENT.getId();
        }
        return super.role();
    }

    @Override
    protected byte[] payload() {
        return key(this.value, null);
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        if (this.kind <= 3) {
            if (status != 0) {
                return;
            }
            // The name ends at its first zero byte.
            byte[] data = data(answer);
            int end = 0;
            while (end < data.length && data[end] != 0) {
                end++;
            }
            String name = new String(data, 0, end, StandardCharsets.UTF_8);
            if (this.shareMgr != null) {
                shareListeners().notifyDeviceName(role(), this.value == -3582, name);
                return;
            }
            listenerMgr().notifyRoleChange(role(), this.value == -3582, name);
        } else if ((this.kind == 4 || this.kind == 5) && this.shareMgr != null) {
            // On DeviceShareMgr's queue the last reload ends its flow (gesture or multi-AI set).
            if (isLastShareStage()) {
                shareListeners().notifyMmiResult(role(), status);
            }
        } else if (this.kind == 4 || this.kind == 5) {
            listenerMgr().notifyMmiToggle(role(), status);
        }
    }
}
