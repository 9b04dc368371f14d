package app.lorvevel.handler;

import java.util.TimerTask;

import host.Transport;
import host.TxPacket;
import host.TxScheduler;

/**
 * A response timeout of an owner; kind says whose. Kind 3: the TxScheduler's packet in flight got
 * no response in time: the slot is freed, the host's packet listeners hear of the packet, and the
 * next queued packet goes out.
 */
public final class ResponseTimeoutTask extends TimerTask {
    public final Object owner;
    public final int kind;

    public ResponseTimeoutTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 3: {
                TxScheduler scheduler = (TxScheduler) this.owner;
                TxPacket timedOut;
                synchronized (scheduler.lock) {
                    timedOut = scheduler.currentPacket;
                    scheduler.currentPacket = null;
                }
                if (timedOut != null) {
                    scheduler.logger.d("LorvevelTxScheduler", "state = response timeout: " + timedOut.getLockerKey());
                    ((Transport) scheduler.hostRef.host).packetListenerMgr.notifyScheduleTimeout(timedOut);
                }
                scheduler.dispatchNext();
                return;
            }
            default:
                return;
        }
    }
}
