package fota1562stage;

import fota1562.Lorvevel1562FotaMgr;
import fota1562types.FotaImage;
import fota1562types.FotaPartition;
import packet.CommandPacket;
import stage1562.Race1562SkipType;

import java.io.IOException;
import java.util.Arrays;

/**
 * Asks each device for the CRC32 of the partition region the image would cover ([role, address,
 * length]; answer [status, role, address, crc32]). When every device already holds the image the
 * erase and write are skipped (All_stages); when every region is blank (all 0xFF) the erase is
 * skipped (Erase_stages). An image larger than the partition fails the
 * update at the first answer.
 */
public class Race1562CompareStage extends Race1562Stage {
    private int matched;
    private int blank;

    public Race1562CompareStage(Lorvevel1562FotaMgr manager) {
        super(manager);
        this.raceId = ID_PARTITION_CRC;
        this.respType = 0x5D;
        this.stageId = FotaImage.ComparePartition;
    }

    @Override
    protected void genCmds() throws IOException {
        matched = 0;
        blank = 0;
        for (byte role : roles()) {
            byte[] image = image(role);
            if (image.length > partitionSize) {
                errorCode = FotaPartition.PARTITION_TOO_SMALL;
                errorOccurred = true;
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
                skipType = Race1562SkipType.All_stages;
            } else if (blank == totalCount) {
                skipType = Race1562SkipType.Erase_stages;
            }
            logger.d(tag, "compare: " + skipType);
        }
    }
}
