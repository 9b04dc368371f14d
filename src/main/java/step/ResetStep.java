package step;

import app.fota2.FotaStage;
import app.fota2.QueryStage;
import fota2.FotaController;
import fota2.FotaError;
import image.FotaImage;

/**
 * Reads back the CRC of every block that was written (0x0431, as CompareStep) and checks it
 * against the image; a block that still differs fails the update (INTEGRITY_CHECK_FAIL).
 */
public final class ResetStep extends FotaStage {
    public ResetStep(FotaController controller) {
        super(controller);
        this.expectedRaceId = QueryStage.ID_PARTITION_CRC;
        // the flash answers come as an indication (0x5D) as well as a response (0x5B)
        this.alternateRaceType = 0x5D;
        this.logTag = "FotaStage_Verify";
    }

    @Override
    public void buildCommands() {
        FotaImage session = controller.getAgentSession();
        for (int block : session.dirtyBlocks) {
            int address = session.partitionAddress + block;
            byte[] payload = new byte[9];
            System.arraycopy(QueryStage.int32(address), 0, payload, 1, 4);
            // as CompareStep: the last block only as far as the image goes
            System.arraycopy(QueryStage.int32(Math.min(QueryStage.BLOCK_SIZE, session.data.length - block)), 0, payload, 5, 4);
            String key = Integer.toHexString(address);
            sentCmds.put(key, QueryStage.command(payload, expectedRaceId, address));
            cmdQueue.offer(sentCmds.get(key));
        }
        // the read-back is the transfer's last share of progress (the managers' ResetStep range),
        // counted in sentTotal as the write started (TwsAgentStage)
        totalCount = sentCmds.size();
    }

    @Override
    public boolean handleStageResponse(byte[] data, byte status, int raceType) {
        if (data.length < 16) {
            return false;
        }
        int address = QueryStage.readInt32(data, 8);
        packet.CommandPacket packet = (packet.CommandPacket) sentCmds.get(Integer.toHexString(address));
        if (packet == null || packet.isDone()) {
            return false;
        }
        packet.markDone();
        completedCount++;
        FotaImage session = controller.getAgentSession();
        int offset = address - session.partitionAddress;
        int end = Math.min(session.data.length, offset + QueryStage.BLOCK_SIZE);
        if (status != 0 || (QueryStage.readInt32(data, 12) & 0xFFFFFFFFL) != CompareStep.crc(session.data, offset, end)) {
            hasError = true;
            errorState = FotaError.INTEGRITY_CHECK_FAIL;
        }
        return true;
    }
}
