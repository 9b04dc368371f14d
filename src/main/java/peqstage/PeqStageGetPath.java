package peqstage;

import app.lorvevel.handler.ChipRegisterConfig;

/**
 * Reads the device's path of a kind: payload 0 (get) and the path type; the answer is the status
 * and the path, kept in the manager's {@code peqPath}.
 */
public final class PeqStageGetPath extends PeqStage {
    public final PeqPathType pathType;

    public PeqStageGetPath(ChipRegisterConfig config, PeqPathType pathType) {
        super(config, RACE_PEQ_PATH);
        this.pathType = pathType;
    }

    @Override
    protected byte[] getPayload() {
        return new byte[]{0, (byte) pathType.id};
    }

    @Override
    protected boolean onResp(byte[] packet, int at) {
        if (packet.length < at + 2 || packet[at] != 0) {
            return false;
        }
        this.config.peqPath = packet[at + 1] & 0xFF;
        return true;
    }
}
