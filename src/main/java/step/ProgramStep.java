package step;

import app.fota2.FotaStage;
import app.fota2.QueryStage;
import fota2.FotaController;

/**
 * Writes the device's 16-bit FOTA state (0x1C06: [role, state low, state high]), which the device
 * keeps across reboots: 0x0200 (512) transfer started, 0x0201 (513) written, 0x0210 (528)
 * verified, 0x0211 (529) programmed and ready to commit.
 */
public final class ProgramStep extends FotaStage {
    public final int state;
    public final byte role;

    public ProgramStep(FotaController controller, int state, int role) {
        super(controller);
        this.state = state;
        this.role = (byte) role;
        this.expectedRaceId = QueryStage.ID_STATE_WRITE;
        this.logTag = "FotaStage_WriteState_" + Integer.toHexString(state);
    }

    @Override
    public void buildCommands() {
        sentCmds.put(logTag, QueryStage.command(new byte[]{role, (byte) state, (byte) (state >> 8)}, expectedRaceId, 0));
        cmdQueue.offer(sentCmds.get(logTag));
        totalCount = 1;
    }

    @Override
    public boolean handleStageResponse(byte[] data, byte status, int raceType) {
        packet.CommandPacket packet = (packet.CommandPacket) sentCmds.get(logTag);
        if (packet.isDone()) {
            return false;
        }
        packet.markDone();
        completedCount = 1;
        if (status != 0) {
            hasError = true;
        }
        return true;
    }
}
