package step;

import constant.FotaStage;
import fota.RaceFotaManager;
import packet.CommandPacket;
import role.FotaRole;
import stage.BaseStage;

/**
 * The device's FOTA state, a 16-bit value kept across reboots (0x0211 / 0x0311 once a single /
 * TWS image is fully written). Without a state the step reads it ([role]; answer [status, role,
 * state LE]) into the manager's fwState; with one it writes it ([role, state LE]) and, once the
 * device accepts it, keeps it as fwState.
 */
public class CommandStep extends BaseStage {
    public final int state;
    public byte role = FotaRole.AGENT.getId();

    /** Reads the state. */
    public CommandStep(RaceFotaManager manager) {
        super(manager);
        this.state = -1;
        this.raceId = ID_STATE_QUERY;
        this.stageEnum = FotaStage.QueryState;
    }

    /** Writes state. */
    public CommandStep(RaceFotaManager manager, int state) {
        super(manager);
        this.state = state;
        this.raceId = ID_STATE_WRITE;
        this.stageEnum = FotaStage.UpdateState;
        this.tag = getClass().getSimpleName() + String.format("_%04X", state);
    }

    @Override
    protected void genCmds() {
        byte[] payload = state < 0 ? new byte[]{role} : new byte[]{role, (byte) state, (byte) (state >> 8)};
        CommandPacket cmd = new CommandPacket(payload, (byte) 0x5A, raceId);
        cmd.address = new byte[]{role};
        cmdQueue.offer(cmd);
    }

    @Override
    protected void onResp(CommandPacket cmd, byte[] frame) {
        if (state >= 0) {
            if (role == FotaRole.AGENT.getId()) {
                manager.fwState = state;
            }
        } else if (frame.length >= 10) {
            manager.fwState = (frame[8] & 255) | (frame[9] & 255) << 8;
            logger.d(tag, String.format("state %04X", manager.fwState));
        }
    }
}
