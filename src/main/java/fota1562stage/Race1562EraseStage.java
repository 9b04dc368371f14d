package fota1562stage;

import fota1562.Lorvevel1562FotaMgr;
import fota1562types.FotaImage;
import fota1562types.FotaPartition;
import packet.CommandPacket;
import priority.TxPriority;

import java.io.IOException;

/**
 * Erases, one 4 KB block per command ([role, address, length]), the blocks the image covers. The
 * answer echoes role and address.
 */
public class Race1562EraseStage extends Race1562Stage {

    public Race1562EraseStage(Lorvevel1562FotaMgr manager) {
        super(manager);
        this.raceId = ID_ERASE_BLOCK;
        this.respType = 0x5D;
        this.stageId = FotaImage.ErasePartition;
        this.errorCode = FotaPartition.ERASE_FAIL;
        this.priority = TxPriority.Low;
    }

    @Override
    protected void genCmds() throws IOException {
        int pages = 0;
        for (byte role : roles()) {
            byte[] image = image(role);
            pages += (image.length + PAGE_SIZE - 1) / PAGE_SIZE;
            int blocks = blockCount(image);
            erasedBlocks.put(role, new boolean[blocks]);
            for (int i = 0; i < blocks; i++) {
                cmdQueue.offer(storageCmd(raceId, role, flashAddress + i * BLOCK_SIZE, le32(BLOCK_SIZE)));
            }
        }
        eraseTotal = cmdQueue.size();
        // the write's share of the progress is known before it starts
        writeTotal = pages;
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
