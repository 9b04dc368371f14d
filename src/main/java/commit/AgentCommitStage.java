package commit;

import fota2.FotaController;
import step.TwsAgentStage;

/** The agent's page writes of a TWS update; counted in FotaStage.recvTotal. */
public final class AgentCommitStage extends TwsAgentStage {
    public AgentCommitStage(FotaController controller) {
        super(controller, (byte) 0);
        this.logTag = "FotaStage_TwsProgram_Agent";
    }
}
