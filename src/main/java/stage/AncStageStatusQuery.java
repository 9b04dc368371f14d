package stage;

import app.anc.AncManager;

/**
 * Reads the ANC status (command 2305, answer 91/2305) before a coefficient update (kind 0) or an
 * ear compensation read (kind 1); the answer's bytes after the status go to onValueUpdate(2305).
 */
public final class AncStageStatusQuery extends AncStage {
    public final int kind;

    public AncStageStatusQuery(AncManager manager, int kind) {
        super(manager);
        this.kind = kind;
        this.stageName = "AncStageGetAncStatus";
        this.commandId = 2305;
        this.packetType = 91;
    }

    @Override
    protected byte[] payload() {
        return new byte[0];
    }

    @Override
    protected void onResponse(byte[] packet) {
        byte[] value = new byte[packet.length - 7];
        System.arraycopy(packet, 7, value, 0, value.length);
        this.manager.listenerRegistry.notifyAncValue(this.commandId, value);
    }
}
