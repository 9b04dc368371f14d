/*
 * Fills in the id and answer type that AncStage's packet and isExpectedResp read, and supplies a
 * one-byte payload taken from targetModule.
 */
package stage;

import app.anc.AncManager;

/** Sets the ANC target module (command 3590, answer 91/3590) to targetModule. */
public final class AncStageSetTarget extends AncStage {
    public final int kind;
    /**
     * Read only when start builds the packet, so set it before start; a retry resends whatever
     * value it holds at that time.
     */
    public byte targetModule;

    public AncStageSetTarget(AncManager manager, int kind) {
        super(manager);
        this.kind = kind;
        this.stageName = "AncStageSetTargetModule";
        this.commandId = 3590;
        this.packetType = 91;
    }

    @Override
    protected byte[] payload() {
        return new byte[]{this.targetModule};
    }
}
