package racestep;

import fota.RaceFotaManager;
import stage.BaseStage;

import java.io.IOException;
import java.util.Arrays;

/**
 * Writes the image page by page (256 bytes): [role, address, data]. The answer echoes role and
 * address, so in batch mode the pages may be answered in any order.
 */
public class WriteFlashStep extends BaseStage {

    public WriteFlashStep(RaceFotaManager manager) {
        super(manager);
        this.raceId = ID_WRITE_PAGE;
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
