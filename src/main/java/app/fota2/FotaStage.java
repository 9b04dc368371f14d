/*
 * Drives one FOTA step's commands from building to acknowledgement. A subclass fills cmdQueue and
 * sentCmds in buildCommands, and startStage resets the send state shared by all stages and asks
 * the controller's host to schedule this stage. Each getData call then moves queued commands into
 * the static inflightCmds map and returns their bytes. Responses pass through handleResponse,
 * which matches race id and type, unwraps long packets, follows the busy flag and hands the
 * payload to handleStageResponse. Background mode batches commands within a window of
 * getMaxCmdCount unanswered ones and resends stale ones; isRetryUpToLimit requeues unfinished
 * commands for another round.
 */
package app.fota2;

import com.lorvevel.liblogger.LorvevelLogger;
import fota2.FotaController;
import fota2.FotaError;
import host.TxPacket;
import packet.CommandPacket;
import priority.TxPriority;
import util.ByteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base FOTA stage implementation.
 * <p>
 * Each FOTA step extends this class and implements {@link #buildCommands()}
 * and {@link #handleStageResponse}. This base handles queue management,
 * response matching, retry logic, and long-packet framing.
 * </p>
 */
public abstract class FotaStage implements FotaStage2, TxPacket {

    // ---- Constants ----

    public static final byte[] startPrefix = {0, 16, 0, 0};

    public static LinkedHashMap pendingRespA = null;
    public static LinkedHashMap pendingRespB = null;
    public static LinkedHashMap pendingRespC = null;

    // Commands awaiting a response, keyed by flash address.
    public static ConcurrentHashMap inflightCmds = new ConcurrentHashMap();
    public static int recvTotal = 0;
    public static int sentTotal = 0;
    public static int errorTotal = 0;
    public static int timeoutTotal = 0;

    public static int retryLimit = 2;

    // ---- Mutable runtime state ----

    public static int maxBufferSize = 262144;
    /**
     * Send-round counter shared by every stage. Background getData raises it once per call, active
     * getData once per command, and prePoolCmds resets it to 0. Commands copy it into sendSeq, and
     * background mode measures resend age from it.
     */
    public static int cmdSeq = 0;
    /**
     * Number of schedule requests prePoolCmds makes in its multi-schedule branch, and also the
     * waiting count below which active getData starts the extra thread.
     */
    public static int prePollCount = 4;
    /**
     * When positive, each background getData call blocks its calling thread for this many
     * milliseconds before building the batch.
     */
    public static int sleepDelayMs = 0;

    public String logTag = "Lorvevel_FotaStage";

    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final FotaController controller;

    public final ConcurrentLinkedQueue cmdQueue;
    public final LinkedHashMap sentCmds;

    /**
     * Written by handleResponse from the status of each matching response before the stage handler
     * runs, so it reflects the status even when the handler rejects the response.
     */
    public volatile boolean respSuccess;
    public boolean stopped = false;
    /**
     * Sent commands not yet answered. getData raises it and each accepted response lowers it,
     * never below 0; background mode subtracts it from getMaxCmdCount to size the send window.
     */
    public int waitingRespCount = 0;
    public byte status = -1;
    public int expectedRaceId = 0;
    public byte expectedRaceType = 0x5B;
    /**
     * -1 turns the second accepted response type off; any other value is accepted alongside
     * expectedRaceType, with the id still required to match.
     */
    public byte alternateRaceType = -1;
    /**
     * When set, outgoing commands go through wrapLongPacket, and a response must carry
     * longPacketType and longPacketId behind its first 8 bytes.
     */
    public boolean longPacketMode = false;
    public int longPacketId = 3329;         // 0xD01

    public byte longPacketType = 0x5D;
    public final TxPriority priority;
    public int initQueueSize = 0;

    public int lastQueueSize = 0;
    /** Commands of this stage, and how many of them are answered (the manager's progress). */
    public int totalCount = 0;
    public int completedCount = 0;
    public StageType skipType;
    /**
     * Sub-stage lists per StageType, filled by registerStage and read by getStageCmds.
     */
    public final HashMap stagesByType;
    public boolean hasError = false;
    public FotaError errorState;
    public int timeoutMs;
    public boolean debugMode;

    /**
     * @param fotaController owning FotaController
     */
    public FotaStage(FotaController fotaController) {
        this.skipType = StageType.None;
        this.stagesByType = new HashMap();
        this.errorState = FotaError.INTERRUPTED;
        this.timeoutMs = 9000;
        this.priority = TxPriority.Middle;
        this.debugMode = false;
        this.controller = fotaController;
        this.cmdQueue = new ConcurrentLinkedQueue();
        this.sentCmds = new LinkedHashMap();
        this.expectedRaceType = 0x5B;
    }

    // Wraps a command into a long packet (race id 0xD01).
    public static CommandPacket wrapLongPacket(CommandPacket inner) {
        // The wrapper uses race type 0x5A and race id 0xD01, the same id as the default
        // longPacketId; its payload is the two bytes 0, 2 followed by the inner command's
        // toBytes(0x10) form.
        CommandPacket wrapped = new CommandPacket(null, (byte) 90, 3329);
        byte[] innerBytes = inner.toBytes((byte) 0x10);
        byte[] packed = new byte[2 + innerBytes.length];
        System.arraycopy(new byte[]{0, 2}, 0, packed, 0, 2);
        System.arraycopy(innerBytes, 0, packed, 2, innerBytes.length);
        wrapped.setPayload(packed);
        return wrapped;
    }

    public final void registerStage(StageType stage, FotaStage subStage) {
        HashMap map = this.stagesByType;
        // A later registration for the same type appends, so sub-stages keep their registration
        // order; the first one creates the list.
        if (map.containsKey(stage)) {
            ((LinkedList) map.get(stage)).add(subStage);
        } else {
            LinkedList linkedList = new LinkedList();
            linkedList.add(subStage);
            map.put(stage, linkedList);
        }
    }

    public abstract void buildCommands();

    /**
     * Used only for the debug-mode response log line; the default contributes an empty message.
     */
    public String describeResponse(int raceId, int raceType, byte[] data) {
        return "";
    }

    public final StageType getSkipType() {

        String tag = this.logTag;
        String msg = "variable = mSkipType:" + skipType.toString();
        logger.d(tag, msg);

        return this.skipType;
    }

    public final LinkedList getStageCmds(StageType stage) {
        return (LinkedList) this.stagesByType.get(stage);
    }

    /**
     * Returns true only when the response matches this stage and handleStageResponse accepts it;
     * every false return leaves waitingRespCount unchanged.
     */
    public final boolean handleResponse(int raceIdOnWire, int raceTypeOnWire, byte[] frame) {
        int innerRaceId = raceIdOnWire;
        int innerRaceType = raceTypeOnWire;
        byte[] effectivePayload = frame;
        // With alternateRaceType at -1, both id and type must equal the expected pair. Otherwise
        // the type may be either expectedRaceType or alternateRaceType. Example: expected 0x1C08
        // with type 0x5D rejects a 0x1C08 response of type 0x5B unless alternateRaceType is 0x5B.
        if (this.alternateRaceType == -1) {
            if (innerRaceId != this.expectedRaceId || innerRaceType != expectedRaceType) {
                return false;
            }
        } else {
            if (innerRaceId == this.expectedRaceId && innerRaceType == expectedRaceType) {
            } else if (innerRaceId != this.expectedRaceId || innerRaceType != this.alternateRaceType) {
                return false;
            }
        }
        if (longPacketMode) {
            // The first 8 bytes of the frame are dropped. The inner type comes from byte 1 and the
            // inner id from bytes 5 and 4 of the rest. From here on the stage handler sees the
            // sliced payload and inner type, while the log line still shows the wire values.
            byte[] sliced = Arrays.copyOfRange(frame, 8, frame.length);
            effectivePayload = sliced;
            int realType = sliced[1];
            int inner = ByteUtil.toUInt16(sliced[5], sliced[4]);
            innerRaceType = realType;
            innerRaceId = inner;
            if (innerRaceType != longPacketType || innerRaceId != this.longPacketId) {
                return false;
            }
            this.status = sliced[6];
        } else {
            this.status = frame[6];
        }
        FotaController controller = this.controller;
        if (controller.isBusyCheckSupported()) {
            // The top bit of the status byte flags a busy device. Example: status 0x81 switches to
            // background mode once, then the bit is cleared so both the field and the payload byte
            // passed to the stage become 0x01. Outside long-packet mode effectivePayload is the
            // caller's frame, so that array is changed too.
            if ((effectivePayload[6] & 0x80) == 128) {
                boolean background = controller.isBackgroundMode();
                LorvevelLogger logger = this.logger;
                if (!background) {
                    String busyTag = this.logTag;
                    logger.d(busyTag, "state = device is busy so switch to background mode");
                    controller.setBackgroundMode(true);
                    controller.startBackgroundTimer();
                }
                effectivePayload[6] = (byte) (effectivePayload[6] & 0x7F);
                this.status = effectivePayload[6];
            } else if (controller.isBackgroundMode()) {
                String activeTag = this.logTag;
                logger.d(activeTag, "state = device is not busy so switch to active mode");
                controller.setBackgroundMode(false);
                controller.stopBackgroundTimer();
                controller.startRespTimer();
            }
        }
        if (this.debugMode) {
            LorvevelLogger debugLogger = this.logger;
            String description = this.describeResponse(raceIdOnWire, raceTypeOnWire, frame);
            debugLogger.d("", description);
        } else {
            String rspMsg = "rsp = " + this.logTag + ", race_id = 0x" + ByteUtil.shortToHex((short) raceIdOnWire) + ", race_type = 0x" + ByteUtil.byteToHex((byte) raceTypeOnWire) + ", status = ";
            this.logger.d("", rspMsg + this.status);
        }
        if (this.status == 0) {
            respSuccess = true;
        } else {
            respSuccess = false;
        }
        // A rejection with status 0 is logged as unexpected or duplicate; a rejected failing
        // status is not logged here.
        if (!this.handleStageResponse(effectivePayload, this.status, innerRaceType)) {
            if (this.status == 0) {
                this.logger.d(this.logTag, "state = not the expected type or is a duplicate resp");
            }
            return false;
        }
        int waiting = this.waitingRespCount;
        if (waiting > 0) {
            this.waitingRespCount = waiting + -1;
        }
        String countMsg = "variable = mWaitingRespCount: " + this.waitingRespCount;
        this.logger.d(this.logTag, countMsg);
        return true;
    }

    /**
     * Applies the same id and type rule as the first check in handleResponse, without the
     * long-packet inner check, and changes no state.
     */
    public final boolean isExpectedResponse(int raceId, int raceType) {
        int innerRaceId = raceId;
        int innerRaceType = raceType;
        String tag = this.logTag;
        String msg = "state = expected raceId: 0x" + String.format("%04X", Integer.valueOf(this.expectedRaceId)) + ", raceType: 0x" + String.format("%02X", Byte.valueOf(expectedRaceType));
        this.logger.d(tag, msg);
        if (this.alternateRaceType == -1) {
            if (innerRaceId == this.expectedRaceId && innerRaceType == expectedRaceType) {
            } else return false;
        } else {
            if (innerRaceId == this.expectedRaceId && innerRaceType == expectedRaceType) {
            } else {
                if (innerRaceId == this.expectedRaceId && innerRaceType == this.alternateRaceType) {
                } else return false;
            }
        }
        return true;
    }

    public final boolean isRespSuccess() {
        String tag = this.logTag;
        String msg = "variable = mIsRespSuccess: " + respSuccess;
        this.logger.d(tag, msg);
        return this.respSuccess;
    }

    @Override
    public boolean isCompleted() {
        // True when every entry in sentCmds is done, which includes an empty map.
        Iterator iterator = sentCmds.values().iterator();
        while (true) {
            if (iterator.hasNext()) {
                if (!((CommandPacket) iterator.next()).isDone()) {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean isErrorOccurred() {
        return hasError;
    }

    /**
     * Rebuilds cmdQueue from the unfinished entries of sentCmds in insertion order, and returns
     * true as soon as any entry, done or not, has retryCount of 3 or more. Only a command with a
     * positive sendSeq, given when getData sends it, counts a retry. Example: an unanswered
     * command at count 2 goes to 3 and is requeued, and the next call returns true.
     */
    public final boolean isRetryUpToLimit() {
        String tag = this.logTag;
        String msg = "function = isRetryUpToLimit()";
        this.logger.d(tag, msg);
        cmdQueue.clear();
        Iterator iterator = sentCmds.values().iterator();
        while (true) {
            if (iterator.hasNext()) {
                CommandPacket packet = (CommandPacket) iterator.next();
                if (packet.retryCount >= 3) {
                    String limitMsg = "state = retry reach upper limit: " + ByteUtil.bytesToHex("", packet.getRaw());
                    logger.d(logTag, limitMsg);
                    return true;
                }
                if (!packet.isDone()) {
                    if (packet.sendSeq > 0) {
                        packet.retryCount++;
                        String raceIdPart = "state = retry cmd race id: " + ByteUtil.bytesToHex("", packet.raceIdBytes);
                        String addrPart = raceIdPart + "; Addr: " + ByteUtil.bytesToHex("", packet.address);
                        String retryMsg = addrPart + "; retry count: " + packet.retryCount;
                        logger.d(logTag, retryMsg);
                    }
                    cmdQueue.offer(packet);
                }
            } else {
                return false;
            }
        }
    }

    public abstract boolean handleStageResponse(byte[] data, byte status, int raceType);

    // ---- TxPacket implementation ----

    @Override
    public final byte[] getData() {
        FotaController controller = this.controller;
        byte[] result = null;
        ConcurrentLinkedQueue cmdQueue = this.cmdQueue;
        LorvevelLogger logger = this.logger;
        // Background mode returns a batch of commands per call; active mode returns one command
        // per call. A null result means nothing to send.
        if (controller.isBackgroundMode()) {
            // ---- Background mode: several commands go out in one packet ----
            if (sleepDelayMs > 0) {
                String sleepTag = this.logTag;
                String sleepMsg = "state = delay sleeping: " + sleepDelayMs;
                logger.d(sleepTag, sleepMsg);
                try {
                    Thread.sleep(sleepDelayMs);
                } catch (Exception ex) {
                    logger.e(ex);
                }
            }
            String countTag = this.logTag + "";
            String countMsg = "variable = mWaitingRespCount: " + this.waitingRespCount;
            logger.d(countTag, countMsg);
            // Compute how many slots remain in the in-flight window.
            int remainingSlots = controller.getMaxCmdCount() - this.waitingRespCount;
            boolean needRsp = false;
            String rawTag = this.logTag + "";
            String rawMsg = "function = getLongPacketCmdRaw(" + remainingSlots + ")";
            logger.d(rawTag, rawMsg);
            ArrayList batch = new ArrayList();
            ArrayList sizes = new ArrayList();
            int count = cmdSeq + 1;
            cmdSeq = count;
            if (inflightCmds.size() != 0) {
                ConcurrentHashMap stillWaiting = new ConcurrentHashMap();
                Collection values = inflightCmds.values();
                Iterator iterator = values.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        CommandPacket pkt = (CommandPacket) iterator.next();
                        // Done commands leave tracking, as do commands at the zero address.
                        // Removing entries while iterating a ConcurrentHashMap's values is allowed
                        // because its iterators are weakly consistent.
                        if (pkt.isDone() || ByteUtil.bytesToHex("", pkt.address).equals("00000000")) {
                            String removeTag = this.logTag + "";
                            String removeMsg = "state = remove cmd with addr: " + ByteUtil.bytesToHex("", pkt.address);
                            logger.d(removeTag, removeMsg);
                            inflightCmds.remove(pkt.address);
                            continue;
                        }
                        // A command is resent once more than 3 rounds have passed since it was
                        // sent. Example: sent at round 5, it is resent when cmdSeq is 9 (8 < 9)
                        // but not at 8.
                        if (pkt.sendSeq + 3 < cmdSeq) {
                            String resendTag = this.logTag + "";
                            String resendMsg = "state = re-send cmd with addr: " + ByteUtil.bytesToHex("", pkt.address);
                            logger.d(resendTag, resendMsg);
                            pkt.sendSeq = cmdSeq;
                            // needRsp keeps only the value of the last command added, so the
                            // background timer below depends on that command alone.
                            if (pkt.raceType == 0x5A) {
                                needRsp = true;
                            } else {
                                needRsp = false;
                            }
                            batch.add(pkt);
                            stillWaiting.put(pkt.address, pkt);
                            if (longPacketMode) {
                                sizes.add(Integer.valueOf(pkt.getRaw().length + 8));
                            } else {
                                sizes.add(Integer.valueOf(pkt.getRaw().length));
                            }
                            // The resend had already been counted as waiting. Lowering the count
                            // here lets the addition of batch.size() below count it once. Example:
                            // 5 waiting and one resend gives 4, then 5 again.
                            count = this.waitingRespCount;
                            if (count > 0) {
                                this.waitingRespCount = count + -1;
                            }
                        } else {
                            String waitTag = this.logTag + "";
                            String waitMsg = "state = waiting rsp with addr: " + ByteUtil.bytesToHex("", pkt.address);
                            logger.d(waitTag, waitMsg);
                            stillWaiting.put(pkt.address, pkt);
                        }
                    } else {
                        // Resent commands are also kept in stillWaiting, so after this pass every
                        // unfinished command stays tracked.
                        inflightCmds = stillWaiting;
                        break;
                    }
                }
            }
            // When resends fill or exceed the window this is zero or negative, and no fresh
            // command is taken.
            int freshSlots = remainingSlots - batch.size();
            int i = 0;
            // The loop runs freshSlots times even when the queue runs dry; empty polls are only
            // logged.
            while (i < freshSlots) {
                CommandPacket fresh = (CommandPacket) cmdQueue.poll();
                if (fresh != null) {
                    fresh.sendSeq = cmdSeq;
                    batch.add(fresh);
                    if (longPacketMode) {
                        sizes.add(Integer.valueOf(fresh.getRaw().length + 8));
                    } else {
                        sizes.add(Integer.valueOf(fresh.getRaw().length));
                    }
                    if (fresh.raceType == 0x5A) {
                        needRsp = true;
                    } else {
                        needRsp = false;
                    }
                    // A fresh command is tracked unless a command at the same address is already
                    // in flight.
                    if (!inflightCmds.containsKey(fresh.address)) {
                        inflightCmds.put(fresh.address, fresh);
                    }
                } else {
                    logger.d(logTag + "", "test");
                }
                ++i;
            }
            if (batch.size() > 0) {

                String batchTag = this.logTag + "";
                String batchMsg = "state = cmd Count in one packet: " + batch.size();
                logger.d(batchTag, batchMsg);
                this.waitingRespCount = batch.size() + this.waitingRespCount;
                String waitingTag = this.logTag + "";
                String waitingMsg = "variable = mWaitingRespCount: " + this.waitingRespCount;
                logger.d(waitingTag, waitingMsg);
                // In long-packet mode each size reserves 8 bytes more than the unwrapped command.
                // The copy below takes exactly sizes[j] bytes, so it throws if a wrapped packet is
                // shorter than that.
                int totalSize = 0;
                Iterator sizeIter = sizes.iterator();
                while (sizeIter.hasNext()) {
                    Integer sizeVal = (Integer) sizeIter.next();
                    totalSize += sizeVal.intValue();
                }
                byte[] combined = new byte[totalSize];
                int offset = 0;
                for (int j = 0; j < batch.size(); j++) {
                    CommandPacket batched = (CommandPacket) batch.get(j);
                    byte[] raw;
                    if (longPacketMode) {
                        raw = wrapLongPacket(batched).getRaw();
                    } else {
                        raw = batched.getRaw();
                    }
                    System.arraycopy(raw, 0, combined, offset, (Integer) sizes.get(j));
                    offset += ((Integer) sizes.get(j)).intValue();
                    if (this.debugMode) {
                        String debugMsg = "cmd = " + this.logTag + ", race_id = 0x" + ByteUtil.shortToHex((short) batched.raceId) + ", flash_address = " + ByteUtil.bytesToHex("", batched.address);
                        logger.d("", debugMsg);
                    } else {
                        String cmdMsg = "cmd = " + this.logTag + ", race_id = 0x" + ByteUtil.shortToHex((short) batched.raceId);
                        logger.d("", cmdMsg);
                    }
                }
                result = combined;
                String rspTag = this.logTag + "";
                String rspMsg = "variable = isNeedRsp: " + needRsp;
                logger.d(rspTag, rspMsg);
                if (needRsp) {
                    controller.startBackgroundTimer();
                }
            }
        } else {
            // Only finished commands are dropped here; unanswered ones stay tracked without a
            // resend.
            if (inflightCmds.size() != 0) {
                Iterator pendingIter = inflightCmds.values().iterator();
                while (true) {
                    if (pendingIter.hasNext()) {
                        CommandPacket pending = (CommandPacket) pendingIter.next();
                        if (!pending.isDone()) {
                            continue;
                        }
                        String removeTag = this.logTag + "";
                        String removeMsg = "state = remove cmd with addr: " + ByteUtil.bytesToHex("", pending.address);
                        logger.d(removeTag, removeMsg);
                        inflightCmds.remove(pending.address);
                        continue;
                    }
                    break;
                }
            }
            CommandPacket next = (CommandPacket) cmdQueue.poll();
            if (next == null) {
                String nullTag = this.logTag + "";
                String nullMsg = "state = cmd is null";
                logger.d(nullTag, nullMsg);
            } else {
                int seq = cmdSeq + 1;
                cmdSeq = seq;
                next.sendSeq = cmdSeq;
                // The waiting count rises only for a new address, so resending a tracked address
                // does not count it twice.
                if (!inflightCmds.containsKey(next.address)) {
                    inflightCmds.put(next.address, next);
                    this.waitingRespCount = this.waitingRespCount + 1;
                }
                if (longPacketMode) {
                    CommandPacket wrapped = wrapLongPacket(next);
                    result = wrapped.getRaw();
                } else {
                    result = next.getRaw();
                }
                // Commands of race type 0x5A need the response timer. If startRespTimer returns
                // false, this call returns null, although the command stays in inflightCmds and in
                // the waiting count. Other race types skip the timer.
                if (next.raceType != 0x5A || controller.startRespTimer()) {
                    String waitingTag = this.logTag + "";
                    String waitingMsg = "variable = mWaitingRespCount: " + this.waitingRespCount;
                    logger.d(waitingTag, waitingMsg);
                    // While fewer than prePollCount responses are outstanding, a new thread is
                    // started running DeviceInfo with this stage.
                    if (this.waitingRespCount < prePollCount) {
                        new Thread(new DeviceInfo(this, 0)).start();
                    }
                    if (this.debugMode) {
                        String debugMsg = "cmd = " + this.logTag + ", race_id = 0x" + ByteUtil.shortToHex((short) next.raceId) + ", flash_address = " + ByteUtil.bytesToHex("", next.address);
                        logger.d("", debugMsg);
                    } else {
                        String cmdMsg = "cmd = " + this.logTag + ", race_id = 0x" + ByteUtil.shortToHex((short) next.raceId);
                        logger.d("", cmdMsg);
                    }
                } else {
                    result = null;
                }
            }
        }
        return result;
    }

    @Override
    public final String getLockerKey() {
        // requestSend unlocks the scheduler under this same key.
        return "LorvevelFOTA";
    }

    @Override
    public final TxPriority getPriority() {
        return priority;
    }

    /**
     * Does nothing with an empty queue. Otherwise it clears the tracking shared by all stages and
     * schedules this stage. Background mode, fewer than two queued commands or a priority other
     * than Low give one schedule request; otherwise prePollCount requests (4 by default) line up
     * that many getData calls.
     */
    public final void prePoolCmds() {
        String startTag = this.logTag + "";
        String startMsg = "function = prePoolCmdQueue()";
        logger.d(startTag, startMsg);
        if (this.cmdQueue.size() != 0) {
            inflightCmds.clear();
            this.waitingRespCount = 0;
            cmdSeq = 0;
            FotaController controller = this.controller;
            if (controller.isBackgroundMode()) {
                controller.getHost().schedule(this);
            } else if (this.cmdQueue.size() < 2 || this.priority != TxPriority.Low) {
                controller.getHost().schedule(this);
            } else {
                String pollTag = this.logTag + "";
                String pollMsg = "variable = PrePollSize: " + prePollCount;
                logger.d(pollTag, pollMsg);
                int i = 0;
                while (i < prePollCount) {
                    controller.getHost().schedule(this);
                    ++i;
                }
            }
        }
    }

    /**
     * Unlocks the host scheduler and schedules one more getData call. In background mode it skips
     * scheduling when the window is full, for example getMaxCmdCount 8 with 8 waiting, though the
     * unlock has already happened.
     */
    public final void requestSend() {
        if (this.cmdQueue.size() != 0) {
            FotaController controller = this.controller;
            controller.getHost().unlockScheduler("LorvevelFOTA");
            if (controller.isBackgroundMode()) {
                int cmd_count = controller.getMaxCmdCount() - this.waitingRespCount;
                if (cmd_count <= 0) {
                    String tag = this.logTag;
                    String msg = "state = skip; cmd_count: " + cmd_count;
                    logger.d(tag, msg);
                    return;
                }
            }
            controller.getHost().schedule(this);
        }
    }

    /**
     * After stopStage has run this returns at once. Otherwise buildCommands must fill the queue
     * before initQueueSize is taken and prePoolCmds schedules sending.
     */
    public final void startStage() {
        String startTag = this.logTag + "";
        String startMsg = "function = start()";
        logger.d(startTag, startMsg);
        if (this.stopped) {
            String stoppedTag = this.logTag + "";
            String stoppedMsg = "state = mIsStopped is true";
            logger.d(stoppedTag, stoppedMsg);
            return;
        }
        buildCommands();
        this.initQueueSize = this.cmdQueue.size();
        String sizeTag = this.logTag + "";
        String sizeMsg = "variable = mInitQueueSize: " + this.initQueueSize;
        logger.d(sizeTag, sizeMsg);
        prePoolCmds();
    }

    /**
     * An accepted answer ends the wait for this round: the manager has just stopped its retry and
     * response timers, and the stage keeps no retry timer of its own, so this only logs.
     */
    public final void stopRetry() {
        this.logger.d(this.logTag, "function = stopRetry()");
    }

    /**
     * A failed stage sends nothing more: its queued commands are dropped. errorState stays as the
     * stage set it, for the manager to report.
     */
    public final void handleError() {
        this.logger.d(this.logTag, "function = handleError(), variable = errorState: " + this.errorState);
        if (this.cmdQueue != null) {
            this.cmdQueue.clear();
        }
    }

    /**
     * Clears only this stage's queue; the shared inflightCmds map and counters are left as they
     * are.
     */
    public final void stopStage() {
        String tag = this.logTag;
        String msg = "stop()";
        this.logger.d(tag, msg);
        ConcurrentLinkedQueue concurrentLinkedQueue = this.cmdQueue;
        if (concurrentLinkedQueue != null) {
            concurrentLinkedQueue.clear();
        }
        this.stopped = true;
    }
}
