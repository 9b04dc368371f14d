package task;

import fota.RaceFotaManager;
import model.DualAction;
import packet.CommandPacket;

/**
 * Runs, a second after the TWS state query chose it, what a dual AB155x update does next (kind
 * 5): StartFota starts the two-earbud update from the manager's image paths; TwsCommit means both
 * earbuds hold the new image, so the transfer is reported complete and the commit is left to the
 * app.
 */
public final class MusicPlayerTask implements Runnable {
    public final RaceFotaManager owner;
    public final DualAction action;
    public final int kind;
    public final boolean flag;

    public MusicPlayerTask(RaceFotaManager owner, DualAction action, int kind, boolean flag) {
        this.owner = owner;
        this.action = action;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (kind != 5) {
            return;
        }
        switch (action) {
            case StartFota:
                if (owner.agentPath != null) {
                    owner.startDualFota(owner.agentPath, owner.partnerPath, owner.progressRange);
                }
                break;
            case TwsCommit:
                CommandPacket.fotaActive = false;
                owner.fotaControl.notifyTransferCompleted();
                break;
            default:
                break;
        }
    }
}
