package racestep;

import fota.RaceFotaManager;
import packet.CommandPacket;
import stage.BaseStage;
import stage.SkipType;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Asks each device for the CRC32 of the partition region the image would cover ([role, address,
 * length]; answer [status, role, address, crc32]). When every device already holds the image the
 * rest of the update is skipped (All_stages); when every region is blank (all 0xFF) the erase is
 * skipped (Erase_stages). Mode 0 is the single-device compare, mode 1 the TWS one.
 */
public class ComparePartitionStep extends BaseStage {
    public final int mode;
    private int matched;
    private int blank;

    public ComparePartitionStep(RaceFotaManager manager, int mode) {
        super(manager);
        this.mode = mode;
        this.raceId = ID_PARTITION_CRC;
        this.respType = 0x5D;
    }

    @Override
    protected void genCmds() throws IOException {
        matched = 0;
        blank = 0;
        for (byte role : roles()) {
            byte[] image = image(role);
            if (image.length > fotaSize) {
                errorOccurred = true;
                errorCode = constant.FotaError.PARTITION_TOO_SMALL;
            }
            cmdQueue.offer(storageCmd(raceId, role, flashAddress, le32(image.length)));
        }
    }

    @Override
    protected void onResp(CommandPacket cmd, byte[] frame) {
        if (frame.length < 16) {
            return;
        }
        try {
            byte[] image = image(cmd.address[0]);
            long deviceCrc = readLe32(frame, 12) & 0xFFFFFFFFL;
            if (deviceCrc == crc32(image)) {
                matched++;
            } else {
                byte[] erased = new byte[image.length];
                Arrays.fill(erased, (byte) 0xFF);
                if (deviceCrc == crc32(erased)) {
                    blank++;
                }
            }
        } catch (IOException e) {
            logger.e(e);
        }
        if (completedCount == totalCount) {
            if (matched == totalCount) {
                skipType = SkipType.All_stages;
            } else if (blank == totalCount) {
                skipType = SkipType.Erase_stages;
            }
            logger.d(tag, "compare: " + skipType);
        }
    }

    public static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }
}
