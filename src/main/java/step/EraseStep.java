package step;

import app.fota2.FotaStage;
import app.fota2.QueryStage;
import app.fota2.StageType;
import fota2.FotaController;
import fota2.FotaError;
import image.FotaImage;

/**
 * Erases the 4 KB blocks (of the agent, and of the partner in a TWS update) that differ from the image (0x0404: [role, address(4),
 * length(4)], answered [status, role, address(4)]). With nothing to erase, every stage registered
 * under All_stages is skipped.
 */
public final class EraseStep extends FotaStage {
    public EraseStep(FotaController controller) {
        super(controller);
        this.expectedRaceId = QueryStage.ID_ERASE_BLOCK;
        // the flash answers come as an indication (0x5D) as well as a response (0x5B)
        this.alternateRaceType = 0x5D;
        this.logTag = "FotaStage_Erase";
    }

    @Override
    public void buildCommands() {
        FotaImage agent = controller.getAgentSession();
        FotaImage partner = controller.getPartnerSession();
        for (byte role = 0; role < 2; role++) {
            FotaImage session = role == 0 ? agent : partner;
            if (session == null || (role == 1 && session == agent)) {
                continue;
            }
            for (int block : session.dirtyBlocks) {
                int address = session.partitionAddress + block;
                byte[] payload = new byte[9];
                payload[0] = role;
                System.arraycopy(QueryStage.int32(address), 0, payload, 1, 4);
                System.arraycopy(QueryStage.int32(QueryStage.BLOCK_SIZE), 0, payload, 5, 4);
                String key = role + ":" + Integer.toHexString(address);
                sentCmds.put(key, QueryStage.command(payload, expectedRaceId, address));
                cmdQueue.offer(sentCmds.get(key));
            }
        }
        totalCount = sentCmds.size();
        if (totalCount == 0) {
            skipType = StageType.All_stages;
        }
    }

    @Override
    public boolean handleStageResponse(byte[] data, byte status, int raceType) {
        if (data.length < 12) {
            return false;
        }
        packet.CommandPacket packet = (packet.CommandPacket) sentCmds.get(data[7] + ":" + Integer.toHexString(QueryStage.readInt32(data, 8)));
        if (packet == null || packet.isDone()) {
            return false;
        }
        if (status != 0) {
            hasError = true;
            errorState = FotaError.ERASE_FAIL;
            return true;
        }
        packet.markDone();
        completedCount++;
        return true;
    }
}
