/*
 * Runs a user-triggered ANC calibration flow for an agent earbud and an optional partner earbud.
 * Per-side AncData, step counters and flags are kept in public fields that the machine's AncState
 * objects and the static accessors read and change. Device bytes enter through receiveData, which
 * filters them and posts them to the StateMachine as messages. Outgoing commands come from the
 * build*Packet helpers, and partner-bound ones are wrapped with sessionKey. parsePzData and
 * parseSzData turn returned data blocks into thresholds, gains, statuses and generated files.
 * finishFlow ends the run: it reports a TriggerCoef to the stage's listeners and starts the
 * manager's next queued stage.
 */
package lorvevel.anc.trigger;

import android.os.HandlerThread;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;
import com.android.internal.util.State;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import app.lorvevel.handler.ResponseTimeoutTask;
import app.anc.AncListener;
import app.anc.AncManager;
import coef.AncFileUtil;
import ancdata.TriggerCoef;
import logging.LogUtil;
import records.LogRecords;
import result.TriggerResultHandler;
import role.FotaRole;
import stage.AncStage;
import stage.AncStageUserTrigger;
import text.TextUtil;
import util.ByteUtil;
import wearing.WearingUtil;

/**
 * All run state lives in public mutable fields. Most helpers are static and take the machine as
 * their first argument, so callers reach the same instance either way.
 */
public final class AncUserTriggerStateMachine {
    private static final String TAG = "AncUserTriggerStateMachine";

    /**
     * Maps the event code of a device terminate notification to a label used only in log lines.
     * Code 4 and any value outside 0..6 give "UNKNOWN". receiveData skips code 6 ("STOP") and
     * treats every other code as a termination.
     */
    public static String stateName(byte code) {
        switch (code) {
            case 0: return "Partner Terminate";
            case 1: return "A2DP";
            case 2: return "ESCO";
            case 3: return "RHO";
            case 5: return "OTHER";
            case 6: return "STOP";
            default: return "UNKNOWN";
        }
    }

    /**
     * finishFlow casts this holder's owner to AncStageUserTrigger, so the holder must belong to a
     * stage of that type.
     */
    public TriggerResultHandler mgrHolder;
    public boolean isSecondary;
    /**
     * When false, receiveData drops partner packets, loadCalibrationData loads only the agent, and
     * finishFlow fills only one side of the result.
     */
    public boolean hasPartner;
    /**
     * In finishFlow, true puts agent results in the right-side fields and partner results in the
     * left-side ones, and false does the reverse.
     */
    public boolean isSwapped;
    public boolean isReady;
    /**
     * wrapPacket copies bytes 0 and 1 of this key into every partner-bound packet, so it needs at
     * least two bytes before any partner command is built.
     */
    public byte[] sessionKey;
    public AncManager ancMgr;
    public String name;
    public int gainCount;
    public LorvevelLogger logger;

    public StateMachine stateMachine;
    public AncData agentData;
    public AncData partnerData;

    public AncState idleState;
    public AncState startState;
    public AncState calibrateState;
    public AncState waitState;
    public AncState pzState;
    public AncState finishState;
    public AncState endState;

    public int agentStep;
    public int partnerStep;
    public int retryCount;
    public int agentCount;
    public int partnerCount;
    public boolean isConnected;

    /**
     * Collects one "event: ms" line per recordTiming call, and finishFlow logs the whole text once
     * at the end.
     */
    public String eventLog;
    public int startTime;
    /**
     * Holds a millisecond timestamp truncated to int, which recordTiming compares against the
     * current time.
     */
    public int lastEventTime;
    /**
     * Names the event now being timed. Its duration is written only when the next event is
     * recorded, so finishFlow's "EndFlowdone" call closes the last open event.
     */
    public String lastEvent;

    public HandlerThread handlerThread;
    public boolean isBusy;
    public boolean isRunning;
    /**
     * Replaced on every scheduleTimeout call, so at most one timeout task is pending through this
     * field.
     */
    public Timer timeoutTimer;

    /**
     * Set by receiveData when the device reports a terminate event other than code 6.
     */
    public boolean deviceTerminated;

    /**
     * Zero marks a successful run. finishFlow copies thresholds and coefficients into the result
     * only in that case and always reports the status itself.
     */
    public int status;
    public int resultValue;
    public boolean calibrating;
    public boolean gainReady;
    public boolean firStatusOk;
    public boolean agentDone;
    public boolean partnerDone;
    public boolean agentGenPzOk;
    public boolean agentGenFirOk;
    public boolean agentGenSzOk;

    /**
     * Closes the timing of the previous event and starts timing the new one. Example: if lastEvent
     * is "Start", the stored time ends in 1000 and the clock ends in 1250, then "Start: 250" is
     * appended and event becomes lastEvent.
     */
    public final void recordTiming(String event) {
        // Only the low 32 bits of the long difference are kept, and these match the real gap
        // despite the truncated stored timestamp, as long as the gap is under about 24 days.
        int n = (int)(System.currentTimeMillis() - this.lastEventTime);
        this.lastEventTime = (int)System.currentTimeMillis();
        // Locale.US keeps the digits ASCII whatever the device locale is.
        this.eventLog = this.eventLog + String.format(Locale.US, "%s: %d\n", this.lastEvent, n);
        this.lastEvent = event;
    }

    public static void recordEvent(AncUserTriggerStateMachine machine, String event) {
        machine.recordTiming(event);
    }

    /**
     * Builds a 208-byte command: a fixed 16-byte header, the side's uuThreshold as 4 bytes at
     * offsets 16–19, and 188 bytes of fitCoef at 20–207 (16 + 4 + 188 = 208). fitCoef needs at
     * least 188 bytes, or arraycopy throws IndexOutOfBoundsException. The partner form is passed
     * through wrapPacket and grows to 216 bytes, while the agent form is returned as built.
     */
    public static byte[] buildFitPacket(AncUserTriggerStateMachine machine, boolean isPartner) {
        byte[] packet = new byte[208];
        packet[0] = 0x05;
        packet[1] = 0x5A;
        packet[2] = (byte) 0xCC;
        packet[3] = 0x00;
        packet[4] = 0x14;
        packet[5] = 0x0E;
        packet[6] = 0x00;
        packet[7] = 0x02;
        packet[8] = 0x11;
        packet[9] = 0x02;
        packet[10] = 0x00;
        packet[11] = 0x00;
        packet[12] = 0x00;
        packet[13] = 0x12;
        packet[14] = (byte) 0xC0;
        packet[15] = 0x00;
        if (isPartner) {
            byte[] uuBytes = ByteUtil.valueToBytes(machine.partnerData.uuThreshold);
            System.arraycopy(uuBytes, 0, packet, 16, 4);
            System.arraycopy(machine.partnerData.fitCoef, 0, packet, 20, 188);
            return machine.wrapPacket(packet);
        }
        byte[] uuBytes = ByteUtil.valueToBytes(machine.agentData.uuThreshold);
        System.arraycopy(uuBytes, 0, packet, 16, 4);
        System.arraycopy(machine.agentData.fitCoef, 0, packet, 20, 188);
        return packet;
    }

    /**
     * Fills a 12-byte template with the low 8 bits of each gain at bytes 9, 10 and 11. For
     * example, ffGain 300 is stored as 44 (300 - 256), and -1 is stored as 0xFF. The partner form
     * is wrapped to 20 bytes.
     */
    public static byte[] buildGainPacket(AncUserTriggerStateMachine machine, boolean isPartner, int ffGain, int fbGain, int idcGain) {
        byte[] packet = new byte[]{
                0x05, (byte) 0x5A, 0x08, 0x00, 0x16, 0x0E, 0x02,
                0x03, 0x00, 0x00, 0x00, 0x00
        };
        packet[9] = (byte) ffGain;
        packet[10] = (byte) fbGain;
        packet[11] = (byte) idcGain;
        if (isPartner) {
            return machine.wrapPacket(packet);
        }
        return packet;
    }

    /**
     * Returns a fixed 16-byte command, or a 24-byte wrapped one for the partner.
     */
    public static byte[] buildStartPacket(AncUserTriggerStateMachine machine, boolean isPartner) {
        byte[] packet = new byte[]{
                0x05, (byte) 0x5A, 0x0C, 0x00, 0x14, 0x0E, 0x00,
                0x02, 0x13, 0x00, 0x00, 0x00, 0x00, 0x12, 0x00, 0x00
        };
        if (isPartner) {
            return machine.wrapPacket(packet);
        }
        return packet;
    }

    /**
     * Reads only agentData and never wraps, so it has no partner form. Modes 1–4 and 9–11 each get
     * an 11-byte packet with the mode at byte 8, and the two templates differ only at byte 9. Any
     * other mode, including 0, gets a fixed 9-byte packet that carries no mode value.
     */
    public static byte[] buildModePacket(AncUserTriggerStateMachine machine) {
        int mode = machine.agentData.ancMode;
        if (mode == 1 || mode == 2 || mode == 3 || mode == 4) {
            byte[] packet = new byte[]{
                    0x05, (byte) 0x5A, 0x07, 0x00, 0x06,
                    0x0E, 0x00, 0x0A, 0x00, 0x00, 0x01
            };
            packet[8] = (byte) mode;
            return packet;
        }
        if (mode == 9 || mode == 10 || mode == 11) {
            byte[] packet = new byte[]{
                    0x05, (byte) 0x5A, 0x07, 0x00, 0x06,
                    0x0E, 0x00, 0x0A, 0x00, 0x04, 0x01
            };
            packet[8] = (byte) mode;
            return packet;
        }
        byte[] packet = new byte[]{
                0x05, (byte) 0x5A, 0x05, 0x00, 0x06, 0x0E,
                0x00, 0x0B, 0x01
        };
        return packet;
    }

    /**
     * Puts the given status byte at index 7 of an 8-byte template. The partner form is wrapped to
     * 16 bytes.
     */
    public static byte[] buildStatusPacket(AncUserTriggerStateMachine machine, boolean isPartner, byte status) {
        byte[] packet = new byte[]{
                0x05, (byte) 0x5A, 0x04, 0x00, 0x13, 0x0E, 0x02, 0x00
        };
        packet[7] = status;
        if (isPartner) {
            return machine.wrapPacket(packet);
        }
        return packet;
    }

    // Wraps a command so that it is addressed to the partner earbud.
    public final byte[] wrapPacket(byte[] packet) {
        // The outer packet is 8 bytes longer than the inner one: a 6-byte header, the two key
        // bytes, and then the inner packet copied from offset 8. Example: a 12-byte gain packet
        // becomes 20 bytes.
        byte[] wrapped = new byte[packet.length + 8];
        wrapped[0] = 0x05;
        wrapped[1] = 0x5A;
        // Addition binds tighter than & and >>, so bytes 2–3 hold (packet.length + 4) low byte
        // first. For a 208-byte inner packet that is 212, giving 0xD4 and 0x00.
        wrapped[2] = (byte) (packet.length + 4 & 0xff);
        wrapped[3] = (byte) (packet.length + 4 >> 8 & 0xff);
        wrapped[4] = 0x01;
        wrapped[5] = 0x0D;
        // The key is read on each call, so changing sessionKey affects every packet wrapped
        // afterwards.
        byte[] key = this.sessionKey;
        wrapped[6] = key[0];
        wrapped[7] = key[1];
        System.arraycopy(packet, 0, wrapped, 8, packet.length);
        return wrapped;
    }

    public final void addState(AncState state) {
        this.stateMachine.addState(state);
    }

    public final void transitionTo(State targetState) {
        this.stateMachine.transitionTo(targetState);
    }

    /**
     * Queues a copy taken from the machine's message pool instead of msg itself. The deferred
     * entry therefore survives after the original Message is recycled once its dispatch returns.
     */
    public final void deferMessage(Message msg) {
        StateMachine sm = this.stateMachine;
        Message copy = sm.obtainMessage();
        copy.copyFrom(msg);
        sm.deferredMessages.add(copy);
    }

    /**
     * Synchronized, so packets arriving from the agent and partner links are parsed and posted one
     * at a time. Only packets of type 91 or 93 are posted; every other type is dropped silently
     * after being logged.
     */
    public final synchronized void receiveData(byte[] raw, boolean isPartner) {
        String src = isPartner ? "partner" : "agent";
        this.logger.d(TAG, "("+src+") receiveData: "+ByteUtil.toHexString("", raw));
        ReceivedPacket pkt = new ReceivedPacket(raw, isPartner);
        // The partner check comes after ReceivedPacket is built, so a dropped partner packet is
        // still parsed and logged.
        if (isPartner && !this.hasPartner) {
            return;
        }
        if ((pkt.type == 91 || pkt.type == 93)) {
            // A type-93 packet with opcode 3603, a payload of at least 15 bytes and payload byte
            // 12 equal to 10 is handled here and never posted as data. A packet with that opcode
            // that fails the length or byte-12 test falls through and is posted as message 16 like
            // any other.
            if (pkt.type == 93 && pkt.opcode == 3603) {
                this.logger.d(TAG, "getAncUserTriggerNotification: "+ByteUtil.toHexString("", raw));
                byte[] payload = pkt.payload;
                // The length test guarantees that payload[14] exists before it is read.
                if (payload.length >= 15 && payload[12] == 10) {
                    byte eventCode = payload[14];
                    if (eventCode != 6) {
                        this.logger.d(TAG, "device terminate notification: " + stateName(eventCode));
                        this.deviceTerminated = true;
                        Message m = new Message();
                        m.what = 33;
                        // Message 33 tells the state machine that the device ended the flow.
                        // deviceTerminated is set first so that handlers can see it.
                        this.sendToHandler(m);
                        return;
                    }
                    this.logger.d(TAG, "skip device terminate notification: " + stateName(eventCode));
                    return;
                }
            }
            // Message 16 carries the parsed ReceivedPacket in obj for the current state to handle.
            Message m = new Message();
            m.what = 16;
            m.obj = pkt;
            this.sendToHandler(m);
        }
    }

    /**
     * Cancels any earlier timer before arming a new one, so only the latest deadline fires. After
     * timeoutMs milliseconds, a ResponseTimeoutTask built with this machine and 7 runs once. Each
     * call starts a new Timer thread. Errors during cancel or schedule are logged and not
     * rethrown.
     */
    public static void scheduleTimeout(AncUserTriggerStateMachine machine, int timeoutMs) {
        LorvevelLogger logger = machine.logger;
        try {
            try {
                if (machine.timeoutTimer != null) {
                    machine.timeoutTimer.cancel();
                    machine.timeoutTimer = null;
                }
            } catch (Exception ex) {
                logger.e(ex);
            }
            machine.timeoutTimer = new Timer();
            machine.timeoutTimer.schedule(new ResponseTimeoutTask(machine, 7), (long)timeoutMs);
            return;
        } catch (Exception ex) {
            logger.e(ex);
            return;
        }
    }

    /**
     * Messages posted while stateMachine is null are dropped with no error.
     */
    public final void sendToHandler(Message msg) {
        if (this.stateMachine != null) {
            this.stateMachine.sendMessage(msg);
        }
    }

    /**
     * Ends the run. It closes the timing log, sets the manager's response timeout to 2000 ms,
     * builds a TriggerCoef, notifies the stage's listeners and then hands control to the manager's
     * next queued stage.
     */
    public static void finishFlow(AncUserTriggerStateMachine machine) {
        machine.recordTiming("EndFlowdone");
        machine.ancMgr.responseTimeoutMs = 2000;
        LorvevelLogger logger = machine.logger;
        logger.d(TAG, machine.eventLog);
        int elapsed = (int) (System.currentTimeMillis() - (long) machine.startTime);
        logger.d(TAG, String.format(Locale.US, "Total time: %d", elapsed));
        TriggerCoef data = new TriggerCoef();
        String expectedVersion = AncFileUtil.version;
        int result = machine.status;
        data.status = result;
        // On failure only status and result are reported, and the threshold and coefficient fields
        // of TriggerCoef stay at their defaults.
        if (result == 0) {
            if (machine.isSwapped) {
                data.rightThreshold = machine.agentData.uuThreshold;
                data.rightCoef = machine.agentData.fitCoef;
                if (machine.hasPartner) {
                    data.leftThreshold = machine.partnerData.uuThreshold;
                    data.leftCoef = machine.partnerData.fitCoef;
                }
            } else {
                data.leftThreshold = machine.agentData.uuThreshold;
                data.leftCoef = machine.agentData.fitCoef;
                if (machine.hasPartner) {
                    data.rightThreshold = machine.partnerData.uuThreshold;
                    data.rightCoef = machine.partnerData.fitCoef;
                }
            }
        }
        data.result = machine.resultValue;
        if (machine.isSwapped) {
            int ffIdx = machine.agentData.wearingStatus;
            int fbIdx = machine.partnerData.wearingStatus;
        } else {
            int ffIdx = machine.agentData.wearingStatus;
            int fbIdx = machine.partnerData.wearingStatus;
        }
        // Throws ClassCastException if the holder's owner is some other stage type.
        AncStageUserTrigger stage = (AncStageUserTrigger) machine.mgrHolder.owner;
        stage.logger.d(stage.stageName, "onResultUpdate");
        // Listeners are notified in the map's value order, and null entries are skipped.
        for (AncListener l : (Collection<AncListener>) stage.listenerHost.listeners.values()) {
            if (l != null) {
                l.onTriggerCoefChanged(data);
            }
        }
        String stageTag = stage.stageName;
        AncManager ancMgr = stage.manager;
        ReentrantLock lock = ancMgr.pollLock;
        LorvevelLogger mgrLogger = ancMgr.logger;
        mgrLogger.d("LorvevelAncMgr", "onHostPacketReceived");
        try {
            AncStage current = ancMgr.currentStage;
            if (current == null) {
                return;
            }
            // Handover happens only while the manager's current stage has a stageName that refers
            // to the same String as this stage's. Otherwise the method returns after notifying the
            // listeners.
            if (current.stageName != stageTag) {
                return;
            }
            // Tries the lock once without waiting, then waits up to 5 s. If it is still not held,
            // no stage is started. An interrupt during the wait reaches the catch block and is
            // only logged.
            if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                // The response timer is stopped before the next stage starts, so it cannot fire
                // while that stage is running.
                ancMgr.stopResponseTimer();
                // The next queued stage is started. If the queue is empty, the host's "LorvevelANC"
                // task is ended instead.
                if ((ancMgr.currentStage = (AncStage) ancMgr.stageQueue.poll()) != null) {
                    mgrLogger.d("LorvevelAncMgr", "mCurrentStage = " + ancMgr.currentStage.stageName);
                    ancMgr.currentStage.start();
                } else {
                    mgrLogger.d("LorvevelAncMgr", "mCurrentStage == null");
                    ancMgr.deviceConnection.unlockScheduler("LorvevelANC");
                }
            }
        } catch (Exception e) {
            mgrLogger.e(e);
            return;
        } finally {
            // Unlocks only when this thread holds the lock, so a failed tryLock does not cause
            // IllegalMonitorStateException.
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * Sets the done flag for the agent side; markPartnerDone does the same for the partner side.
     */
    public static void markAgentDone(AncUserTriggerStateMachine machine) {
        machine.agentDone = true;
    }

    public static void markPartnerDone(AncUserTriggerStateMachine machine) {
        machine.partnerDone = true;
    }

    /**
     * Takes element 0 of each loadFitResult array as fitCoef. It returns false when any needed
     * load yields null, and in that case the agent's fitCoef may already have been replaced. When
     * there is no partner, a successful agent load alone returns true.
     */
    public static boolean loadCalibrationData(AncUserTriggerStateMachine machine) {
        Object[] fitResults = AncFileUtil.loadFitResult(FotaRole.AGENT);
        if (fitResults == null) {
            return false;
        }
        machine.agentData.fitCoef = (byte[]) fitResults[0];
        if (!machine.hasPartner) {
            return true;
        }
        fitResults = AncFileUtil.loadFitResult(FotaRole.PARTNER);
        if (fitResults == null) {
            return false;
        }
        machine.partnerData.fitCoef = (byte[]) fitResults[0];
        return true;
    }

    /**
     * Walks the side's pzData as a series of blocks. Each block is one type byte, a 16-bit length
     * built from bytes off+2 and off+1, and then that many payload bytes, so each block advances
     * off by length + 3. Example: a type-1 block with length 4 takes 7 bytes. Type 3 chunks are
     * joined in order into firBuf, up to 3600 bytes. An unknown type byte is skipped one byte at a
     * time.
     */
    public static void parsePzData(AncUserTriggerStateMachine machine, boolean isPartner) {
        byte[] firBuf = new byte[3600];
        AncData data = machine.agentData;
        AncData other = machine.partnerData;
        byte[] pz = isPartner ? other.pzData : data.pzData;
        LorvevelLogger logger = machine.logger;
        String side = isPartner ? "partner" : "agent";
        int off = 0;
        int firLength = 0;
        while (off < pz.length) {
            if (pz[off] == 1) {
                int payload = blockLength(pz, off);
                // A truncated type-1 block stops the walk, and anything parsed before it is kept.
                if (payload < 0) {
                    logger.d(TAG, "parsePzData: ("+side+") incomplete uuThrd data");
                    break;
                }
                byte[] uu = new byte[payload];
                System.arraycopy(pz, off + 3, uu, 0, payload);
                if (isPartner) {
                    other.uuThreshold = ByteUtil.bytesToValue(uu);
                } else {
                    data.uuThreshold = ByteUtil.bytesToValue(uu);
                }
                logger.d(TAG, "parsePzData: ("+side+") uuThrd="+(isPartner ? other.uuThreshold : data.uuThreshold));
                off += payload + 3;
            } else if (pz[off] == 2) {
                // Type-2 blocks hold two signed 16-bit gains, the feedforward gain from bytes 3–4
                // and the feedback gain from bytes 5–6.
                int payload = ByteUtil.bytesToU16(pz[off + 2], pz[off + 1]);
                LogUtil.logWithValue("parsePzData: length of CalibrateGain=", payload, logger, TAG);
                if (isPartner) {
                    other.ffCalibrateGain = ByteUtil.bytesToS16(pz[off + 4], pz[off + 3]);
                    other.fbCalibrateGain = ByteUtil.bytesToS16(pz[off + 6], pz[off + 5]);
                } else {
                    data.ffCalibrateGain = ByteUtil.bytesToS16(pz[off + 4], pz[off + 3]);
                    data.fbCalibrateGain = ByteUtil.bytesToS16(pz[off + 6], pz[off + 5]);
                }
                logger.d(TAG, String.format(Locale.US, "parsePzData: (%s) ffCalibrateGain=%f", side, Float.valueOf(isPartner ? other.ffCalibrateGain : data.ffCalibrateGain)));
                logger.d(TAG, String.format(Locale.US, "parsePzData: (%s) fbCalibrateGain=%f", side, Float.valueOf(isPartner ? other.fbCalibrateGain : data.fbCalibrateGain)));
                off += payload + 3;
            } else if (pz[off] == 3) {
                int payload = blockLength(pz, off);
                // The chunk must fit both in pzData and in the free room of firBuf. Example: after
                // 3500 collected bytes, a 200-byte chunk stops the walk.
                if (payload < 0 || payload > firBuf.length - firLength) {
                    logger.d(TAG, "parsePzData: ("+side+") invalid Pz FIR data length");
                    break;
                }
                System.arraycopy(pz, off + 3, firBuf, firLength, payload);
                firLength += payload;
                off += payload + 3;
            } else if (pz[off] == 4) {
                // Type-4 blocks hold one signed 16-bit status, taken from bytes 3–4.
                int payload = ByteUtil.bytesToU16(pz[off + 2], pz[off + 1]);
                if (isPartner) {
                    other.pzFirStatus = ByteUtil.bytesToS16(pz[off + 4], pz[off + 3]);
                } else {
                    data.pzFirStatus = ByteUtil.bytesToS16(pz[off + 4], pz[off + 3]);
                }
                logger.d(TAG, "parsePzData: ("+side+") pzFirStatus="+(isPartner ? other.pzFirStatus : data.pzFirStatus));
                off += payload + 3;
            } else {
                logger.d(TAG, "parsePzData: ("+side+") unknown data type="+(int) pz[off]);
                off++;
            }
        }
        // Without FIR bytes no file is generated, and the file flags, pzStatus and wearingStatus
        // keep their earlier values.
        if (firLength == 0) {
            logger.d(TAG, "parsePzData: not contain Pz FIR data");
            return;
        }
        // The whole 3600-byte firBuf is passed on, with zeros after the collected bytes. pzStatus
        // and wearingStatus are computed only after the FIR file is generated, and isGenPzFileDone
        // is true unless getPzStatus returns -1.
        if (isPartner) {
            FotaRole role = FotaRole.PARTNER;
            other.isGenPzFirFileDone = AncFileUtil.genPzFirFile(role, firBuf);
            if (other.isGenPzFirFileDone) {
                other.isGenPzFileDone = (other.pzStatus = AncFileUtil.getPzStatus(other.pzFirStatus, role)) != -1;
                other.wearingStatus = WearingUtil.getWearingStatus(AncFileUtil.rootPath, AncFileUtil.partnerPath, other.pzFirStatus);
            }
        } else {
            FotaRole role = FotaRole.AGENT;
            data.isGenPzFirFileDone = AncFileUtil.genPzFirFile(role, firBuf);
            if (data.isGenPzFirFileDone) {
                data.isGenPzFileDone = (data.pzStatus = AncFileUtil.getPzStatus(data.pzFirStatus, role)) != -1;
                data.wearingStatus = WearingUtil.getWearingStatus(AncFileUtil.rootPath, AncFileUtil.agentPath, data.pzFirStatus);
            }
        }
        LogUtil.logBuilder(new StringBuilder("parsePzData: (").append(side).append(") isGenPzFirFileDone=")
                        .append(isPartner ? other.isGenPzFirFileDone : data.isGenPzFirFileDone)
                        .append(", pzStatus=").append(isPartner ? other.pzStatus : data.pzStatus)
                        .append(", isGenPzFileDone=").append(isPartner ? other.isGenPzFileDone : data.isGenPzFileDone)
                        .append(", wearingStatus="),
                isPartner ? other.wearingStatus : data.wearingStatus, logger, TAG);
    }

    /**
     * Uses the same block layout as parsePzData. Type-5 chunks are joined into a 3040-byte
     * szFirBuf, and type-6 blocks give a signed 16-bit szStatus from bytes 3–4. Unknown bytes are
     * skipped one at a time.
     */
    public static void parseSzData(AncUserTriggerStateMachine machine, boolean isPartner) {
        byte[] szFirBuf = new byte[3040];
        AncData data = machine.agentData;
        AncData other = machine.partnerData;
        byte[] sz = isPartner ? other.szData : data.szData;
        LorvevelLogger logger = machine.logger;
        int off = 0;
        int firLength = 0;
        while (off < sz.length) {
            if (sz[off] == 5) {
                int payload = blockLength(sz, off);
                // A chunk that overruns szData or the remaining room in szFirBuf stops the walk,
                // and earlier chunks are kept.
                if (payload < 0 || payload > szFirBuf.length - firLength) {
                    logger.d(TAG, "parseSzData: ("+(isPartner ? "partner" : "agent")+") invalid Sz data length");
                    break;
                }
                System.arraycopy(sz, off + 3, szFirBuf, firLength, payload);
                firLength += payload;
                off += payload + 3;
            } else if (sz[off] == 6) {
                int payload = ByteUtil.bytesToU16(sz[off + 2], sz[off + 1]);
                if (isPartner) {
                    other.szStatus = ByteUtil.bytesToS16(sz[off + 4], sz[off + 3]);
                } else {
                    data.szStatus = ByteUtil.bytesToS16(sz[off + 4], sz[off + 3]);
                }
                logger.d(TAG, "parseSzData: ("+(isPartner ? "partner" : "agent")+") szStatus="+(isPartner ? other.szStatus : data.szStatus));
                off += payload + 3;
            } else {
                logger.d(TAG, "parseSzData: ("+(isPartner ? "partner" : "agent")+") unknown data type="+(int) sz[off]);
                off++;
            }
        }
        // The file is generated only when some type-5 bytes were collected, and the full 3040-byte
        // buffer is passed with trailing zeros.
        if (firLength != 0) {
            if (isPartner) {
                other.isGenSzFileDone = AncFileUtil.genSzFile(FotaRole.PARTNER, szFirBuf);
            } else {
                data.isGenSzFileDone = AncFileUtil.genSzFile(FotaRole.AGENT, szFirBuf);
            }
            logger.d(TAG, "parseSzData: ("+(isPartner ? "partner" : "agent")+") isGenSzFileDone="+(isPartner ? other.isGenSzFileDone : data.isGenSzFileDone));
        } else {
            logger.d(TAG, "parseSzData: not contain Sz data");
        }
    }

    /**
     * Prints the name, the total record count, every kept record from oldest to newest, and
     * finally the current state's name. Each read of logRecords locks it separately, so the list
     * can change between reads.
     */
    @Override
    public final String toString() {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println(this.name + ":");
        StringBuilder totalLine = new StringBuilder(" total records=");
        StateMachine sm = this.stateMachine;
        int total;
        if (sm == null) {
            total = 0;
        } else {
            LogRecords logRecords = sm.logRecords;
            synchronized (logRecords) {
                total = logRecords.count;
            }
        }
        printWriter.println(totalLine.append(total).toString());
        int index = 0;
        while (true) {
            StateMachine current = this.stateMachine;
            int size;
            if (current == null) {
                size = 0;
            } else {
                LogRecords logRecords = current.logRecords;
                synchronized (logRecords) {
                    size = logRecords.records.size();
                }
            }
            if (index >= size) {
                break;
            }
            StringBuilder line = TextUtil.indexLabel(index, " rec[", "]: ");
            LogRec rec = null;
            StateMachine owner = this.stateMachine;
            if (owner != null) {
                LogRecords logRecords = owner.logRecords;
                synchronized (logRecords) {
                    // the records form a ring buffer starting at the oldest entry
                    int position = logRecords.oldestIndex + index;
                    // Wrap example: with maxSize 20 and oldestIndex 15, index 7 gives position 22,
                    // which maps to slot 2.
                    if (position >= logRecords.maxSize) {
                        position -= logRecords.maxSize;
                    }
                    if (position < logRecords.records.size()) {
                        rec = (LogRec) logRecords.records.get(position);
                    }
                }
            }
            printWriter.println(line.append(rec.toString()).toString());
            printWriter.flush();
            index++;
        }
        StringBuilder stateLine = new StringBuilder("curState=");
        StateMachine last = this.stateMachine;
        // The current state is the StateInfo at the top of stateStack. When stateMachine is null
        // the line reads "curState=null".
        printWriter.println(stateLine.append(last != null ? last.stateStack[last.stateStackTopIndex].state.getName() : null).toString());
        printWriter.flush();
        printWriter.close();
        return writer.toString();
    }

    // Returns the payload length of the block at off, or -1 if the block does not fit in buf.
    private static int blockLength(byte[] buf, int off) {
        // A block needs 3 header bytes. Example: with a 10-byte buffer, off 8 leaves only 2 bytes
        // and gives -1.
        if (off + 3 > buf.length) {
            return -1;
        }
        int payload = ByteUtil.bytesToU16(buf[off + 2], buf[off + 1]);
        // The payload must fit in what follows the header. With a 10-byte buffer at off 0, a
        // length of 7 is accepted and a length of 8 gives -1.
        return payload <= buf.length - off - 3 ? payload : -1;
    }

    /**
     * These static accessors return the live field values, so objects such as AncData and the
     * AncState instances are shared with the caller rather than copied.
     */
    public static LorvevelLogger getLogger(AncUserTriggerStateMachine machine) {
        return machine.logger;
    }

    public static AncManager getAncMgr(AncUserTriggerStateMachine machine) {
        return machine.ancMgr;
    }

    public static boolean isPartnerPresent(AncUserTriggerStateMachine machine) {
        return machine.hasPartner;
    }

    public static int getPartnerCount(AncUserTriggerStateMachine machine) {
        return machine.partnerCount;
    }

    public static int getAgentCount(AncUserTriggerStateMachine machine) {
        return machine.agentCount;
    }

    public static AncState getCalibrateState(AncUserTriggerStateMachine machine){ return machine.calibrateState; }
    public static AncState getWaitState(AncUserTriggerStateMachine machine){ return machine.waitState; }
    public static AncState getEndState(AncUserTriggerStateMachine machine){ return machine.endState; }
    public static AncData getAgentData(AncUserTriggerStateMachine machine){ return machine.agentData; }
    public static AncData getPartnerData(AncUserTriggerStateMachine machine){ return machine.partnerData; }
}
