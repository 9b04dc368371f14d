package lorvevel.device.control;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;

import java.util.HashMap;

/**
 * One queued SDK request: what to do ({@link #flowType}), which message id its result carries,
 * its arguments by name and the listener that gets the result (null when nobody waits for it).
 */
public final class FlowRequest {
    public final FlowType flowType;
    public final LorvevelMessageID messageId;
    public final HashMap<String, Object> params;
    /** Callbacks are left out when a request is logged as JSON (they hold the SDK's object graph). */
    public final transient LorvevelDeviceListener listener;
    /** Set by the control when it runs the request: whether a TWS partner was present then. */
    public boolean partnerExisting;
    /** Where a named-command flow hands its result (null: the result is only logged). */
    public transient ResultListener resultListener;

    public FlowRequest(FlowType flowType, LorvevelMessageID messageId, LorvevelDeviceListener listener) {
        this(flowType, messageId, new HashMap<>(), listener);
    }

    public FlowRequest(FlowType flowType, LorvevelMessageID messageId, HashMap<String, Object> params, LorvevelDeviceListener listener) {
        this.flowType = flowType;
        this.messageId = messageId;
        this.params = params;
        this.listener = listener;
    }
}
