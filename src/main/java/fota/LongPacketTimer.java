package fota;

/**
 * A worker thread owned by a FOTA manager or a link; kind says whose. The RACE manager only
 * interrupts it when it stops the update. Kinds 1 (FotaManager) and 2 (RelayFotaManager): the
 * background-mode timer of an AB1568 update; while the device is busy the commands go out in
 * batches, and when no answer came for BATCH_WAIT_MS the owner is told (it asks its current stage
 * to send again, which resends what is unanswered). An interrupt (a new timer, or the stop) ends it.
 */
public class LongPacketTimer extends Thread {
    public static final long BATCH_WAIT_MS = 3000L;

    /** An owner of a background-mode timer. */
    public interface Owner {
        void onBatchTimeout();
    }

    public final Object owner;
    public final int kind;

    public LongPacketTimer() {
        this(null, 0);
    }

    public LongPacketTimer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 1 && kind != 2) {
            return;
        }
        try {
            Thread.sleep(BATCH_WAIT_MS);
        } catch (InterruptedException e) {
            return;
        }
        ((Owner) owner).onBatchTimeout();
    }
}
