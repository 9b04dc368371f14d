package lorvevel.device.control;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the controls that {@link LorvevelSdkManager} runs requests on. {@link #execFlow} starts
 * one request and returns true while the request waits for the device, false when it is done.
 * The device controls also keep the global listeners, which get the device's own notifications.
 */
public abstract class LorvevelControlBase {
    private final CopyOnWriteArrayList<LorvevelDeviceListener> globalListeners = new CopyOnWriteArrayList<>();

    public abstract boolean execFlow(FlowRequest request);

    /** A listener registered twice is kept once. */
    public void registerGlobalListener(LorvevelDeviceListener listener) {
        if (listener != null) {
            this.globalListeners.addIfAbsent(listener);
        }
    }

    public void unregisterGlobalListener(LorvevelDeviceListener listener) {
        this.globalListeners.remove(listener);
    }

    /**
     * Ends a request with STATUS_FAIL and "FAIL: " plus the reason, through the request's result
     * listener (a request without one gets nothing).
     */
    public void failResult(FlowRequest request, String reason) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(request.messageId);
        msg.setMsgContent("FAIL: " + reason);
        if (request.resultListener != null) {
            request.resultListener.onResult(LorvevelStatusCode.STATUS_FAIL, msg);
        }
    }

    /**
     * Hands a read answer nobody asked for by listener (a custom command's reply) to every global
     * listener as a read.
     */
    public void dispatchGlobalRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        for (LorvevelDeviceListener listener : this.globalListeners) {
            listener.onRead(code, msg);
        }
    }

    /** Hands a notification the device sent on its own to every global listener. */
    public void dispatchGlobalResult(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        for (LorvevelDeviceListener listener : this.globalListeners) {
            listener.onChanged(code, msg);
        }
    }
}
