package twsstep;

import fota.RaceFotaManager;
import racestep.WriteFlashStep;

/** The TWS write: the pages of each earbud's image, agent first, then partner. */
public class TwsWriteFlashStep extends WriteFlashStep {

    public TwsWriteFlashStep(RaceFotaManager manager) {
        super(manager);
    }
}
