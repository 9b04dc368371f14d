package commit;

import fota2.FotaController;
import step.TwsAgentStage;

/** The partner's page writes of a TWS update (relayed by the agent); counted in FotaStage.sentTotal. */
public final class PartnerCommitStage extends TwsAgentStage {
    public PartnerCommitStage(FotaController controller) {
        super(controller, (byte) 1);
        this.logTag = "FotaStage_TwsProgram_Partner";
    }

    /** Already counted in sentTotal as the agent's write started (AgentCommitStage). */
    @Override
    protected void addToTotal(int pages) {
    }
}
