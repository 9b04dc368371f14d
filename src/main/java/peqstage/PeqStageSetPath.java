package peqstage;

import app.lorvevel.handler.ChipRegisterConfig;

/**
 * Sets the path of a kind to the one last read by {@link PeqStageGetPath}: payload 1 (set), the
 * path type and the path; the answer is a status byte.
 */
public final class PeqStageSetPath extends PeqStage {
    public final PeqPathType pathType;

    public PeqStageSetPath(ChipRegisterConfig config, PeqPathType pathType) {
        super(config, RACE_PEQ_PATH);
        this.pathType = pathType;
    }

    @Override
    protected byte[] getPayload() {
        return new byte[]{1, (byte) pathType.id, (byte) config.peqPath};
    }
}
