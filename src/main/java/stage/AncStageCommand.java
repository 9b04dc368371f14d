package stage;

import app.anc.AncManager;

/**
 * A get/set on an ANC module: the command carries type and parameter. kind 0 reads the ear
 * compensation status, 1 reads and 2 sets the environment detection status; the answer's two
 * bytes after the status (module, value) go to the listeners' onModuleStatus.
 */
public final class AncStageCommand extends AncStage {
    public final int kind;
    public int type;
    public int parameter;

    public AncStageCommand(AncManager manager, int kind) {
        super(manager);
        this.kind = kind;
    }

    @Override
    protected byte[] payload() {
        return new byte[]{(byte) this.type, (byte) this.parameter};
    }

    @Override
    protected void onResponse(byte[] packet) {
        if (packet.length >= 9) {
            this.manager.listenerRegistry.notifyEnvironmentDetectionStatus(packet[7], packet[8]);
        }
    }
}
