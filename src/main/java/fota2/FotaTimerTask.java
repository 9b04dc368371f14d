package fota2;

import commit.CommitStage;

import java.util.TimerTask;

/**
 * The timers of an AB1568 update, for a FotaManager or a RelayFotaManager: kind 0 sends the
 * cancel (2 s after cancelFota), kind 1 the 9 s keep-alive ping, kind 2 the response timeout and
 * the retry after an unfinished stage.
 */
public final class FotaTimerTask extends TimerTask {
    public final Object owner;
    public final int kind;

    public FotaTimerTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (owner instanceof RelayFotaManager) {
            RelayFotaManager manager = (RelayFotaManager) owner;
            switch (kind) {
                case 0: manager.startSendCancel(); break;
                case 1: manager.connection.send(CommitStage.nextPing()); break;
                default: RelayFotaManager.retryAction3(manager); break;
            }
        } else {
            FotaManager manager = (FotaManager) owner;
            switch (kind) {
                case 0: manager.startSendCancelCmd2(); break;
                case 1: manager.device.send(CommitStage.nextPing()); break;
                default: FotaManager.retryAction(manager); break;
            }
        }
    }
}
