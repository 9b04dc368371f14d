package lorvevel.device.control;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/**
 * Hands one result to the listener of the request it answers, on its own thread: a GET_ request
 * is answered with onRead, every other one with onChanged. owner is the control that made the
 * result; kind says which (1 the AB1562 control, 2 the common control).
 */
public final class ControlTask implements Runnable {
    public final Object owner;
    public final FlowRequest request;
    public final LorvevelStatusCode status;
    public final LorvevelBaseMsg msg;
    public final int kind;

    public ControlTask(Object owner, FlowRequest request, LorvevelStatusCode status, LorvevelBaseMsg msg, int kind) {
        this.owner = owner;
        this.request = request;
        this.status = status;
        this.msg = msg;
        this.kind = kind;
    }

    @Override
    public void run() {
        LorvevelDeviceListener listener = this.request.listener;
        if (listener == null) {
            return;
        }
        if (this.request.flowType.name().startsWith("GET_")) {
            listener.onRead(this.status, this.msg);
        } else {
            listener.onChanged(this.status, this.msg);
        }
    }
}
