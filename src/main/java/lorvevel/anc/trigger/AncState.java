package lorvevel.anc.trigger;

import android.os.Message;

import com.android.internal.util.State;

import host.Transport;

/**
 * The states of the user-trigger calibration, one class picked by kind (as the host's session
 * states are). The flow, for the agent and, when hasPartner, the partner (its packets wrapped):
 * START sends the start command (3604) and waits for each earbud's ack (91/3604, byte 0 the
 * status); WAIT collects the Pz and Sz data each earbud then sends (93/3604: byte 0 is 1 for Pz
 * or 2 for Sz, byte 1 is 1 on the last chunk, then the blocks) and parses them once both are
 * complete; CALIBRATE sends each earbud its calibrate gains (3606) and waits for the acks; PZ
 * loads the fit results and sends them (3604, 208 bytes) and waits for the acks; FINISH sets the
 * ANC mode (3590) on the agent; END reports the result through finishFlow and goes to IDLE, which
 * ignores everything.
 * <p>
 * In every running state: message 33 (the device's terminate notice) ends the flow with status 3; message 34 (terminateUserTrigger) sends the stop status
 * to the earbuds and ends the flow with status 1; a timeout resends the state's commands up to
 * MAX_RETRY times, then ends the flow with status 4. A non-zero ack ends it with status 2 (the
 * ack's status in resultValue), missing fit results with status 5.
 */
public final class AncState extends State {
    public static final int IDLE = 0;
    public static final int START = 1;
    public static final int WAIT = 2;
    public static final int CALIBRATE = 3;
    public static final int PZ = 4;
    public static final int FINISH = 5;
    public static final int END = 6;

    /** A device packet (obj: ReceivedPacket). */
    public static final int MSG_DATA = 16;
    /** Posted by the response timer (ResponseTimeoutTask kind 7). */
    public static final int MSG_TIMEOUT = 32;
    public static final int MSG_DEVICE_TERMINATE = 33;
    public static final int MSG_USER_TERMINATE = 34;

    public static final int STATUS_OK = 0;
    public static final int STATUS_USER_TERMINATED = 1;
    public static final int STATUS_DEVICE_ERROR = 2;
    public static final int STATUS_DEVICE_TERMINATED = 3;
    public static final int STATUS_TIMEOUT = 4;
    public static final int STATUS_NO_FIT = 5;

    public static final int MAX_RETRY = 3;
    public static final int TIMEOUT_MS = 5000;
    /** The stop code of the status command; the device echoes it as a terminate notice code 6. */
    public static final byte STOP = 6;

    private static final String[] NAMES = {"Idle", "Start", "Wait", "Calibrate", "Pz", "Finish", "End"};

    public final AncUserTriggerStateMachine machine;
    public final int kind;
    public AncState(AncUserTriggerStateMachine machine, int kind) {
        this.machine = machine;
        this.kind = kind;
    }

    @Override
    public String getName() {
        return NAMES[this.kind];
    }

    @Override
    public void enter() {
        AncUserTriggerStateMachine m = this.machine;
        m.logger.d("AncUserTriggerStateMachine", "enter " + getName());
        if (this.kind == IDLE) {
            return;
        }
        if (this.kind == END) {
            cancelTimeout(m);
            m.isRunning = false;
            AncUserTriggerStateMachine.finishFlow(m);
            m.transitionTo(m.idleState);
            return;
        }
        m.recordTiming(getName());
        m.retryCount = 0;
        m.agentStep = 0;
        m.partnerStep = 0;
        m.gainCount = 0;
        if (this.kind == PZ && !AncUserTriggerStateMachine.loadCalibrationData(m)) {
            end(m, STATUS_NO_FIT, 0);
            return;
        }
        send(m);
    }

    /** Sends this state's commands and arms the timeout. */
    private void send(AncUserTriggerStateMachine m) {
        switch (this.kind) {
            case START:
                write(m, AncUserTriggerStateMachine.buildStartPacket(m, false));
                if (m.hasPartner) {
                    write(m, AncUserTriggerStateMachine.buildStartPacket(m, true));
                }
                break;
            case CALIBRATE:
                write(m, AncUserTriggerStateMachine.buildGainPacket(m, false,
                        (int) m.agentData.ffCalibrateGain, (int) m.agentData.fbCalibrateGain, 0));
                if (m.hasPartner) {
                    write(m, AncUserTriggerStateMachine.buildGainPacket(m, true,
                            (int) m.partnerData.ffCalibrateGain, (int) m.partnerData.fbCalibrateGain, 0));
                }
                break;
            case PZ:
                write(m, AncUserTriggerStateMachine.buildFitPacket(m, false));
                if (m.hasPartner) {
                    write(m, AncUserTriggerStateMachine.buildFitPacket(m, true));
                }
                break;
            case FINISH:
                write(m, AncUserTriggerStateMachine.buildModePacket(m));
                break;
            default:
                break;
        }
        AncUserTriggerStateMachine.scheduleTimeout(m, TIMEOUT_MS);
    }

    @Override
    public boolean processMessage(Message msg) {
        AncUserTriggerStateMachine m = this.machine;
        if (this.kind == IDLE || this.kind == END) {
            return true;
        }
        switch (msg.what) {
            case MSG_DEVICE_TERMINATE:
                end(m, STATUS_DEVICE_TERMINATED, 0);
                return true;
            case MSG_USER_TERMINATE:
                write(m, AncUserTriggerStateMachine.buildStatusPacket(m, false, STOP));
                if (m.hasPartner) {
                    write(m, AncUserTriggerStateMachine.buildStatusPacket(m, true, STOP));
                }
                end(m, STATUS_USER_TERMINATED, 0);
                return true;
            case MSG_TIMEOUT:
                if (++m.retryCount > MAX_RETRY) {
                    end(m, STATUS_TIMEOUT, this.kind);
                } else {
                    m.logger.d("AncUserTriggerStateMachine", getName() + " timeout, retry " + m.retryCount);
                    send(m);
                }
                return true;
            case MSG_DATA:
                onPacket(m, (ReceivedPacket) msg.obj, msg);
                return true;
            default:
                return false;
        }
    }

    private void onPacket(AncUserTriggerStateMachine m, ReceivedPacket pkt, Message msg) {
        if (pkt.type == 93 && pkt.opcode == 3604) {
            if (this.kind == START) {
                // Data that overtakes the other earbud's ack waits for WAIT.
                m.deferMessage(msg);
            } else if (this.kind == WAIT) {
                onData(m, pkt);
            }
            return;
        }
        int expected = this.kind == CALIBRATE ? 3606 : this.kind == FINISH ? 3590 : 3604;
        if (pkt.type != 91 || pkt.opcode != expected || this.kind == WAIT) {
            return;
        }
        if (pkt.payload.length < 1) {
            return;
        }
        if (pkt.payload[0] != 0) {
            end(m, STATUS_DEVICE_ERROR, pkt.payload[0]);
            return;
        }
        if (pkt.isPartner) {
            m.partnerStep = 1;
        } else {
            m.agentStep = 1;
        }
        if (this.kind == CALIBRATE) {
            m.gainCount++;
        }
        if (m.agentStep == 0 || (m.hasPartner && this.kind != FINISH && m.partnerStep == 0)) {
            return;
        }
        cancelTimeout(m);
        switch (this.kind) {
            case START:
                m.calibrating = true;
                m.transitionTo(m.waitState);
                break;
            case CALIBRATE:
                m.gainReady = true;
                m.transitionTo(m.pzState);
                break;
            case PZ:
                m.firStatusOk = true;
                m.transitionTo(m.finishState);
                break;
            default:
                end(m, STATUS_OK, 0);
                break;
        }
    }

    /** One chunk of Pz or Sz data; a side is parsed once both of its streams are complete. */
    private void onData(AncUserTriggerStateMachine m, ReceivedPacket pkt) {
        if (pkt.payload.length < 2) {
            return;
        }
        AncData data = pkt.isPartner ? m.partnerData : m.agentData;
        if (pkt.isPartner) {
            m.partnerCount++;
        } else {
            m.agentCount++;
        }
        boolean last = pkt.payload[1] == 1;
        if (pkt.payload[0] == 1) {
            data.pzData = AncData.append(data.pzData, pkt.payload, 2);
            data.pzComplete |= last;
        } else if (pkt.payload[0] == 2) {
            data.szData = AncData.append(data.szData, pkt.payload, 2);
            data.szComplete |= last;
        }
        AncUserTriggerStateMachine.scheduleTimeout(m, TIMEOUT_MS);
        if (!data.pzComplete || !data.szComplete || (pkt.isPartner ? m.partnerDone : m.agentDone)) {
            return;
        }
        AncUserTriggerStateMachine.parsePzData(m, pkt.isPartner);
        AncUserTriggerStateMachine.parseSzData(m, pkt.isPartner);
        if (pkt.isPartner) {
            AncUserTriggerStateMachine.markPartnerDone(m);
        } else {
            m.agentGenFirOk = data.isGenPzFirFileDone;
            m.agentGenSzOk = data.isGenSzFileDone;
            AncUserTriggerStateMachine.markAgentDone(m);
        }
        if (m.agentDone && (!m.hasPartner || m.partnerDone)) {
            cancelTimeout(m);
            m.transitionTo(m.calibrateState);
        }
    }

    private static void end(AncUserTriggerStateMachine m, int status, int result) {
        m.status = status;
        m.resultValue = result;
        m.transitionTo(m.endState);
    }

    private static void cancelTimeout(AncUserTriggerStateMachine m) {
        if (m.timeoutTimer != null) {
            m.timeoutTimer.cancel();
            m.timeoutTimer = null;
        }
    }

    private static void write(AncUserTriggerStateMachine m, byte[] packet) {
        Transport transport = m.ancMgr.deviceConnection;
        transport.send(packet);
    }
}
