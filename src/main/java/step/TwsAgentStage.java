package step;

import app.fota2.FotaStage;
import app.fota2.QueryStage;
import fota2.FotaController;
import fota2.FotaError;
import image.FotaImage;

import java.util.Arrays;

/**
 * Writes the image of one role into the blocks that differ (0x0402, 256-byte pages:
 * [role, address(4), data]); the answer echoes role and address, so in background mode the
 * pages may be answered in any order. The agent's pages count into FotaStage.recvTotal (the
 * manager's progress split).
 */
public class TwsAgentStage extends FotaStage {
    public final byte role;

    public TwsAgentStage(FotaController controller) {
        this(controller, (byte) 0);
    }

    protected TwsAgentStage(FotaController controller, byte role) {
        super(controller);
        this.role = role;
        this.expectedRaceId = QueryStage.ID_WRITE_PAGE;
        this.logTag = "FotaStage_Program_" + role;
    }

    /**
     * Adds this stage's page count to the shared total its progress is counted in, and, as the
     * transfer's first write, what follows it (a single update's verify read-back, a block each)
     * to sentTotal, so that the managers' split is right from the start.
     */
    protected void addToTotal(int pages) throws java.io.IOException {
        recvTotal += pages;
        sentTotal += controller.getAgentSession().dirtyBlocks.size();
    }

    /** The pages the role's image takes in its session's dirty blocks, as buildCommands writes them. */
    protected static int pages(FotaController controller, byte role) throws java.io.IOException {
        byte[] image = QueryStage.image(controller, role);
        FotaImage session = role == 0 ? controller.getAgentSession() : controller.getPartnerSession();
        int pages = 0;
        for (int block : session.dirtyBlocks) {
            pages += Math.max(0, (Math.min(image.length, block + QueryStage.BLOCK_SIZE) - block + QueryStage.PAGE_SIZE - 1) / QueryStage.PAGE_SIZE);
        }
        return pages;
    }

    @Override
    public void buildCommands() {
        try {
            byte[] image = QueryStage.image(controller, role);
            FotaImage session = role == 0 ? controller.getAgentSession() : controller.getPartnerSession();
            for (int block : session.dirtyBlocks) {
                int end = Math.min(image.length, block + QueryStage.BLOCK_SIZE);
                for (int offset = block; offset < end; offset += QueryStage.PAGE_SIZE) {
                    byte[] page = Arrays.copyOfRange(image, offset, Math.min(end, offset + QueryStage.PAGE_SIZE));
                    int address = session.partitionAddress + offset;
                    byte[] payload = new byte[5 + page.length];
                    payload[0] = role;
                    System.arraycopy(QueryStage.int32(address), 0, payload, 1, 4);
                    System.arraycopy(page, 0, payload, 5, page.length);
                    String key = Integer.toHexString(address);
                    sentCmds.put(key, QueryStage.command(payload, expectedRaceId, address));
                    cmdQueue.offer(sentCmds.get(key));
                }
            }
            addToTotal(sentCmds.size());
        } catch (java.io.IOException e) {
            logger.e(e);
            hasError = true;
            errorState = FotaError.EXCEPTION;
        }
        totalCount = sentCmds.size();
    }

    @Override
    public boolean handleStageResponse(byte[] data, byte status, int raceType) {
        // [status, role, address(4)]
        if (data.length < 12 || data[7] != role) {
            return false;
        }
        packet.CommandPacket packet = (packet.CommandPacket) sentCmds.get(Integer.toHexString(QueryStage.readInt32(data, 8)));
        if (packet == null || packet.isDone()) {
            return false;
        }
        if (status != 0) {
            hasError = true;
            errorState = FotaError.PROGRAM_FAIL;
            return true;
        }
        packet.markDone();
        completedCount++;
        return true;
    }
}
