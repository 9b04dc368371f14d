package callback;

import app.renmezo.command.BaseRequest;
import app.renmezo.command.CommandCallback;
import lorvevel.device.control.AB1568DeviceControl;
import lorvevel.device.control.FlowRequest;

/**
 * Finishes a flow once its named command has been answered with success, with a value known
 * when the command was built (the broadcast code, subgroup or source that was sent). Kinds 1, 2
 * and 3 belong to the AB1568 control (set broadcast code, play subgroup, select source).
 */
public final class FlowObjectCallback implements CommandCallback {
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
    public void apply(BaseRequest baseRequest) {
        AB1568DeviceControl ctrl = (AB1568DeviceControl) this.owner;
        try {
            ctrl.finishRequest(this.request, (byte) 0, this.value);
        } catch (Exception e) {
            ctrl.logger.e(e);
            ctrl.failRequest(this.request, e.getMessage());
        }
    }
}
