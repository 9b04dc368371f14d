package peqstage;

import app.lorvevel.handler.ChipRegisterConfig;

/** Writes the store's PEQ group buffer back to its NV key and marks that side done. */
public final class PeqStageUpdateNvKey extends PeqStage.NvWrite {
    public PeqStageUpdateNvKey(ChipRegisterConfig config) {
        super(config, ChipRegisterConfig.baseRegisterId, config.peqData.getNvBuffer());
        this.name = "PeqStageUpdateNvKey";
    }

    @Override
    protected boolean onResp(byte[] packet, int at) {
        if (!super.onResp(packet, at)) {
            return false;
        }
        this.config.peqData.doneFlags[isRelay ? 1 : 0] = 1;
        return true;
    }
}
