package app.lorvevel.handler;

import java.util.TimerTask;

import app.lorvevel.mmi.MmiListener;
import app.renmezo.command.BaseRequest;
import fota.ListenerMgr;
import host.Stage;
import host.Transport;
import host.TxPacket;
import host.TxScheduler;
import mmi.MmiManager;
import stage.MmiStage;

/**
 * A response timeout of an owner; kind says whose. Kind 3: the TxScheduler's packet in flight got
 * no response in time: the slot is freed, the host's packet listeners hear of the packet, and the
 * next queued packet goes out. Kind 4: an MmiManager request got no answer within rspTimeoutMs: it
 * is sent again while it has retries left; otherwise the queue stops, the request's scheduler key
 * is released and the listeners hear of it (mode 1 as onStopped, modes 0 and 2 as a response timeout).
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
            case 4: {
                MmiManager manager = (MmiManager) this.owner;
                Stage stage = manager.currentStage;
                manager.logger.d(manager.mode == 1 ? "AirohaMmiMgr1568" : "AirohaMmiMgr158x", "response timeout");
                if (stage instanceof BaseRequest && ((BaseRequest) stage).retry() || stage instanceof MmiStage && ((MmiStage) stage).retry()) {
                    return;
                }
                synchronized (manager) {
                    manager.stageQueue.clear();
                    manager.currentStage = null;
                }
                if (stage != null) {
                    manager.transport.unlockScheduler(stage.getLockerKey());
                }
                if (manager.listenerMgr instanceof ListenerManager) {
                    ListenerManager listeners = (ListenerManager) manager.listenerMgr;
                    if (manager.mode == 1) {
                        listeners.notifyStopped(stage instanceof BaseRequest ? ((BaseRequest) stage).stageName : "response timeout");
                    } else {
                        listeners.notifyResponseTimeout();
                    }
                } else if (manager.listenerMgr instanceof ListenerMgr) {
                    for (Object listener : ((ListenerMgr) manager.listenerMgr).listeners.values()) {
                        ((MmiListener) listener).onResponseTimeout();
                    }
                }
                return;
            }
            default:
                return;
        }
    }
}
