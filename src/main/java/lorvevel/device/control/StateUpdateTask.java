/*
 * Applies a device result to the owner's state and then tells the listener of the flow it belongs
 * to, on whatever thread runs it. kind sets how the result is treated: 1 as a read, any value
 * other than 0 and 1 as a change, and 0 lets the flow type's ordinal decide. The four-argument
 * constructor always builds kind 0, while BisOperation uses the five-argument one with kinds 1 and
 * 2. On each path, state is applied before the listener is called, and a null listener only skips
 * the notification.
 */
package lorvevel.device.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

public final class StateUpdateTask implements Runnable {
    public final int kind;
    public final AB1568DeviceControl owner;
    public final FlowRequest state;
    public final LorvevelStatusCode code;
    public final LorvevelBaseMsg msg;

    public StateUpdateTask(AB1568DeviceControl owner, LorvevelStatusCode code, LorvevelBaseMsg msg, FlowRequest state, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.code = code;
        this.msg = msg;
        this.state = state;
    }

    /**
     * Having no kind argument, this task sorts the result by flow type.
     */
    public StateUpdateTask(AB1568DeviceControl owner, FlowRequest state, LorvevelStatusCode code, LorvevelBaseMsg msg) {
        this.kind = 0;
        this.owner = owner;
        this.state = state;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AB1568DeviceControl ctrl = owner;
                FlowRequest requestItem = state;
                try {
                    // the request type decides whether the result is a read or a change
                    switch (requestItem.flowType.ordinal()) {
                        // These are enum ordinals, so reordering or inserting constants in the
                        // flow type enum changes which flows count as reads. An ordinal in neither
                        // list, such as 0 or 9, matches no case, and the task ends without
                        // updating state or calling the listener.
                        case 5:
                        case 7:
                        case 11:
                        case 13:
                        case 15:
                        case 17:
                        case 19:
                        case 24:
                        case 25:
                        case 27:
                        case 28:
                        case 29:
                        case 33:
                        case 35:
                        case 37:
                        case 38:
                        case 39:
                        case 42:
                        case 44:
                        case 46:
                        case 54:
                        case 62:
                        case 63:
                        case 60:
                        case 65:
                        case 66:
                        case 68:
                        case 69:
                        case 72:
                        case 74:
                        case 71:
                        case 76:
                        case 141:
                            // Read path: for example, ordinal 5 or 141 lands here and ends in
                            // listener.onRead.
                            ctrl.applyReadState(code, msg);
                            ctrl.logger.d(ctrl.tag, "state = updateOnRead: " + requestItem.flowType);
                            if (requestItem.listener != null) {
                                requestItem.listener.onRead(code, msg);
                            }
                            break;
                        case 6:
                        case 8:
                        case 12:
                        case 14:
                        case 16:
                        case 18:
                        case 20:
                        case 21:
                        case 26:
                        case 34:
                        case 36:
                        case 40:
                        case 43:
                        case 45:
                        case 47:
                        case 55:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 61:
                        case 64:
                        case 67:
                        case 70:
                        case 73:
                        case 75:
                            // Change path: for example, ordinal 6 or 75 ends in
                            // listener.onChanged.
                            ctrl.applyChangedState(code, msg);
                            ctrl.logger.d(ctrl.tag, "state = updateOnChanged: " + requestItem.flowType);
                            if (requestItem.listener != null) {
                                requestItem.listener.onChanged(code, msg);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Errors from the state update or from the listener are only logged here; the
                    // flow is neither failed nor retried.
                    ctrl.logger.e(e);
                }
                break;
            }
            // Unlike kind 0, this path has no try/catch, so an exception from applyReadState or
            // the listener ends this thread uncaught.
            case 1: {
                AB1568DeviceControl ctrl = owner;
                ctrl.applyReadState(code, msg);
                ctrl.logger.d(ctrl.tag, "state = updateOnRead: " + state.flowType);
                if (state.listener != null) {
                    state.listener.onRead(code, msg);
                }
                break;
            }
            // Every kind other than 0 and 1 counts as a change; BisOperation passes 2 for this.
            default: {
                AB1568DeviceControl ctrl = owner;
                ctrl.applyChangedState(code, msg);
                ctrl.logger.d(ctrl.tag, "state = updateOnChanged: " + state.flowType);
                if (state.listener != null) {
                    state.listener.onChanged(code, msg);
                }
                break;
            }
        }
    }
}
