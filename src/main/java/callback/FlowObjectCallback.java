package callback;

import device.command.RequestListener;
import lorvevel.device.control.DeviceControlImpl;
import lorvevel.device.control.FlowRequest;
import stage158x.AncGlobalState;

/**
 * Answers a named-command flow that sent an object (broadcast source, subgroup, broadcast code):
 * once the device accepts the command, that object is the result. Kinds 1 to 3 are the AB1568
 * control's flows (BisOperation), kinds 4 to 6 the AB158x control's (SettingsFlowTask).
 */
public final class FlowObjectCallback implements RequestListener {
    public final Object owner;
    public final FlowRequest request;
    public final Object value;
    /** Which flow sent it: 4 select source, 5 play subgroup, 6 broadcast code (1 to 3: AB1568). */
    public final int kind;

    public FlowObjectCallback(Object owner, FlowRequest request, Object value, int kind) {
        this.owner = owner;
        this.request = request;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void onResponse(AncGlobalState stage) {
        if (this.kind >= 4) {
            DeviceControlImpl control = (DeviceControlImpl) this.owner;
            try {
                control.postResult(this.request, (byte) 0, this.value);
            } catch (Exception e) {
                text.ErrorLogger.handle(control.logger, e, control, this.request);
            }
        }
    }
}
