package step;

import constant.FotaError;
import constant.FotaStage;
import fota.RaceFotaManager;
import packet.CommandPacket;
import stage.BaseStage;

/**
 * Cancels the update on the device ([7, 1 single | 3 TWS, reason 0 = user]); once the device
 * acknowledges, the update ends as cancelled by the user.
 */
public class CancelStep extends BaseStage {

    public CancelStep(RaceFotaManager manager) {
        super(manager);
        this.raceId = ID_CANCEL;
        this.stageEnum = FotaStage.Cancel;
    }

    @Override
    protected void genCmds() {
        cmdQueue.offer(new CommandPacket(new byte[]{7, (byte) (isDual ? 3 : 1), 0}, (byte) 0x5A, raceId));
    }

    @Override
    protected void onResp(CommandPacket cmd, byte[] frame) {
        CommandPacket.fotaActive = false;
        manager.running = false;
        manager.callback.notifyError2(FotaStage.Cancel, FotaError.USER_CANCELLED);
    }
}
