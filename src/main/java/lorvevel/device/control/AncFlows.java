package lorvevel.device.control;

import ancdata.AdaptiveAncStatus;
import ancdata.EnvDetectionData;
import ancdata.TriggerCoef;
import app.anc.AncListener;
import app.anc.AncManager;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import java.util.HashMap;
import role.FotaRole;

/**
 * The ANC flows that the AB1568 and AB158x controls run on their {@link AncManager}: the
 * user-triggered calibration (start, coefficient update, restore of the earbuds' own
 * coefficients), wind detection set and read, and the ear-compensation status. {@link #execute}
 * starts a flow's AncManager call (relayed to the partner when there is one); as the manager's
 * listener this class ends the running flow with the manager's answer through the control's
 * {@link Answer}. The stop runs beside the flow queue, as the start's flow is the running one
 * until the calibration ends.
 */
public final class AncFlows implements AncListener {
    /** How the control ends a flow: status 0 is success, any other a failure. */
    public interface Answer {
        void answer(FlowRequest request, byte status, Object value);
    }

    public final LorvevelSdkManager sdkManager;
    public final AncManager anc;
    public final Answer control;

    public AncFlows(LorvevelSdkManager sdkManager, AncManager anc, String tag, Answer control) {
        this.sdkManager = sdkManager;
        this.anc = anc;
        this.control = control;
        anc.addListener(tag, this);
    }

    /** Queues a flow of these on the SDK manager. */
    public void add(FlowType type, LorvevelMessageID id, String key, Object value, LorvevelDeviceListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        this.sdkManager.addFlow(new FlowRequest(type, id, params, listener));
    }

    /** Starts request's AncManager call; false for a flow that is not one of these. */
    public boolean execute(FlowRequest request) {
        Object param = request.params == null ? null : request.params.get("KEY_STATUS");
        switch (request.flowType) {
            case START_ANC_USER_TRIGGER:
                this.anc.startAncUserTrigger(((LorvevelAncUserTriggerSettings) param).isEnable(), request.partnerExisting);
                return true;
            case UPDATE_ANC_USER_TRIGGER_COEF:
                this.anc.updateAncUserTriggerCoef(request.partnerExisting, ((LorvevelAncUserTriggerSettings) param).getCoef());
                return true;
            case RESTORE_ANC_USER_TRIGGER_COEF:
                this.anc.updateAncUserTriggerCoefLocal(request.partnerExisting);
                return true;
            case SET_WIND_DETECTION_STATUS:
                this.anc.setWindDetectionStatus((Integer) param != 0);
                return true;
            case GET_WIND_DETECTION_STATUS:
                this.anc.requestEnvDetectionInfo();
                return true;
            case GET_EAR_CANAL_COMPENSATION_STATUS:
                this.anc.requestEarCompStatus(request.partnerExisting);
                return true;
            default:
                return false;
        }
    }

    /** Terminates the running calibration; its start flow then ends with the calibration's own result. */
    public void stop(LorvevelDeviceListener listener) {
        boolean stopped = this.anc.terminateUserTrigger();
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.ANC_USER_TRIGGER_COEF);
        msg.setMsgContent(stopped);
        listener.onChanged(stopped ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
    }

    /** The running flow when it is of type, else null. */
    private FlowRequest running(FlowType... types) {
        FlowRequest running = this.sdkManager.runningFlow;
        if (running != null) {
            for (FlowType type : types) {
                if (running.flowType == type) {
                    return running;
                }
            }
        }
        return null;
    }

    private void answer(Object value, FlowType... types) {
        FlowRequest running = this.running(types);
        if (running != null) {
            this.control.answer(running, (byte) 0, value);
        }
    }

    @Override
    public void onTriggerCoefChanged(TriggerCoef coef) {
        FlowRequest running = this.running(FlowType.START_ANC_USER_TRIGGER);
        if (running != null) {
            this.control.answer(running, (byte) coef.status, coef);
        }
    }

    /** The update ends with its set-target stage. */
    @Override
    public void OnRespSuccess(String stageName) {
        if ("AncStageSetTargetModule".equals(stageName)) {
            FlowRequest running = this.running(FlowType.UPDATE_ANC_USER_TRIGGER_COEF, FlowType.RESTORE_ANC_USER_TRIGGER_COEF);
            if (running != null) {
                Object param = running.params == null ? null : running.params.get("KEY_STATUS");
                this.control.answer(running, (byte) 0, param == null ? null : ((LorvevelAncUserTriggerSettings) param).getCoef());
            }
        }
    }

    @Override
    public void onPairUpdate(byte moduleID, byte updateValue) {
        this.answer((int) updateValue, FlowType.SET_WIND_DETECTION_STATUS);
    }

    @Override
    public void onValueUpdate(int moduleID, Object updateValue) {
        if (moduleID == 300) {
            this.answer((int) ((EnvDetectionData) updateValue).flag, FlowType.GET_WIND_DETECTION_STATUS);
        }
    }

    @Override
    public void onModuleStatus(byte moduleID, byte updateValue) {
        this.answer((int) updateValue, FlowType.GET_EAR_CANAL_COMPENSATION_STATUS);
    }

    private static final FlowType[] FLOWS = {FlowType.START_ANC_USER_TRIGGER, FlowType.UPDATE_ANC_USER_TRIGGER_COEF,
            FlowType.RESTORE_ANC_USER_TRIGGER_COEF, FlowType.SET_WIND_DETECTION_STATUS, FlowType.GET_WIND_DETECTION_STATUS,
            FlowType.GET_EAR_CANAL_COMPENSATION_STATUS};

    @Override
    public void onStopped(String errorCode) {
        FlowRequest running = this.running(FLOWS);
        if (running != null) {
            this.control.answer(running, (byte) 1, "FAIL: " + errorCode);
        }
    }

    @Override
    public void onResponseTimeout() {
        FlowRequest running = this.running(FLOWS);
        if (running != null) {
            this.control.answer(running, (byte) 1, "TIMEOUT: " + running.flowType);
        }
    }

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
    public void onUserTriggerEvent(byte userTriggerStatus, AdaptiveAncStatus tunePhase) {
    }

    @Override
    public void onSourceEvent(FotaRole role, byte updateValue) {
    }

    @Override
    public void onStateReset() {
    }
}
