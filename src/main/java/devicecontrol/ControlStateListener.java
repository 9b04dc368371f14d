/*
 * Every handler first looks up the control's running flow through runningFlow, so the answer it
 * gives depends on which flow is in progress at that moment. Answers go out through
 * control.deliverResult. A timeout is reported as STATUS_TIMEOUT for whatever flow is running, and
 * a stop passes the error code to control.failFlow. The AncListener callbacks left empty are
 * ignored here.
 */
package devicecontrol;

import ancdata.AdaptiveAncStatus;
import ancdata.EnvDetectionData;
import ancdata.TriggerCoef;
import app.anc.AncListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import lorvevel.device.control.FlowRequest;
import lorvevel.device.control.FlowType;
import role.FotaRole;

/**
 * The AB1562 control's listener on its environment-detection AncManager: the detection info
 * (module event 300) and the detection status answer the running environment flows; a report
 * without a running flow is pushed to the global listeners.
 */
public final class ControlStateListener implements AncListener {
    /**
     * The control whose flowManager.runningFlow, logger and result methods every handler uses;
     * this listener keeps no state of its own.
     */
    public final AB1562DeviceControl control;

    public ControlStateListener(AB1562DeviceControl control) {
        this.control = control;
    }

    /**
     * Reads the running flow afresh on each call. A null result means no flow; it is logged here,
     * and each caller then drops or broadcasts its report.
     */
    private FlowRequest runningFlow() {
        FlowRequest running = this.control.flowManager.runningFlow;
        if (running == null) {
            this.control.logger.d(this.control.logTag, "state = mRunningFlow is null");
        }
        return running;
    }

    @Override
    public void onValueUpdate(int moduleID, Object updateValue) {
        // Only module event 300 is handled, and the cast below relies on that event's value being
        // EnvDetectionData.
        if (moduleID != 300) {
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_INFO);
        msg.setMsgContent((EnvDetectionData) updateValue);
        FlowRequest running = runningFlow();
        // Only a running info get takes the report as its answer. With no flow, or with a
        // different one such as a status set, the same message goes to the global listeners
        // instead.
        if (running != null && running.flowType == FlowType.GET_ENVIRONMENT_DETECTION_INFO) {
            this.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
            return;
        }
        AB1562DeviceControl.updateGlobalResult(this.control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /** The detection status answer (module, value): answers the status get and set flows. */
    @Override
    public void onModuleStatus(byte moduleID, byte updateValue) {
        // Unlike the info report, a status that arrives outside a get or set flow is dropped, not
        // broadcast.
        FlowRequest running = runningFlow();
        if (running == null || (running.flowType != FlowType.GET_ENVIRONMENT_DETECTION_STATUS
                && running.flowType != FlowType.SET_ENVIRONMENT_DETECTION_STATUS)) {
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ENVIRONMENT_DETECTION_STATUS);
        // The byte is sign-extended, so a value of 0x80 arrives as -128.
        msg.setMsgContent((int) updateValue);
        this.control.deliverResult(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    @Override
    public void onResponseTimeout() {
        FlowRequest running = runningFlow();
        if (running == null) {
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(running.messageId);
        // Reports under the running flow's own message id for any flow type, for example with
        // content "TIMEOUT: GET_ENVIRONMENT_DETECTION_STATUS".
        msg.setMsgContent("TIMEOUT: " + running.flowType);
        this.control.deliverResult(LorvevelStatusCode.STATUS_TIMEOUT, msg);
    }

    @Override
    public void onStopped(String errorCode) {
        // With no running flow, a stop is ignored.
        FlowRequest running = runningFlow();
        if (running != null) {
            this.control.failFlow(running, errorCode);
        }
    }

    /**
     * This callback and all those below it do nothing here.
     */
    @Override
    public void onCoefUpdated(byte userTriggerUpdateWriteConfirm, byte value) {
    }

    @Override
    public void onDataUpdate(byte moduleID, byte[] updateValue) {
    }

    @Override
    public void onLevelUpdate(byte moduleID, short updateValue) {
    }

    @Override
    public void onPairStatus(byte moduleID, byte updateValue) {
    }

    @Override
    public void onPairUpdate(byte moduleID, byte updateValue) {
    }

    @Override
    public void onSourceStatus(FotaRole role, byte updateValue) {
    }

    @Override
    public void onTripleStatus(byte role, byte moduleID, byte updateValue) {
    }

    @Override
    public void onTriggerStatus(byte moduleID, byte updateValue) {
    }

    @Override
    public void onOutOfEarDetectionUpdated(EnvDetectionData searchModeSet) {
    }

    @Override
    public void onEventStatus(int moduleID, int errorReason) {
    }

    @Override
    public void onRawDataUpdate(FotaRole role, byte setEarDetectionFunction, byte[] updateValue) {
    }

    @Override
    public void OnRespSuccess(String ancMode) {
    }

    @Override
    public void onUserTriggerEvent(byte userTriggerStatus, AdaptiveAncStatus tunePhase) {
    }

    @Override
    public void onSourceEvent(FotaRole role, byte updateValue) {
    }

    @Override
    public void onTriggerCoefChanged(TriggerCoef trigger_coefs) {
    }

    @Override
    public void onStateReset() {
    }
}
