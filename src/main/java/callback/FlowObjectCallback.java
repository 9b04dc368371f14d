package callback;

import app.renmezo.command.BaseRequest;
import device.command.RequestListener;
import lorvevel.device.control.AB1568DeviceControl;
import lorvevel.device.control.DeviceControlImpl;
import lorvevel.device.control.FlowRequest;

/**
 * Answers a named-command flow that sent an object (broadcast source, subgroup, broadcast code):
 * once the device accepts the command, that object is the result. Kinds 1 to 3 are the AB1568
 * control's flows (BisOperation: set broadcast code, play subgroup, select source), kinds 4 to 6 the
 * AB158x control's (SettingsFlowTask: select source, play subgroup, broadcast code).
 */
public final class FlowObjectCallback implements RequestListener {
    public final Object owner;
    public final FlowRequest request;
    public final Object value;
    public final int kind;

    public FlowObjectCallback(Object owner, FlowRequest request, Object value, int kind) {
        this.owner = owner;
        this.request = request;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void onResponse(BaseRequest baseRequest) {
        if (this.kind <= 3) {
            AB1568DeviceControl ctrl = (AB1568DeviceControl) this.owner;
            try {
                ctrl.finishRequest(this.request, (byte) 0, this.value);
            } catch (Exception e) {
                ctrl.logger.e(e);
                ctrl.failRequest(this.request, e.getMessage());
            }
            return;
        }
        DeviceControlImpl control = (DeviceControlImpl) this.owner;
        try {
            control.postResult(this.request, (byte) 0, this.value);
        } catch (Exception e) {
            text.ErrorLogger.handle(control.logger, e, control, this.request);
        }
    }
}
