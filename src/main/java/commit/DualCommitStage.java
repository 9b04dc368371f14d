package commit;

import fota2.FotaController;
import step.TwsAgentStage;

/**
 * The page writes of a dual-chip relay device's second image (role 1, from the relay file);
 * counted in FotaStage.errorTotal, the relay manager's 0-99 range.
 */
public final class DualCommitStage extends TwsAgentStage {
    public DualCommitStage(FotaController controller) {
        super(controller, (byte) 1);
        this.logTag = "FotaStage_RelayProgram";
    }

    @Override
    protected void addToTotal(int pages) {
        errorTotal += pages;
    }
}
