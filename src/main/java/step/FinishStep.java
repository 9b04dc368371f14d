package step;

import constant.FotaStage;
import fota.RaceFotaManager;
import racestep.ComparePartitionStep;
import stage.BaseStage;

import java.io.IOException;

/**
 * Has each device check what was written: [role, address, length, crc32 of the image]; the
 * device answers status 0 when the CRC of its flash region matches.
 */
public class FinishStep extends BaseStage {

    public FinishStep(RaceFotaManager manager) {
        super(manager);
        this.raceId = ID_INTEGRITY;
        this.stageEnum = FotaStage.CheckIntegrity;
    }

    @Override
    protected void genCmds() throws IOException {
        for (byte role : roles()) {
            byte[] image = image(role);
            byte[] extra = new byte[8];
            System.arraycopy(le32(image.length), 0, extra, 0, 4);
            System.arraycopy(le32((int) ComparePartitionStep.crc32(image)), 0, extra, 4, 4);
            cmdQueue.offer(storageCmd(raceId, role, flashAddress, extra));
        }
    }
}
