package twsstep;

import constant.FotaError;
import fota.RaceFotaManager;
import packet.CommandPacket;
import stage.BaseStage;
import stage.SkipType;

import java.io.IOException;

/**
 * Asks each device which 4 KB blocks of the image's region are already erased ([role, address,
 * length]; answer [status, role, address, bitmap], bit i of the bitmap, low bit first, set when
 * block i is erased). Every block erased skips compare and erase (CompareErase_stages); some
 * erased, as after an interrupted update, skips the compare (Compare_stages).
 */
public class EraseStatusStep extends BaseStage {
    private int allErased;
    private int someErased;

    public EraseStatusStep(RaceFotaManager manager) {
        super(manager);
        this.raceId = ID_ERASE_STATUS;
        this.respType = 0x5D;
    }

    @Override
    protected void genCmds() throws IOException {
        allErased = 0;
        someErased = 0;
        for (byte role : roles()) {
            byte[] image = image(role);
            if (image.length > fotaSize) {
                errorOccurred = true;
                errorCode = FotaError.PARTITION_TOO_SMALL;
            }
            erasedBlocks.put(role, new boolean[blockCount(image)]);
            cmdQueue.offer(storageCmd(raceId, role, flashAddress, le32(image.length)));
        }
    }

    @Override
    protected void onResp(CommandPacket cmd, byte[] frame) {
        boolean[] erased = erasedBlocks.get(cmd.address[0]);
        int count = 0;
        for (int i = 0; i < erased.length; i++) {
            int at = 12 + i / 8;
            erased[i] = at < frame.length && (frame[at] >> (i % 8) & 1) != 0;
            if (erased[i]) {
                count++;
            }
        }
        if (count == erased.length) {
            allErased++;
        } else if (count > 0) {
            someErased++;
        }
        if (completedCount == totalCount) {
            if (allErased == totalCount) {
                skipType = SkipType.CompareErase_stages;
            } else if (allErased + someErased > 0) {
                skipType = SkipType.Compare_stages;
            }
            logger.d(tag, "erase status: " + skipType);
        }
    }
}
