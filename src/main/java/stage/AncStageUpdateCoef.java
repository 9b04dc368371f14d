package stage;

import ancdata.TriggerCoef;
import app.anc.AncManager;
import util.ByteUtil;

/**
 * Writes the user-trigger coefficients to one earbud (kind 0 the agent, kind 1 the partner by
 * relay): the type byte, then with useCoef the side's 4-byte threshold and 188 coefficient bytes
 * (left for the agent, right for the partner). Without useCoef only the type is sent and the
 * earbud takes the coefficients it holds.
 */
public final class AncStageUpdateCoef extends AncStage {
    public final int kind;
    public int type;
    public boolean useCoef;
    public TriggerCoef coef;

    public AncStageUpdateCoef(AncManager manager, int kind) {
        super(manager);
        this.kind = kind;
    }

    @Override
    protected byte[] payload() {
        if (!this.useCoef) {
            return new byte[]{(byte) this.type};
        }
        boolean partner = this.kind == 1;
        byte[] threshold = ByteUtil.valueToBytes(partner ? this.coef.rightThreshold : this.coef.leftThreshold);
        byte[] values = partner ? this.coef.rightCoef : this.coef.leftCoef;
        byte[] out = new byte[1 + 4 + values.length];
        out[0] = (byte) this.type;
        System.arraycopy(threshold, 0, out, 1, 4);
        System.arraycopy(values, 0, out, 5, values.length);
        return out;
    }
}
