package commit;

import fota2.FotaController;
import step.TwsAgentStage;

/** The agent's page writes of a TWS update; counted in FotaStage.recvTotal, the partner's in sentTotal. */
public final class AgentCommitStage extends TwsAgentStage {
    public AgentCommitStage(FotaController controller) {
        super(controller, (byte) 0);
        this.logTag = "FotaStage_TwsProgram_Agent";
    }

    /** The agent's pages, and the partner's that follow them (sentTotal), counted as the agent's write starts. */
    @Override
    protected void addToTotal(int pages) throws java.io.IOException {
        recvTotal += pages;
        sentTotal += pages(controller, (byte) 1);
    }
}
