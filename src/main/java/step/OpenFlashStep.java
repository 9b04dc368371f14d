package step;

import constant.FotaStage;
import fota.RaceFotaManager;
import packet.CommandPacket;
import stage.BaseStage;

/**
 * Opens the update on the device: from here on packets carry the FOTA channel flag, and the
 * start command ([1 single | 3 TWS, update type]) tells the device to accept flash commands.
 * Images read for an earlier update are dropped.
 */
public class OpenFlashStep extends BaseStage {
    public final boolean dual;

    public OpenFlashStep(RaceFotaManager manager, boolean dual) {
        super(manager);
        this.dual = dual;
        this.raceId = ID_START;
        this.stageEnum = FotaStage.StartFota;
    }

    @Override
    protected void genCmds() {
        images.clear();
        erasedBlocks.clear();
        CommandPacket.fotaActive = true;
        cmdQueue.offer(new CommandPacket(new byte[]{(byte) (dual ? 3 : 1), (byte) fotaMode}, (byte) 0x5A, raceId));
    }
}
