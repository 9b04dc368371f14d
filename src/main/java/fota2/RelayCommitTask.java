package fota2;

/**
 * Resumes an AB1568 update once the link is up again (run on its own thread): the manager queries
 * the device's FOTA state again, and the state it reports decides whether the transfer, the
 * commit or the role switch goes on. Kind 0 is a RelayFotaManager, kind 25 a FotaManager.
 */
public final class RelayCommitTask implements Runnable {
    public final Object manager;
    public final int kind;

    public RelayCommitTask(Object manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ((RelayFotaManager) manager).queryAfterConnected4();
        } else {
            ((FotaManager) manager).queryAfterConnected3();
        }
    }
}
