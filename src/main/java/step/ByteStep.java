package step;

import app.fota2.FotaStage;
import app.fota2.QueryStage;
import fota2.FotaController;
import fota2.FotaError;

/**
 * Asks the device to check the integrity of the whole written image of one role (0x1C01, the
 * one-byte payload [role]); the last step of the transfer (progress 99 to 100).
 */
public final class ByteStep extends FotaStage {
    public final byte role;

    public ByteStep(FotaController controller, byte role) {
        super(controller);
        this.role = role;
        this.expectedRaceId = QueryStage.ID_INTEGRITY;
        this.timeoutMs = 15000;
        this.logTag = "FotaStage_Integrity_" + role;
    }

    @Override
    public void buildCommands() {
        sentCmds.put(logTag, QueryStage.command(new byte[]{role}, expectedRaceId, 0));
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
            errorState = FotaError.INTEGRITY_CHECK_FAIL;
        }
        return true;
    }
}
