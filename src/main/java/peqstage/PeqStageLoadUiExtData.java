package peqstage;

import app.lorvevel.handler.ChipRegisterConfig;
import peqdata.PeqUiExtData;

/**
 * Reads a preset's NV value and takes the ext data at offset: the store keeps the value and the
 * ext data, and the PEQ listeners get the ext data.
 */
public class PeqStageLoadUiExtData extends PeqStage.NvRead {
    public final int offset;

    public PeqStageLoadUiExtData(ChipRegisterConfig config, int nvKey, int offset) {
        super(config, nvKey);
        this.offset = offset;
        this.name = "PeqStageLoadUiExtData";
    }

    @Override
    protected boolean onValue(byte[] value) {
        PeqUiExtData ext = PeqUiExtData.parse(value, offset);
        if (ext == null) {
            return false;
        }
        this.config.peqData.nvValue = value;
        this.config.peqData.uiExtData = ext;
        this.config.listenerMgr.notifyPeqUiExtData(ext);
        return true;
    }
}
