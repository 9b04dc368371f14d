package peqstage;

import app.lorvevel.handler.ChipRegisterConfig;

/** Makes the preset at a one-based index the running one; on success the store records it. */
public final class PeqStageSelectIndex extends PeqStage {
    public final byte index;

    public PeqStageSelectIndex(ChipRegisterConfig config, byte index) {
        super(config, RACE_PEQ_SELECT_INDEX);
        this.index = index;
    }

    @Override
    protected byte[] getPayload() {
        return new byte[]{index};
    }

    @Override
    protected boolean onResp(byte[] packet, int at) {
        if (!super.onResp(packet, at)) {
            return false;
        }
        this.config.peqData.runningIndex = index & 0xFF;
        return true;
    }
}
