package stage158x;

import app.renmezo.command.BaseRequest;
import mmi.MmiManager;

/** Reloads the NV key nvKeyId (2569) on the agent (kind 2) or the partner (kind 3). */
public class ReloadNvStage158x extends BaseRequest {
    public final int kind;
    public int nvKeyId;

    public ReloadNvStage158x(MmiManager manager, int kind) {
        super(manager);
        this.kind = kind;
        this.checkResponse = true;
    }

    @Override
    protected byte[] payload() {
        return key(this.nvKeyId, null);
    }
}
