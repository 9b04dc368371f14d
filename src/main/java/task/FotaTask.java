package task;

import lorvevel.device.control.AB1562FotaControl;
import lorvevel.device.control.FotaPartnerWrapper;

/**
 * Work an AB1562 FOTA control runs off the listener's thread. Kind 6: a TWS transfer is
 * complete outside background mode, so the control commits both earbuds itself (the second
 * stage of the update).
 */
public final class FotaTask implements Runnable {
    public final Object owner;
    public final int kind;

    public FotaTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6: {
                AB1562FotaControl fc = ((FotaPartnerWrapper) owner).control;
                fc.logger.d("AB1562FotaControl", "state = start TWS commit");
                fc.commitDone = true;
                fc.secondStage = true;
                // the earbuds restart with the commit: the link is reopened, as for the app's commit
                fc.deviceRequest.connector.pending = true;
                fc.manager.startCommit(fc.fotaSettings.getBatteryLevelThrd());
                return;
            }
            default:
        }
    }
}
