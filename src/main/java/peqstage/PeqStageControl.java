package peqstage;

import app.lorvevel.handler.ChipRegisterConfig;

/** One PEQ control operation: the payload is the operation byte. */
public final class PeqStageControl extends PeqStage {
    public final int operation;

    public PeqStageControl(ChipRegisterConfig config, int operation) {
        super(config, RACE_PEQ_CONTROL);
        this.operation = operation;
        this.name = "PeqStageControl(" + operation + ")";
    }

    @Override
    protected byte[] getPayload() {
        return new byte[]{(byte) operation};
    }
}
