package twsstep;

import fota.RaceFotaManager;
import racestep.ErasePartitionStep;

/** The TWS erase: the same blocks, for agent and partner, under the TWS erase command. */
public class TwsErasePartitionStep extends ErasePartitionStep {

    public TwsErasePartitionStep(RaceFotaManager manager) {
        super(manager);
        this.raceId = ID_TWS_ERASE_BLOCK;
    }
}
