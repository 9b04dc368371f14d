package twsstep;

import fota.RaceFotaManager;
import role.FotaRole;
import step.CommandStep;

/** Writes the FOTA state on the partner earbud, as CommandStep does on the agent. */
public class PartitionStatusStep extends CommandStep {

    public PartitionStatusStep(RaceFotaManager manager, int state) {
        super(manager, state);
        this.role = FotaRole.PARTNER.getId();
    }
}
