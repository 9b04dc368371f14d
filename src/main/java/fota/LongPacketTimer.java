package fota;

import app.spp.SppConnection;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.IOException;

/**
 * A worker thread owned by a FOTA manager or a link; kind says whose. The RACE manager only
 * interrupts it when it stops the update.
 * Kind 5: an SPP connection's connected thread, which reads the socket and hands the bytes to the
 * sessions until it is cancelled (running set to false) or the link breaks; a break while running
 * closes the connection, which tells the sessions it is down.
 * Kinds 1 (FotaManager) and 2 (RelayFotaManager): the background-mode timer of an AB1568 update;
 * while the device is busy the commands go out in batches, and when no answer came for BATCH_WAIT_MS
 * the owner is told (it asks its current stage to send again, which resends what is unanswered).
 * An interrupt (a new timer, or the stop) ends it.
 */
public class LongPacketTimer extends Thread {
    public static final long BATCH_WAIT_MS = 3000L;

    /** An owner of a background-mode timer. */
    public interface Owner {
        void onBatchTimeout();
    }

    public final int kind;
    public final Object owner;
    public volatile boolean running;

    public LongPacketTimer() {
        this(null, 0);
    }

    public LongPacketTimer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public LongPacketTimer(int kind, Object owner, boolean daemon) {
        this(owner, kind);
        this.running = true;
        setDaemon(daemon);
    }

    @Override
    public void run() {
        if (this.kind == 5) {
            SppConnection connection = (SppConnection) this.owner;
            LorvevelLogger logger = (LorvevelLogger) connection.logger;
            logger.d("LorvevelSPP", "state = ConnectedThread start");
            while (this.running) {
                try {
                    SppConnection.receiveData(connection);
                } catch (IOException e) {
                    if (this.running) {
                        logger.e("LorvevelSPP", "error = connection lost: " + e.getMessage());
                        connection.close();
                    }
                    break;
                }
            }
            logger.d("LorvevelSPP", "state = ConnectedThread end");
        } else if (this.kind == 1 || this.kind == 2) {
            try {
                Thread.sleep(BATCH_WAIT_MS);
            } catch (InterruptedException e) {
                return;
            }
            ((Owner) this.owner).onBatchTimeout();
        }
    }
}
