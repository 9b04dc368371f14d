package step;

import app.fota2.FotaStage;
import app.fota2.QueryStage;
import app.fota2.StageType;
import fota2.FotaController;
import fota2.FotaError;
import image.FotaImage;

import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Compares the agent's FOTA partition with the image, 4 KB block by block (0x0431:
 * [role, address(4), length(4)], answered [status, role, address(4), crc32(4)]). Blocks whose CRC
 * differs are kept in the session's dirtyBlocks. When no block differs, the erase and program
 * stages are skipped (CompareErase_stages); when every differing block is already erased, only
 * the erase is skipped (Compare_stages). In a TWS update the partner's blocks are the agent's.
 */
public final class CompareStep extends FotaStage {
    private static final int ROLE = 0;
    private boolean allErased = true;

    public CompareStep(FotaController controller) {
        super(controller);
        this.expectedRaceId = QueryStage.ID_PARTITION_CRC;
        // the flash answers come as an indication (0x5D) as well as a response (0x5B)
        this.alternateRaceType = 0x5D;
        this.logTag = "FotaStage_Compare";
    }

    public static long crc(byte[] data, int from, int to) {
        CRC32 crc = new CRC32();
        crc.update(data, from, to - from);
        return crc.getValue();
    }

    @Override
    public void buildCommands() {
        // A transfer starts here: the shared page totals its progress is counted in start again.
        recvTotal = sentTotal = errorTotal = 0;
        try {
            byte[] image = QueryStage.image(controller, ROLE);
            FotaImage session = controller.getAgentSession();
            session.dirtyBlocks.clear();
            for (int offset = 0; offset < image.length; offset += QueryStage.BLOCK_SIZE) {
                int address = session.partitionAddress + offset;
                byte[] payload = new byte[9];
                payload[0] = ROLE;
                System.arraycopy(QueryStage.int32(address), 0, payload, 1, 4);
                // the last block only as far as the image goes, the length its CRC is compared over
                System.arraycopy(QueryStage.int32(Math.min(QueryStage.BLOCK_SIZE, image.length - offset)), 0, payload, 5, 4);
                String key = Integer.toHexString(address);
                sentCmds.put(key, QueryStage.command(payload, expectedRaceId, address));
                cmdQueue.offer(sentCmds.get(key));
            }
        } catch (java.io.IOException e) {
            logger.e(e);
            hasError = true;
            errorState = FotaError.EXCEPTION;
        }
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
        long deviceCrc = QueryStage.readInt32(data, 12) & 0xFFFFFFFFL;
        byte[] image = session.data;
        int end = Math.min(image.length, offset + QueryStage.BLOCK_SIZE);
        if (status != 0 || deviceCrc != crc(image, offset, end)) {
            session.dirtyBlocks.add(offset);
            byte[] erased = new byte[QueryStage.BLOCK_SIZE];
            Arrays.fill(erased, (byte) 0xFF);
            if (status != 0 || deviceCrc != crc(erased, 0, erased.length)) {
                allErased = false;
            }
        }
        if (isCompleted()) {
            java.util.Collections.sort(session.dirtyBlocks);
            // In a TWS update the partner carries the same firmware as the agent, so its image
            // goes into the same blocks.
            FotaImage partner = controller.getPartnerSession();
            if (partner != null && partner != session) {
                partner.dirtyBlocks.clear();
                partner.dirtyBlocks.addAll(session.dirtyBlocks);
            }
            if (session.dirtyBlocks.isEmpty()) {
                skipType = StageType.CompareErase_stages;
            } else if (allErased) {
                skipType = StageType.Compare_stages;
            }
        }
        return true;
    }
}
