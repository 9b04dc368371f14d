package racestep;

import fota.RaceFotaManager;
import packet.CommandPacket;
import stage.BaseStage;

import java.io.IOException;

/**
 * Erases, one 4 KB block per command ([role, address, length]), the blocks the image covers that
 * the erase status did not report as already erased. The answer echoes role and address.
 */
public class ErasePartitionStep extends BaseStage {

    public ErasePartitionStep(RaceFotaManager manager) {
        super(manager);
        this.raceId = ID_ERASE_BLOCK;
        this.respType = 0x5D;
    }

    @Override
    protected void genCmds() throws IOException {
        // the write's page count too, so that progress splits between erase and write from the start
        writeTotal = 0;
        for (byte role : roles()) {
            writeTotal += (image(role).length + PAGE_SIZE - 1) / PAGE_SIZE;
            int blocks = blockCount(image(role));
            boolean[] erased = erasedBlocks.get(role);
            for (int i = 0; i < blocks; i++) {
                if (erased != null && i < erased.length && erased[i]) {
                    continue;
                }
                cmdQueue.offer(storageCmd(raceId, role, flashAddress + i * BLOCK_SIZE, le32(BLOCK_SIZE)));
            }
        }
        eraseTotal = cmdQueue.size();
    }

    @Override
    protected void onResp(CommandPacket cmd, byte[] frame) {
        boolean[] erased = erasedBlocks.get(cmd.address[0]);
        int block = (readLe32(cmd.address, 1) - flashAddress) / BLOCK_SIZE;
        if (erased != null && block >= 0 && block < erased.length) {
            erased[block] = true;
        }
    }
}
