package peqstage;

import app.lorvevel.handler.ChipRegisterConfig;

/** {@link PeqStageLoadUiExtData} on the partner: the same read, relayed. */
public final class PeqStageLoadUiExtDataRelay extends PeqStageLoadUiExtData {
    public PeqStageLoadUiExtDataRelay(ChipRegisterConfig config, int nvKey, int offset) {
        super(config, nvKey, offset);
        this.isRelay = true;
        this.name = "PeqStageLoadUiExtDataRelay";
    }
}
