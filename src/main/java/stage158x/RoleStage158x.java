package stage158x;

import app.renmezo.command.BaseRequest;
import mmi.MmiManager;
import role.FotaRole;

/** Reads the product record at nvKey (2560) of role: kind 0 the agent, 1 relayed to the partner. */
public class RoleStage158x extends BaseRequest {
    public final int kind;
    public int nvKey;
    public FotaRole role;

    public RoleStage158x(MmiManager manager, int kind) {
        super(manager);
        this.kind = kind;
        this.raceId = 2560;
        this.raceType = 91;
    }

    @Override
    protected byte[] payload() {
        return key(this.nvKey, null);
    }
}
