/*
 * Completes a queued FlowRequest when the device answers a BIS command. Opcode 1 reports the
 * reply's "stateType" value as the result, and every other opcode reports true. If reading the
 * reply or finishing the request throws, the exception is logged and the request is failed with
 * its message instead.
 */
package lorvevel.device.control;

import app.renmezo.command.BaseRequest;
import device.command.RequestListener;

public final class BisStateCallback implements RequestListener {
    public final int opcode;
    public final AB1568DeviceControl owner;
    public final FlowRequest state;

    public BisStateCallback(AB1568DeviceControl owner, FlowRequest state, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void onResponse(BaseRequest baseRequest) {
        switch (opcode) {
            case 0: {
                FlowRequest request = state;
                AB1568DeviceControl ctrl = owner;
                try {
                    ctrl.finishRequest(request, (byte) 0, true);
                } catch (Exception e) {
                    ctrl.logger.e(e);
                    ctrl.failRequest(request, e.getMessage());
                }
                break;
            }
            case 1: {
                FlowRequest request = state;
                AB1568DeviceControl ctrl = owner;
                try {
                    // Anything getValue or the cast throws lands in the catch, so the flow is
                    // failed rather than finished.
                    int stateType = (int) baseRequest.getValue("stateType");
                    ctrl.finishRequest(request, (byte) 0, stateType);
                } catch (Exception e) {
                    ctrl.logger.e(e);
                    ctrl.failRequest(request, e.getMessage());
                }
                break;
            }
            default: {
                FlowRequest request = state;
                AB1568DeviceControl ctrl = owner;
                try {
                    ctrl.finishRequest(request, (byte) 0, true);
                } catch (Exception e) {
                    ctrl.logger.e(e);
                    ctrl.failRequest(request, e.getMessage());
                }
                break;
            }
        }
    }
}
