package retry;

import fota.ListenerMgr;
import mmi.DeviceShareMgr;
import mmi.MmiManager;

/**
 * Run on its own thread when an MMI manager cannot queue a request. Kind 12: MmiManager's
 * setDeviceName got a name it cannot send (null, or over 30 UTF-8 bytes): its listeners are told
 * that the request stopped, so the running flow ends. Kind 17: the same for DeviceShareMgr (AB1562
 * SET_DEVICE_NAME), whose ListenerManager fails the running flow.
 */
public final class FotaRetryTask implements Runnable {
    public final Object owner;
    public final int kind;

    public FotaRetryTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 12: {
                MmiManager manager = (MmiManager) this.owner;
                manager.logger.d("LorvevelMmiMgr", "setDeviceName: invalid device name");
                ((ListenerMgr) manager.listenerMgr).onStopped("invalid device name");
                return;
            }
            case 17: {
                DeviceShareMgr manager = (DeviceShareMgr) this.owner;
                manager.logger.d("LorvevelMmiMgr", "setDeviceName: invalid device name");
                manager.listenerMgr.notifyStopped("invalid device name");
                return;
            }
            default:
                return;
        }
    }
}
