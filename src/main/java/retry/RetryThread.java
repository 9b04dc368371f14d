package retry;

import host.TxScheduler;

/**
 * Runs the scheduler's dispatch again from another thread, so packets still queued after one
 * was sent without waiting for a response (Low priority) go out too (kind 1, the only kind
 * created).
 */
public final class RetryThread extends Thread {
    public final TxScheduler scheduler;
    public final int kind;

    public RetryThread(TxScheduler scheduler, int kind) {
        this.scheduler = scheduler;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.scheduler.dispatchNext();
    }
}
