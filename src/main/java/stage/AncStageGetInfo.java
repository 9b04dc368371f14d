package stage;

import app.anc.AncManager;

/**
 * A one-byte command: kind 1 asks for the environment detection info (which arrives as a
 * notification, module event 300), kind 4 turns wind detection on (1) or off (0) and reports the
 * answer's (module, value) through notifyWindDetectionStatus.
 */
public final class AncStageGetInfo extends AncStage {
    public final int kind;
    public int parameter;

    public AncStageGetInfo(AncManager manager, int kind) {
        super(manager);
        this.kind = kind;
    }

    @Override
    protected byte[] payload() {
        return new byte[]{(byte) this.parameter};
    }

    @Override
    protected void onResponse(byte[] packet) {
        if (this.kind == 4 && packet.length >= 9) {
            this.manager.listenerRegistry.notifyWindDetectionStatus(packet[7], packet[8]);
        }
    }
}
