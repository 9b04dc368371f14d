package fota1562stage;

import fota1562.Lorvevel1562FotaMgr;
import fota1562types.FotaImage;
import fota1562types.FotaPartition;
import priority.TxPriority;

import java.io.IOException;
import java.util.Arrays;

/**
 * Writes the image page by page (256 bytes): [role, address, data]. The answer echoes role and
 * address, so with several pages in flight they may be answered in any order.
 */
public class Race1562WriteStage extends Race1562Stage {

    public Race1562WriteStage(Lorvevel1562FotaMgr manager) {
        super(manager);
        this.raceId = ID_WRITE_PAGE;
        this.stageId = FotaImage.WriteFlash;
        this.errorCode = FotaPartition.WRITE_FAIL;
        this.priority = TxPriority.Low;
    }

    @Override
    protected void genCmds() throws IOException {
        for (byte role : roles()) {
            byte[] image = image(role);
            for (int offset = 0; offset < image.length; offset += PAGE_SIZE) {
                byte[] page = Arrays.copyOfRange(image, offset, Math.min(image.length, offset + PAGE_SIZE));
                cmdQueue.offer(storageCmd(raceId, role, flashAddress + offset, page));
            }
        }
        writeTotal = cmdQueue.size();
    }
}
