package lorvevel.device.control;

import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelSealingInfo;
import com.lorvevel.sdk.api.message.LorvevelShareModeInfo;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import devicecontrol.AB1562DeviceControl;
import result.MmiResultListener;

import java.util.LinkedList;

/**
 * The AB1562 control's entry in its DeviceShareMgr's ListenerManager (type 5): ListenerManager
 * answers most device reports through {@link #control} itself; the rest come here. A report that
 * arrives while no flow runs is pushed to the global listeners instead (updateGlobalResult keeps
 * only the message ids it knows).
 */
public final class MmiFlowWrapper implements MmiResultListener {
    public final AB1562DeviceControl control;

    public MmiFlowWrapper(AB1562DeviceControl control) {
        this.control = control;
    }

    /** Answers the running flow, or pushes the message when none runs. */
    public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        if (this.control.flowManager.runningFlow == null) {
            this.control.logger.d(this.control.logTag, "state = mRunningFlow is null");
            AB1562DeviceControl.updateGlobalResult(this.control, code, msg);
            return;
        }
        // A custom command sent without a listener (Dart's write) hands its answer to the global
        // listeners as a read, as the other controls do.
        FlowRequest running = this.control.flowManager.runningFlow;
        if (running.flowType == FlowType.SEND_CUSTOM_CMD && running.listener == null) {
            this.control.dispatchGlobalRead(code, msg);
        }
        this.control.deliverResult(code, msg);
    }

    /** The pairing mode the device reported: cached for SET_PAIRING_MODE_STATE, then answered. */
    public void onPairingModeState(byte state) {
        this.control.logger.d(this.control.logTag, "function = notifyPairingModeState: state: " + state);
        this.control.pairingModeValue = state;
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.PAIRING_MODE_STATE);
        msg.setMsgContent(new LorvevelShareModeInfo(state));
        onRead(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /**
     * The last stage of a set flow that has no report of its own finished (role is the side that
     * answered). An ANC set is answered with the control's ANC settings, any other flow with
     * whether it worked.
     */
    public void onResult(boolean success, byte role) {
        FlowRequest runningFlow = this.control.flowManager.runningFlow;
        if (runningFlow == null) {
            this.control.logger.d(this.control.logTag, "state = mRunningFlow is null");
            return;
        }
        LorvevelStatusCode code = success ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL;
        if (runningFlow.flowType == FlowType.SET_ANC_SETTINGS) {
            LinkedList<LorvevelAncSettings> list = new LinkedList<>();
            list.add(this.control.ancSettings);
            this.control.deliverResult(code, new LorvevelAncStatusMsg(list));
            return;
        }
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(runningFlow.messageId);
        msg.setMsgContent(success);
        this.control.deliverResult(code, msg);
    }

    /** The agent's audio channel: true when the agent is the right bud. */
    public void onAgentIsRight(boolean agentIsRight) {
        this.control.logger.d(this.control.logTag, "variable = mIsAgentRight: " + agentIsRight);
        this.control.isAgentRight = agentIsRight;
    }

    /**
     * The sealing measurement: status 0, data[0] == 1 and three bytes (measured, agent's and
     * partner's sealing) give the left/right values; anything else fails the flow.
     */
    public void onSealingStatus(byte status, byte[] data) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.SEALING_STATUS);
        if (status != 0 || data.length != 3 || data[0] != 1) {
            msg.setMsgContent("FAIL: sealing status " + status);
            onRead(LorvevelStatusCode.STATUS_FAIL, msg);
            return;
        }
        LorvevelSealingInfo info = new LorvevelSealingInfo();
        if (this.control.isAgentRight) {
            info.setRightSealing(data[1]);
            info.setLeftSealing(data[2]);
        } else {
            info.setLeftSealing(data[1]);
            info.setRightSealing(data[2]);
        }
        msg.setMsgContent(info);
        onRead(LorvevelStatusCode.STATUS_SUCCESS, msg);
    }

    /** A device notification no stage waited for, pushed to the global listeners. */
    public void onUnknownNotify(byte[] packet) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(LorvevelMessageID.UNKNOWN_NOTIFY_FROM_DEVICE);
        msg.setMsgContent(packet);
        AB1562DeviceControl.updateGlobalResult(this.control, LorvevelStatusCode.STATUS_SUCCESS, msg);
    }
}
