/*
 * Routes each packet received from the host link, and each schedule timeout, to the manager held
 * in owner, picking the handler by kind. Most packet handlers follow one pattern: take the
 * manager's lock or monitor, combine bytes 4 and 5 into a 16-bit race id and read the race type
 * from byte 1, let notification, cancel or RHO checks claim the packet first, and then accept it
 * only when the current stage is waiting and reports it as the expected response. An accepted
 * response is parsed. The handler then retries, stops with an error, sends the stage's next
 * command, or on completion polls the next stage from the manager's stageQueue and starts it. When
 * the queue is empty, the scheduler is unlocked and listeners learn the work is finished. The
 * handlers read and write the manager's fields directly, so currentStage, stageQueue and the flags
 * stay consistent only while every writer holds the same lock.
 */
package app.lorvevel.handler;

import app.anc.AncListener;
import app.anc.AncManager;
import stage.AncStage;
import mmi.DeviceShareMgr;
import errorformat.FotaErrorFormatter;
import fota.ListenerEntry;
import fota.ListenerMgr;
import fota.RaceFotaManager;
import fota1562.Lorvevel1562FotaMgr;
import fota1562.Lorvevel1562Listener;
import fota1562.Lorvevel1562ListenerMgr;
import fota2.FotaError;
import fota2.FotaManager;
import fota2.RelayFotaManager;
import host.HostPacketListener;
import host.TxPacket;
import lookup.FotaPartitionLookup;
import mmi.MmiManager;
import app.lorvevel.mmi.MmiListener;
import mmi.AncStatusListener;
import stage.MmiStage;
import app.renmezo.command.BaseRequest;
import packet.CommandPacket;
import fota1562types.FotaImage;
import fota1562types.FotaPartition;
import peqstage.PeqStage;
import stage.BaseStage;
import stage.RaceStage;
import stage.SkipType;
import stage1562.Race1562SkipType;
import fota1562stage.Race1562Stage;
import app.fota2.FotaStage;
import app.fota2.FotaStage2;
import app.fota2.StageType;
import util.ByteUtil;

import android.util.Log;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * {@link HostPacketListener} that hands received packets and schedule timeouts to the
 * manager held in {@link #owner}; {@link #kind} tells which manager type that is.
 */
public final class FotaPacketHandler
        implements HostPacketListener {

    /**
     * Selects which manager type owner holds and which handler runs. 0 is PeqManager2, 1
     * RaceFotaManager, 2 Lorvevel1562FotaMgr, 3 FotaManager and 4 RelayFotaManager. 5 is
     * MmiManager on the plain MMI path, 6 AncManager, 7 DeviceShareMgr and 8
     * MmiManager on the 1568 path. Any other value is MmiManager on the 158x path.
     * owner must match kind, or the first cast in the chosen handler throws ClassCastException for
     * every packet.
     */
    public final int kind;
    /**
     * Manager that every handler casts and then mutates directly (currentStage, stageQueue, flags,
     * timers). It is final, so one handler instance serves one manager for its whole life.
     */
    public final Object owner;

    /**
     * Stores owner and kind as given, without checking that they match; a mismatch only shows up
     * as a ClassCastException when the first packet or timeout arrives.
     */
    public FotaPacketHandler(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Handles one packet for a RaceFotaManager under its queueLock. A set skipQuery flag or a
     * device cancel ends handling at once. Otherwise the packet must match a waiting current
     * stage, and it is parsed. After a successful status, an error stage triggers error reporting
     * and a cancel status, a completed stage advances the stage queue, and an unfinished stage
     * gets its next command. Returns false when the packet was not for this manager's current
     * stage, and true when it was consumed, when the lock timed out or when an exception was
     * caught.
     */
    private boolean handleFotaPacket(byte[] bytes) {
        // This cast sits outside the try, so a wrong owner throws ClassCastException straight to
        // the caller instead of being logged by the catch below.
        RaceFotaManager mgr = (RaceFotaManager) this.owner;
        // Stays false until the lock is actually held, so the finally block never unlocks a lock
        // this call did not take. An interrupted timed wait throws InterruptedException, which the
        // catch turns into a logged true with nothing to unlock.
        boolean locked = false;
        try {
            try {
                // First an immediate attempt, then a wait of up to 5000 ms. If both fail, the
                // method returns true without touching any state, so the packet counts as handled
                // even though nothing ran.
                if (!mgr.queueLock.tryLock()) {
                    if (!((RaceFotaManager) this.owner).queueLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                }
                locked = true;
                RaceFotaManager mgr2 = (RaceFotaManager) this.owner;
                // While skipQuery is true, every packet clears doingCommit, commitArmed and
                // skipTwsBattery and returns false before anything is parsed. The device-cancel
                // branch below is what sets skipQuery, so after a cancel all later packets stop
                // here.
                if (mgr2.skipQuery) {
                    mgr2.doingCommit = false;
                    mgr2.commitArmed = false;
                    mgr2.skipTwsBattery = false;
                    return false;
                }
                // Bytes 1, 4 and 5 are read before any length check. A packet shorter than 6 bytes
                // throws ArrayIndexOutOfBoundsException, which the catch logs and answers with
                // true.
                int raceId = ByteUtil.toUInt16(bytes[5], bytes[4]);
                byte raceType = bytes[1];
                // A device cancel marks skipQuery, clears the three commit-related flags and stops
                // the long-packet timer and the response timers. It returns false, so the cancel
                // packet is not reported as consumed here.
                if (RaceFotaManager.handleDeviceCancel((RaceFotaManager) this.owner, raceId, bytes, raceType)) {
                    RaceFotaManager mgr3 = (RaceFotaManager) this.owner;
                    mgr3.skipQuery = true;
                    mgr3.doingCommit = false;
                    mgr3.commitArmed = false;
                    mgr3.skipTwsBattery = false;
                    mgr3.stopLongPacketTimer2();
                    ((RaceFotaManager) this.owner).stopRspRelatedTimer();
                    return false;
                }
                ((RaceFotaManager) this.owner).onRhoResponse(raceType, raceId, bytes);
                // At this point onRhoResponse has already seen the packet. That call runs for
                // every packet that passes the cancel check, even when no stage is current or the
                // stage is not waiting.
                RaceFotaManager mgr4 = (RaceFotaManager) this.owner;
                RaceStage raceStage = mgr4.currentStage;
                // With no current stage the code skips to the final return false, so a packet that
                // arrives between stages is left for other listeners.
                if (raceStage != null) {
                    if (!((BaseStage) raceStage).isWaitingResp) {
                        mgr4.logger.d("LorvevelRaceFotaMgr", "mIsWaitingResp == false");
                        return false;
                    }
                    mgr4.logger.d("LorvevelRaceFotaMgr", "[received] raceId: " + String.format("%04X", Integer.valueOf(raceId)) + ", raceType: " + String.format("%02X", Integer.valueOf(raceType)));
                    ((RaceFotaManager) this.owner).logger.d("LorvevelRaceFotaMgr", "mCurrentStage is " + ((BaseStage) ((RaceFotaManager) this.owner).currentStage).stageEnum);
                    // The argument order here is id, type, packet. A stage that is waiting but
                    // reports another response as unexpected makes the method return false without
                    // stopping any timer.
                    if (!((BaseStage) ((RaceFotaManager) this.owner).currentStage).isExpectedResp(raceId, raceType, bytes)) {
                        ((RaceFotaManager) this.owner).logger.d("LorvevelRaceFotaMgr", "not the expected race ID or Type");
                        return false;
                    }
                    RaceFotaManager mgr5 = (RaceFotaManager) this.owner;
                    RaceStage raceStage2 = mgr5.currentStage;
                    // A stopped stage is not parsed. Instead a cancel stage is queued, unless
                    // cancelPending shows that one was already queued, and the packet is consumed
                    // with true.
                    if (((BaseStage) raceStage2).isStopped) {
                        if (!mgr5.cancelPending) {
                            mgr5.queueCancelStage();
                        }
                        return true;
                    }
                    ((BaseStage) raceStage2).parseResp(raceId, bytes, raceType);
                    // When the parsed status is not a success, the method returns true right away.
                    // The response timers are left running and no progress is reported, so the
                    // timeout path decides what happens next.
                    if (!((RaceFotaManager) this.owner).currentStage.isRespStatusSuccess()) {
                        return true;
                    }
                    RaceFotaManager mgr6 = (RaceFotaManager) this.owner;
                    // While commitArmed is true, the response-related timer keeps running even
                    // after a successful response.
                    if (!mgr6.commitArmed) {
                        mgr6.stopRspRelatedTimer();
                    }
                    RaceStage raceStage3 = ((RaceFotaManager) this.owner).currentStage;
                    // An error stage runs handleError, reports stage, error code and detail text
                    // to the listener manager, and then sends cancel status 1. currentStage is
                    // left in place and the stage queue is not advanced.
                    if (((BaseStage) raceStage3).errorOccurred) {
                        ((BaseStage) raceStage3).handleError();
                        RaceFotaManager errorMgr = (RaceFotaManager) this.owner;
                        ListenerMgr callback = errorMgr.callback;
                        RaceStage errorStage = errorMgr.currentStage;
                        constant.FotaStage stageId = ((BaseStage) errorStage).stageEnum;
                        constant.FotaError errorCode = ((BaseStage) errorStage).errorCode;
                        BaseStage baseErrorStage = (BaseStage) errorStage;
                        // the detail text is built once and kept on the stage
                        if (baseErrorStage.errorDetail == null) {
                            baseErrorStage.errorDetail = FotaErrorFormatter.describe(baseErrorStage.errorCode);
                        }
                        // errorDetail is filled from FotaErrorFormatter only when still null, so a
                        // second error report for the same stage reuses the first text.
                        callback.notifyError2(stageId, errorCode, baseErrorStage.errorDetail);
                        ((RaceFotaManager) this.owner).sendCancelStatus((byte) 1);
                        return true;
                    }
                    // Both counts are read after parseResp, so the progress reported below
                    // reflects this response. For example, a stage with totalCount 4 reports
                    // completedCount 3 after its third answered command.
                    int totalNum = ((BaseStage) raceStage3).totalCount;
                    int currentIndex = ((BaseStage) ((RaceFotaManager) this.owner).currentStage).completedCount;
                    // On completion the progress is reported first. Then the skip type may rewrite
                    // the stage queue, the next stage is polled and started, and the scheduler is
                    // unlocked at the end whether or not another stage exists.
                    if (((RaceFotaManager) this.owner).currentStage.isCompleted()) {
                        RaceFotaManager mgr7 = (RaceFotaManager) this.owner;
                        mgr7.logger.d("LorvevelRaceFotaMgr", "Completed: ".concat(mgr7.currentStage.getClass().getSimpleName()));
                        RaceFotaManager mgr8 = (RaceFotaManager) this.owner;
                        mgr8.reportProgress(mgr8.currentRole, mgr8.currentStage, totalNum, currentIndex);
                        ((RaceFotaManager) this.owner).currentStage.getClass();
                        BaseStage baseStage = (BaseStage) ((RaceFotaManager) this.owner).currentStage;
                        String str = baseStage.tag;
                        StringBuilder sb = new StringBuilder("mSkipType:");
                        sb.append(baseStage.skipType.toString());
                        baseStage.logger.d(str, sb.toString());
                        // skipType is read once and drives the switch below. linkedList stays null
                        // when skipType is None or when skipQueues has no entry for that type, and
                        // the All_stages and Single_StateUpdate_stages cases depend on that null.
                        SkipType skipType = baseStage.skipType;
                        LinkedList linkedList = null;
                        if (skipType != SkipType.None) {
                            BaseStage baseStage2 = (BaseStage) ((RaceFotaManager) this.owner).currentStage;
                            String str2 = baseStage2.tag;
                            StringBuilder sb2 = new StringBuilder("mSkipType:");
                            sb2.append(baseStage2.skipType.toString());
                            baseStage2.logger.d(str2, sb2.toString());
                            // The looked-up list decides only whether the switch treats the skip
                            // type as having a queue; filterQueue receives the skip type, not this
                            // list.
                            LinkedList linkedList2 = (LinkedList) baseStage2.skipQueues.get(baseStage2.skipType);
                            if (linkedList2 != null) {
                                linkedList2.size();
                            }
                            linkedList = linkedList2;
                            // For All_stages, each non-null listener gets onAllStagesSkipping
                            // before the switch runs, whether or not a skip queue exists.
                            if (((BaseStage) ((RaceFotaManager) this.owner).currentStage).getSkipType() == SkipType.All_stages) {
                                Iterator it = ((RaceFotaManager) this.owner).callback.listeners.values().iterator();
                                while (it.hasNext()) {
                                    ListenerEntry listenerEntry = (ListenerEntry) it.next();
                                    if (listenerEntry != null) {
                                        listenerEntry.onAllStagesSkipping();
                                    }
                                }
                            }
                        }
                        // For example, Erase_stages always replaces stageQueue with
                        // filterQueue(Erase_stages), even when skipQueues holds nothing for it.
                        // None and any type not listed leave the queue untouched.
                        switch (skipType) {
                            case All_stages:
                                // All_stages with no skip queue leaves stageQueue as it is and
                                // tells each non-null listener onAllStagesSkipped. With a skip
                                // queue, the stage queue is filtered like the other types.
                                if (linkedList == null) {
                                    Iterator it2 = ((RaceFotaManager) this.owner).callback.listeners.values().iterator();
                                    while (it2.hasNext()) {
                                        ListenerEntry listenerEntry2 = (ListenerEntry) it2.next();
                                        if (listenerEntry2 != null) {
                                            listenerEntry2.onAllStagesSkipped();
                                        }
                                    }
                                } else {
                                    RaceFotaManager mgr9 = (RaceFotaManager) this.owner;
                                    mgr9.stageQueue = mgr9.filterQueue(skipType);
                                }
                                break;
                            case Compare_stages:
                            case Erase_stages:
                            case Program_stages:
                            case CompareErase_stages:
                            case Partner_Erase_stages:
                                RaceFotaManager mgr10 = (RaceFotaManager) this.owner;
                                mgr10.stageQueue = mgr10.filterQueue(skipType);
                                break;
                            // This type filters the queue only when a skip queue was found.
                            // Otherwise the queue is kept, and the next stage is polled from it
                            // unchanged.
                            case Single_StateUpdate_stages:
                                if (linkedList != null) {
                                    RaceFotaManager mgr11 = (RaceFotaManager) this.owner;
                                    mgr11.stageQueue = mgr11.filterQueue(skipType);
                                }
                                break;
                            default:
                                break;
                        }
                        // poll returns null once the queue is empty. The scheduler unlock that
                        // follows this block runs in both branches, after the next stage has
                        // started or after the run has ended.
                        RaceFotaManager mgr12 = (RaceFotaManager) this.owner;
                        mgr12.currentStage = (RaceStage) mgr12.stageQueue.poll();
                        RaceFotaManager mgr13 = (RaceFotaManager) this.owner;
                        // A non-null next stage is announced with its simple class name before
                        // start() is called, so listeners see "Started" before that stage sends
                        // anything.
                        if (mgr13.currentStage != null) {
                            mgr13.callback.notifyFotaMessage("Started: " + ((RaceFotaManager) this.owner).currentStage.getClass().getSimpleName());
                            ((BaseStage) ((RaceFotaManager) this.owner).currentStage).start();
                        } else {
                            Iterator it4 = mgr13.callback.listeners.values().iterator();
                            while (it4.hasNext()) {
                                ListenerEntry listenerEntry4 = (ListenerEntry) it4.next();
                            }
                        }
                        ((RaceFotaManager) this.owner).transport.unlockScheduler("LorvevelFOTA");
                        return true;
                    }
                    // When the stage is not yet complete, progress is reported and sendNextCommand
                    // gets the race type of this response to pick and send the stage's next
                    // command.
                    RaceFotaManager mgr14 = (RaceFotaManager) this.owner;
                    mgr14.reportProgress(mgr14.currentRole, mgr14.currentStage, totalNum, currentIndex);
                    RaceFotaManager.sendNextCommand((RaceFotaManager) this.owner, raceType);
                    return true;
                }
                return false;
            } catch (Exception e) {
                ((RaceFotaManager) this.owner).logger.e(e);
                // Any exception from inside the try lands here, including a short packet or a
                // failing stage or listener call. It is logged and the packet is reported as
                // handled.
                return true;
            }
        } finally {
            // The unlock runs on every exit after the lock was taken, including the early returns
            // and the catch.
            if (locked) {
                ((RaceFotaManager) this.owner).queueLock.unlock();
            }
        }
    }

    /**
     * Handles one packet for an Lorvevel1562FotaMgr under the class-wide fotaLock monitor. That wait
     * has no timeout, and no exception is caught here. Once a stage is waiting, a packet shorter
     * than 6 bytes throws out of this method.
     */
    private boolean handleRace1562Packet(byte[] packet) {
        // result is set only on paths that return false or that end at a stopped stage. Every
        // other path returns from inside the synchronized block, which releases the monitor on the
        // way out.
        boolean result;
        synchronized (Lorvevel1562FotaMgr.fotaLock) {
            Lorvevel1562FotaMgr mgr = (Lorvevel1562FotaMgr) this.owner;
            Race1562Stage stage = mgr.currentStage;
            // When no stage is current the packet is not parsed, and even its race id is not read,
            // so a short packet causes no exception on this path.
            if (stage == null) {
                result = false;
            }
            else if (!stage.isWaitingResp) {
                mgr.logger.d("Airoha1562FotaMgr", "mIsWaitingResp == false");
                result = false;
            }
            else {
                Object[] arr = new Object[1];
                // Bytes 1, 4 and 5 are read only once a stage is waiting.
                int raceId = ByteUtil.toUInt16(packet[5], packet[4]);
                byte raceType = packet[1];
                LorvevelLogger lorvevelLogger = ((Lorvevel1562FotaMgr) this.owner).logger;
                StringBuilder sb = new StringBuilder();
                sb.append("received raceId: ");
                arr[0] = Integer.valueOf(raceId);
                sb.append(String.format("%04X", arr));
                sb.append(", raceType: ");
                sb.append(String.format("%02X", new Object[] { Integer.valueOf(raceType) }));
                lorvevelLogger.d("Airoha1562FotaMgr", sb.toString());
                // The argument order here is type, id, packet. An unexpected packet returns false
                // and leaves the response timer running.
                if (!((Lorvevel1562FotaMgr) this.owner).currentStage.isExpectedResp(raceType, raceId, packet)) {
                    ((Lorvevel1562FotaMgr) this.owner).logger.d("Airoha1562FotaMgr", "not the expected race ID or Type");
                    result = false;
                }
                else {
                    Lorvevel1562FotaMgr lorvevelFotaMgr1562 = (Lorvevel1562FotaMgr) this.owner;
                    Race1562Stage mgr2 = lorvevelFotaMgr1562.currentStage;
                    // A stopped stage only logs and consumes the packet. Unlike the
                    // RaceFotaManager path, no cancel stage is queued here.
                    if (mgr2.isStopped) {
                        lorvevelFotaMgr1562.logger.d("Airoha1562FotaMgr", "mCurrentStage.isStopped()");
                        result = true;
                    }
                    else {
                        // parseResp returns a status byte that is logged in hex. A status of -4
                        // returns false before the response timer is stopped. Any other status
                        // stops it and goes on to the error and completion checks.
                        byte statusCode = mgr2.parseResp(raceId, raceType, packet);
                        ((Lorvevel1562FotaMgr) this.owner).logger.d("Airoha1562FotaMgr", "status = " + ByteUtil.byteToHex(statusCode));
                        if (statusCode == -4) {
                            result = false;
                        }
                        else {
                            ((Lorvevel1562FotaMgr) this.owner).stopRspTimer();
                            // An error stage runs handleError, reports stage id, error code and
                            // detail, and then stopWithError sends value 1. errorDetail comes from
                            // FotaPartitionLookup only when it is still null.
                            if (((Lorvevel1562FotaMgr) this.owner).currentStage.isErrorOccurred()) {
                                ((Lorvevel1562FotaMgr) this.owner).logger.d("Airoha1562FotaMgr", "mCurrentStage.isErrorOccurred()");
                                ((Lorvevel1562FotaMgr) this.owner).currentStage.handleError();
                                Lorvevel1562FotaMgr lorvevelFotaMgr1562_2 = (Lorvevel1562FotaMgr) this.owner;
                                Lorvevel1562ListenerMgr lorvevel1562ListenerMgr = lorvevelFotaMgr1562_2.listenerMgr;
                                Race1562Stage mgr3 = lorvevelFotaMgr1562_2.currentStage;
                                FotaImage first = mgr3.stageId;
                                FotaPartition second = mgr3.errorCode;
                                if (mgr3.errorDetail == null) {
                                    mgr3.errorDetail = FotaPartitionLookup.describe(mgr3.errorCode);
                                }
                                lorvevel1562ListenerMgr.notifyErrorWithDetail(first, second, mgr3.errorDetail);
                                Lorvevel1562FotaMgr.stopWithError((Lorvevel1562FotaMgr) this.owner, (byte) 1);
                                return true;
                            }
                            // sentCmdCount is a static counter shared by all stages, lowered once
                            // for each accepted response that is not an error and reset to 0 when
                            // the next stage starts. For example, with 3 commands in flight, two
                            // responses leave it at 1.
                            Race1562Stage.sentCmdCount--;
                            ((Lorvevel1562FotaMgr) this.owner).logger.d("Airoha1562FotaMgr", "got Rsp gSentCmdCount = " + Race1562Stage.sentCmdCount);
                            Race1562Stage mgr4 = ((Lorvevel1562FotaMgr) this.owner).currentStage;
                            // The counts are read after parsing, so progress covers this response.
                            int stageNum = mgr4.totalCount;
                            int currentStageNum = mgr4.completedCount;
                            // On completion the stage timer is stopped, progress is reported, the
                            // skip type may regenerate the stage queue, and the next stage starts
                            // or the run ends. Both outcomes unlock the scheduler.
                            if (mgr4.isCompleted()) {
                                Lorvevel1562FotaMgr mgr5 = (Lorvevel1562FotaMgr) this.owner;
                                mgr5.logger.d("Airoha1562FotaMgr", "Completed: ".concat(mgr5.currentStage.getClass().getSimpleName()));
                                ((Lorvevel1562FotaMgr) this.owner).stopStageTimer();
                                Lorvevel1562FotaMgr lorvevelFotaMgr1562_3 = (Lorvevel1562FotaMgr) this.owner;
                                lorvevelFotaMgr1562_3.reportProgress(lorvevelFotaMgr1562_3.currentRole, lorvevelFotaMgr1562_3.currentStage, stageNum, currentStageNum);
                                // The completed stage's name is kept here because currentStage is
                                // overwritten by the poll below, and the "Completed:" text is
                                // built from this saved value.
                                String str = ((Lorvevel1562FotaMgr) this.owner).currentStage.getClass().getSimpleName();
                                Race1562Stage race1562Stage = ((Lorvevel1562FotaMgr) this.owner).currentStage;
                                Log.d(race1562Stage.tag, "mSkipType:" + race1562Stage.skipType.toString());
                                LinkedList linkedList = null;
                                Race1562SkipType skipType = race1562Stage.skipType;
                                // The skip list is fetched only when skipType is not None. It is
                                // used only to tell the All_stages and Sinlge_StateUpdate_stages
                                // cases whether a skip queue exists.
                                if (skipType != Race1562SkipType.None) {
                                    Race1562Stage mgr6 = ((Lorvevel1562FotaMgr) this.owner).currentStage;
                                    Log.d(mgr6.tag, "mSkipType:" + mgr6.skipType.toString());
                                    LinkedList list = (LinkedList) mgr6.skipQueues.get(mgr6.skipType);
                                    if (list != null) {
                                        list.size();
                                    }
                                    linkedList = list;
                                }
                                // Erase, Client_Erase, Program, CompareErase and Compare
                                // regenerate the queue whether or not a skip list exists. None and
                                // any unlisted type keep the current queue.
                                switch (skipType) {
                                    case Erase_stages:
                                    case Client_Erase_stages:
                                    case Program_stages:
                                    case CompareErase_stages:
                                    case Compare_stages:
                                        Lorvevel1562FotaMgr mgr7 = (Lorvevel1562FotaMgr) this.owner;
                                        mgr7.stageQueue = mgr7.regenStageQueue(skipType);
                                        break;
                                    // With a skip list the queue is regenerated. Without one, each
                                    // non-null listener gets onAllStagesSkipped and the old queue
                                    // is still polled below.
                                    case All_stages:
                                        if (linkedList != null) {
                                            Lorvevel1562FotaMgr mgr8 = (Lorvevel1562FotaMgr) this.owner;
                                            mgr8.stageQueue = mgr8.regenStageQueue(skipType);
                                            break;
                                        }
                                        else {
                                            Iterator it = ((Lorvevel1562FotaMgr) this.owner).listenerMgr.listeners.values().iterator();
                                            while (it.hasNext()) {
                                                Lorvevel1562Listener lorvevel1562Listener = (Lorvevel1562Listener) it.next();
                                                if (lorvevel1562Listener != null) {
                                                    lorvevel1562Listener.onAllStagesSkipped();
                                                }
                                            }
                                            break;
                                        }
                                    // The queue is regenerated only when a skip list exists for
                                    // this type, otherwise nothing changes.
                                    case Sinlge_StateUpdate_stages:
                                        if (linkedList != null) {
                                            Lorvevel1562FotaMgr mgr9 = (Lorvevel1562FotaMgr) this.owner;
                                            mgr9.stageQueue = mgr9.regenStageQueue(skipType);
                                            break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                Lorvevel1562FotaMgr mgr10 = (Lorvevel1562FotaMgr) this.owner;
                                // The next stage comes from the head of the possibly regenerated
                                // queue, and null means the run is over.
                                mgr10.currentStage = (Race1562Stage) mgr10.stageQueue.poll();
                                Lorvevel1562FotaMgr lorvevelFotaMgr1562_4 = (Lorvevel1562FotaMgr) this.owner;
                                if (lorvevelFotaMgr1562_4.currentStage != null) {
                                    // Resetting the shared counter before start() means the new
                                    // stage counts only its own commands.
                                    Race1562Stage.sentCmdCount = 0;
                                    Lorvevel1562ListenerMgr lorvevel1562ListenerMgr_2 = lorvevelFotaMgr1562_4.listenerMgr;
                                    StringBuilder sb2 = new StringBuilder();
                                    sb2.append("Started: ");
                                    sb2.append(lorvevelFotaMgr1562_4.currentStage.getClass().getSimpleName());
                                    lorvevel1562ListenerMgr_2.logger.d("Airoha1562FotaListenerMgr", sb2.toString());
                                    Iterator it2 = lorvevel1562ListenerMgr_2.listeners.values().iterator();
                                    while (it2.hasNext()) {
                                        Lorvevel1562Listener lorvevel1562Listener2 = (Lorvevel1562Listener) it2.next();
                                    }
                                    ((Lorvevel1562FotaMgr) this.owner).currentStage.start();
                                }
                                else {
                                    // With no stage left, the static isRunning and needResend
                                    // flags are cleared before each non-null listener gets
                                    // onCompleted.
                                    lorvevelFotaMgr1562_4.logger.d("Airoha1562FotaMgr", "notifyAppListenerCompleted");
                                    Lorvevel1562FotaMgr.isRunning = false;
                                    Race1562Stage.needResend = false;
                                    Lorvevel1562ListenerMgr lorvevel1562ListenerMgr_3 = ((Lorvevel1562FotaMgr) this.owner).listenerMgr;
                                    StringBuilder sb3 = new StringBuilder();
                                    sb3.append("Completed:");
                                    sb3.append(str);
                                    Iterator it3 = lorvevel1562ListenerMgr_3.listeners.values().iterator();
                                    while (it3.hasNext()) {
                                        Lorvevel1562Listener lorvevel1562Listener3 = (Lorvevel1562Listener) it3.next();
                                        if (lorvevel1562Listener3 != null) {
                                            lorvevel1562Listener3.onCompleted();
                                        }
                                    }
                                }
                                ((Lorvevel1562FotaMgr) this.owner).scheduler.unlockScheduler("LorvevelFOTA");
                                // This return runs only after the scheduler unlock that follows
                                // both branches above.
                                return true;
                            }
                            else {
                                // When the stage is not complete, progress is reported and
                                // needResend is set from this status before sendNextCommand runs,
                                // so the next command can read the flag.
                                Lorvevel1562FotaMgr mgr11 = (Lorvevel1562FotaMgr) this.owner;
                                mgr11.reportProgress(mgr11.currentRole, mgr11.currentStage, stageNum, currentStageNum);
                                // Only the two status values -48 and -47 set needResend. Every
                                // other status, including a successful one, clears it.
                                if (statusCode == -48 || statusCode == -47) {
                                    Race1562Stage.needResend = true;
                                }
                                else {
                                    Race1562Stage.needResend = false;
                                }
                                Lorvevel1562FotaMgr.sendNextCommand((Lorvevel1562FotaMgr) this.owner, raceType);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // Reached only through the paths that assigned result, after the monitor has been
        // released.
        return result;
    }

    /**
     * Handles one packet for a FotaManager under its stateLock. The fotaStopped flag, an RHO-done
     * packet, the fotaActive filter on byte 0 and a device cancel are checked in that order before
     * the current stage sees the packet. A matching response then drives duplicate skipping, stop
     * handling, error handling, completion with queue regeneration, or the next command for an
     * unfinished stage.
     */
    private boolean handleFota1568Packet(byte[] bytes) {
        // As in the other lock-based handlers, this first cast sits outside the try, so a wrong
        // owner throws instead of being logged.
        FotaManager fotaMgr = (FotaManager) this.owner;
        boolean locked = false;
        try {
            try {
                // Immediate attempt first, then up to 5000 ms. On timeout the packet is answered
                // with true and no state changes.
                if (!fotaMgr.stateLock.tryLock()) {
                    if (!((FotaManager) this.owner).stateLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                }
                locked = true;
                FotaManager fotaMgr2 = (FotaManager) this.owner;
                // After a device cancel sets fotaStopped, every later packet clears
                // waitingForStates and mSwitchingRole and returns false.
                if (fotaMgr2.fotaStopped) {
                    fotaMgr2.waitingForStates = false;
                    fotaMgr2.mSwitchingRole = false;
                    return false;
                }
                // A packet shorter than 6 bytes throws here, and the catch answers it with a
                // logged true.
                int raceId = ByteUtil.toUInt16(bytes[5], bytes[4]);
                byte raceType = bytes[1];
                // Both response timers and the long-packet timer are stopped before the RHO is
                // classified. This happens for both the expected and the unexpected case.
                if (FotaManager.handleRhoDone((FotaManager) this.owner, raceId, bytes, raceType)) {
                    ((FotaManager) this.owner).logger.d("AirohaFotaMgr1568", "state = RHO Done");
                    ((FotaManager) this.owner).stopRespTimers();
                    ((FotaManager) this.owner).stopLongPacketTimer();
                    FotaManager mgr3 = (FotaManager) this.owner;
                    // An RHO that arrives while mSwitchingRole is set is the expected one. The
                    // flag is cleared and startFotaThread resumes the update, with true returned.
                    if (mgr3.mSwitchingRole) {
                        mgr3.mSwitchingRole = false;
                        mgr3.logger.d("AirohaFotaMgr1568", "state = continue FOTA");
                        FotaManager.startFotaThread((FotaManager) this.owner);
                        return true;
                    }
                    else {
                        // Any other RHO clears both flags. Listeners are told and the run is
                        // stopped only when pollingActive is set. Either way the method returns
                        // false.
                        mgr3.logger.e("AirohaFotaMgr1568", "error = unexpected RHO; stop FOTA!");
                        FotaManager mgr4 = (FotaManager) this.owner;
                        mgr4.waitingForStates = false;
                        mgr4.mSwitchingRole = false;
                        // When pollingActive is false, an unexpected RHO only clears the flags.
                        // The scheduler stays locked and no error or stop is reported.
                        if (mgr4.pollingActive) {
                            mgr4.notifyListenersStatus("unexpected RHO");
                            ((FotaManager) this.owner).notifyError(FotaError.UNEXPECTED_RHO);
                            // Cancelling the pending send-cancel timer and nulling the field keeps
                            // it from firing after the stop, and lets later checks see that no
                            // timer is pending.
                            Timer mgrTimer = ((FotaManager) this.owner).sendCancelTimer;
                            if (mgrTimer != null) {
                                mgrTimer.cancel();
                                FotaManager timerMgr = (FotaManager) this.owner;
                                timerMgr.sendCancelTimer = null;
                                timerMgr.logger.d("AirohaFotaMgr1568", "state = cancel mTimerSendCancelCmd");
                            }
                            ((FotaManager) this.owner).notifyListenersStatus("Stopped unfinished FOTA stages");
                            ((FotaManager) this.owner).device.unlockScheduler("LorvevelFOTA");
                            FotaManager mgr5 = (FotaManager) this.owner;
                            // The stopNotified guard keeps notifyStopped from being sent twice
                            // when another path already reported the stop.
                            if (!mgr5.stopNotified) {
                                mgr5.notifyStopped(mgr5.stopStatus);
                            }
                        }
                        return false;
                    }
                }
                // with the flag set, only packets carrying bit 0x10 are handled
                else if (!CommandPacket.fotaActive || (bytes[0] & 0x10) == 16) {
                    // A device cancel sets fotaStopped, so every later packet returns false at the
                    // top, and then stops the timers and unlocks the scheduler. The method then
                    // falls through to the final return true.
                    if (FotaManager.handleDeviceCancel((FotaManager) this.owner, raceId, bytes, raceType)) {
                        FotaManager mgr6 = (FotaManager) this.owner;
                        mgr6.fotaStopped = true;
                        mgr6.waitingForStates = false;
                        mgr6.mSwitchingRole = false;
                        mgr6.stopRespTimers();
                        ((FotaManager) this.owner).stopLongPacketTimer();
                        ((FotaManager) this.owner).device.unlockScheduler("LorvevelFOTA");
                    }
                    else {
                        FotaManager stageMgr = (FotaManager) this.owner;
                        FotaStage2 fotaStage_stage = stageMgr.currentStage;
                        // Without a current stage the packet returns false and nothing is parsed.
                        if (fotaStage_stage == null) {
                            stageMgr.logger.d("AirohaFotaMgr1568", "state = mCurrentStage is null");
                            return false;
                        }
                        else if (((FotaStage) fotaStage_stage).isExpectedResponse(raceId, raceType)) {
                            // handleResponse returning false is logged as a probable duplicate and
                            // still consumed with true, so a repeated response does not advance
                            // the stage twice.
                            if (((FotaStage) ((FotaManager) this.owner).currentStage).handleResponse(raceId, raceType, bytes)) {
                                FotaManager stoppedMgr = (FotaManager) this.owner;
                                // A stage stopped by this response tears down the timers and the
                                // send-cancel timer, tells listeners, unlocks the scheduler and
                                // reports the stop once. currentStage stays set and the queue is
                                // not touched.
                                if (((FotaStage) stoppedMgr.currentStage).stopped) {
                                    stoppedMgr.logger.d("AirohaFotaMgr1568", "state = " + ((FotaManager) this.owner).currentStage.getClass().getSimpleName() + " isStopped");
                                    ((FotaManager) this.owner).stopRespTimers();
                                    ((FotaManager) this.owner).stopLongPacketTimer();
                                    Timer mgrTimer = ((FotaManager) this.owner).sendCancelTimer;
                                    if (mgrTimer != null) {
                                        mgrTimer.cancel();
                                        FotaManager timerMgr = (FotaManager) this.owner;
                                        timerMgr.sendCancelTimer = null;
                                        timerMgr.logger.d("AirohaFotaMgr1568", "state = cancel mTimerSendCancelCmd");
                                    }
                                    ((FotaManager) this.owner).notifyListenersStatus("Stopped unfinished FOTA stages");
                                    ((FotaManager) this.owner).device.unlockScheduler("LorvevelFOTA");
                                    FotaManager mgr7 = (FotaManager) this.owner;
                                    if (!mgr7.stopNotified) {
                                        mgr7.notifyStopped(mgr7.stopStatus);
                                    }
                                }
                                else {
                                    // The response timers and the stage's retry are stopped before
                                    // the error check, so neither a timeout nor a resend follows
                                    // once a real response has been accepted.
                                    stoppedMgr.stopRespTimers();
                                    ((FotaStage) ((FotaManager) this.owner).currentStage).stopRetry();
                                    if (!((FotaManager) this.owner).currentStage.isErrorOccurred()) {
                                        FotaManager mgr8 = (FotaManager) this.owner;
                                        FotaStage2 currentStage = mgr8.currentStage;
                                        // Note the order passed below: completed count first, then
                                        // total count, unlike the RaceFotaManager and 1562
                                        // reportProgress calls, which take total first.
                                        int stageNum = ((FotaStage) currentStage).totalCount;
                                        int currentStageNum = ((FotaStage) currentStage).completedCount;
                                        mgr8.notifyProgress(FotaManager.activeRole, currentStage, currentStageNum, stageNum);
                                        // On completion the long-packet timer is stopped, the skip
                                        // type may regenerate the queue, and the next stage starts
                                        // or completion is reported, after which the scheduler is
                                        // unlocked.
                                        if (((FotaManager) this.owner).currentStage.isCompleted()) {
                                            FotaManager mgr9 = (FotaManager) this.owner;
                                            mgr9.logger.d("AirohaFotaMgr1568", "state = Completed: ".concat(mgr9.currentStage.getClass().getSimpleName()));
                                            ((FotaManager) this.owner).stopLongPacketTimer();
                                            // The finished stage's name is kept before
                                            // currentStage is replaced, for the "Completed:"
                                            // message.
                                            String str = ((FotaManager) this.owner).currentStage.getClass().getSimpleName();
                                            StageType skipType = ((FotaStage) ((FotaManager) this.owner).currentStage).getSkipType();
                                            ((FotaManager) this.owner).logger.d("AirohaFotaMgr1568", "variable = skipType: " + skipType.toString());
                                            LinkedList queue = null;
                                            // getStageCmds is asked only when skipType is not
                                            // None. The All_stages and Sinlge_StateUpdate_stages
                                            // cases need a non-null result before they regenerate.
                                            if (skipType != StageType.None) {
                                                queue = ((FotaStage) ((FotaManager) this.owner).currentStage).getStageCmds(skipType);
                                                if (queue != null) {
                                                    queue.size();
                                                }
                                            }
                                            switch (skipType) {
                                                // All_stages without a command list does not change
                                                // the queue. It calls notifyAppListenerInterrupted
                                                // instead, and the old queue is still polled below.
                                                case All_stages:
                                                    if (queue != null) {
                                                        FotaManager mgr10 = (FotaManager) this.owner;
                                                        mgr10.stageQueue = mgr10.reGenStageQueue2(skipType);
                                                    } else {
                                                        ((FotaManager) this.owner).notifyAppListenerInterrupted();
                                                    }
                                                    break;
                                                case Compare_stages:
                                                case Erase_stages:
                                                case Program_stages:
                                                case CompareErase_stages:
                                                case Client_Erase_stages:
                                                case WritePartnerStateCheckIntegrity_stages:
                                                    FotaManager mgr11 = (FotaManager) this.owner;
                                                    mgr11.stageQueue = mgr11.reGenStageQueue2(skipType);
                                                    break;
                                                case Sinlge_StateUpdate_stages:
                                                    if (queue != null) {
                                                        FotaManager mgr12 = (FotaManager) this.owner;
                                                        mgr12.stageQueue = mgr12.reGenStageQueue2(skipType);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            FotaManager mgr13 = (FotaManager) this.owner;
                                            // null here means the queue is empty. Completion is
                                            // then reported with the saved name and pollingActive
                                            // is cleared.
                                            mgr13.currentStage = (FotaStage2) mgr13.stageQueue.poll();
                                            FotaManager mgr14 = (FotaManager) this.owner;
                                            FotaStage2 nextStage = mgr14.currentStage;
                                            if (nextStage != null) {
                                                mgr14.notifyListenersStatus("Started: ".concat(nextStage.getClass().getSimpleName()));
                                                ((FotaStage) ((FotaManager) this.owner).currentStage).startStage();
                                            } else {
                                                FotaManager.notifyListenersCompleted(mgr14, "Completed:".concat(str));
                                                ((FotaManager) this.owner).pollingActive = false;
                                            }
                                            ((FotaManager) this.owner).device.unlockScheduler("LorvevelFOTA");
                                            return true;
                                        }
                                        else {
                                            // For an unfinished stage, the race type of this
                                            // response is passed on so that
                                            // actionAfterStageNotCompleted2 can choose the
                                            // follow-up command.
                                            FotaManager.actionAfterStageNotCompleted2((FotaManager) this.owner, raceType);
                                            return true;
                                        }
                                    }
                                    else {
                                        ((FotaManager) this.owner).logger.d("AirohaFotaMgr1568", "state = mCurrentStage isErrorOccurred");
                                        ((FotaManager) this.owner).stopLongPacketTimer();
                                        ((FotaStage) ((FotaManager) this.owner).currentStage).handleError();
                                        // Errors are reported first as status text and then as the
                                        // stage's errorState. After the scheduler unlock, FOTA
                                        // command 1 is sent and stageQueue is cleared, while
                                        // currentStage keeps the failed stage.
                                        FotaManager mgr15 = (FotaManager) this.owner;
                                        mgr15.notifyListenersStatus(((FotaStage) mgr15.currentStage).errorState.toString());
                                        FotaManager mgr16 = (FotaManager) this.owner;
                                        mgr16.notifyError(((FotaStage) mgr16.currentStage).errorState);
                                        ((FotaManager) this.owner).device.unlockScheduler("LorvevelFOTA");
                                        ((FotaManager) this.owner).sendFotaCommand((byte) 1);
                                        ((FotaManager) this.owner).stageQueue.clear();
                                        return true;
                                    }
                                }
                            }
                            else {
                                ((FotaManager) this.owner).logger.d("AirohaFotaMgr1568", "state = may receive duplicate response; just skip it");
                                // True here means the probable duplicate was consumed, not
                                // processed.
                                return true;
                            }
                        }
                        else {
                            // Reached when a current stage exists but reports the packet as
                            // unexpected. The timers keep running.
                            return false;
                        }
                    }
                }
                else {
                    // Reached when fotaActive is true and bit 0x10 of byte 0 is clear. For
                    // example, a first byte of 0x05 gives 0x05 & 0x10 = 0, so the packet returns
                    // false, while 0x15 passes the filter.
                    return false;
                }
                // Only the device-cancel and stopped-stage paths fall through to here.
                return true;
            } catch (Exception e) {
                ((FotaManager) this.owner).logger.e(e);
                // Exceptions from stage calls, listener calls or short packets are logged and the
                // packet is consumed.
                return true;
            }
        } finally {
            if (locked) {
                ((FotaManager) this.owner).stateLock.unlock();
            }
        }
    }

    /**
     * Handles one packet for a RelayFotaManager under its stateLock in the same order as the
     * FotaManager handler. The one structural difference is that there is no role-switch case:
     * every RHO-done packet stops the run, and it is reported without any pollingActive check.
     * Completion clears fotaInProgress, and skip handling uses regenerateStageQueue.
     */
    private boolean handleFotaRelayPacket(byte[] bytes) {
        RelayFotaManager relayFotaMgr = (RelayFotaManager) this.owner;
        boolean locked = false;
        try {
            try {
                // Same two-step acquire: immediate, then up to 5000 ms. A timeout answers true
                // without touching state.
                if (!relayFotaMgr.stateLock.tryLock()) {
                    if (!((RelayFotaManager) this.owner).stateLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                }
                locked = true;
                RelayFotaManager relayFotaMgr2 = (RelayFotaManager) this.owner;
                // Once fotaStopped is set, only rspPending is cleared and the packet returns
                // false.
                if (relayFotaMgr2.fotaStopped) {
                    relayFotaMgr2.rspPending = false;
                    return false;
                }
                int raceId = ByteUtil.toUInt16(bytes[5], bytes[4]);
                byte raceType = bytes[1];
                // Every RHO-done packet ends the relay run here. Timers are stopped, rspPending is
                // cleared, listeners get the status and UNEXPECTED_RHO, the cancel timer is
                // dropped, the scheduler is unlocked and the stop is reported once. The method
                // returns false.
                if (RelayFotaManager.handleRhoDone((RelayFotaManager) this.owner, raceId, bytes, raceType)) {
                    ((RelayFotaManager) this.owner).logger.d("AirohaFotaMgr1568Relay", "state = RHO Done");
                    ((RelayFotaManager) this.owner).cancelRespTimers();
                    ((RelayFotaManager) this.owner).stopLongPacketTimer();
                    ((RelayFotaManager) this.owner).logger.e("AirohaFotaMgr1568Relay", "error = unexpected RHO; stop FOTA!");
                    RelayFotaManager mgr3 = (RelayFotaManager) this.owner;
                    mgr3.rspPending = false;
                    mgr3.notifyAppListenerStatus("unexpected RHO");
                    ((RelayFotaManager) this.owner).notifyError(FotaError.UNEXPECTED_RHO);
                    Timer mgrTimer = ((RelayFotaManager) this.owner).cancelTimer;
                    if (mgrTimer != null) {
                        mgrTimer.cancel();
                        RelayFotaManager timerMgr = (RelayFotaManager) this.owner;
                        timerMgr.cancelTimer = null;
                        timerMgr.logger.d("AirohaFotaMgr1568Relay", "state = cancel mTimerSendCancelCmd");
                    }
                    ((RelayFotaManager) this.owner).notifyAppListenerStatus("Stopped unfinished FOTA stages");
                    ((RelayFotaManager) this.owner).connection.unlockScheduler("LorvevelFOTA");
                    RelayFotaManager relayFotaMgr3 = (RelayFotaManager) this.owner;
                    if (!relayFotaMgr3.stopNotified) {
                        relayFotaMgr3.notifyStopped(relayFotaMgr3.stopStatus);
                    }
                    return false;
                }
                // with the flag set, only packets carrying bit 0x10 are handled
                else if (!CommandPacket.fotaActive || (bytes[0] & 0x10) == 16) {
                    // A device cancel sets fotaStopped and clears rspPending, stops timers and
                    // unlocks the scheduler, then falls through to the final return true.
                    if (RelayFotaManager.handleDeviceCancel((RelayFotaManager) this.owner, raceId, bytes, raceType)) {
                        RelayFotaManager relayFotaMgr4 = (RelayFotaManager) this.owner;
                        relayFotaMgr4.fotaStopped = true;
                        relayFotaMgr4.rspPending = false;
                        relayFotaMgr4.cancelRespTimers();
                        ((RelayFotaManager) this.owner).stopLongPacketTimer();
                        ((RelayFotaManager) this.owner).connection.unlockScheduler("LorvevelFOTA");
                    }
                    else {
                        RelayFotaManager stageMgr = (RelayFotaManager) this.owner;
                        FotaStage2 fotaStage_stage = stageMgr.currentStage;
                        // No current stage means the packet returns false without being parsed.
                        if (fotaStage_stage == null) {
                            stageMgr.logger.d("AirohaFotaMgr1568Relay", "state = mCurrentStage is null");
                            return false;
                        }
                        else if (((FotaStage) fotaStage_stage).isExpectedResponse(raceId, raceType)) {
                            // A false result from handleResponse is logged as a probable duplicate
                            // and consumed with true.
                            if (((FotaStage) ((RelayFotaManager) this.owner).currentStage).handleResponse(raceId, raceType, bytes)) {
                                RelayFotaManager relayFotaMgr5 = (RelayFotaManager) this.owner;
                                // A stage stopped by this response tears down timers and the
                                // cancel timer, unlocks the scheduler and reports the stop once.
                                // The stage stays current and the queue is kept.
                                if (((FotaStage) relayFotaMgr5.currentStage).stopped) {
                                    relayFotaMgr5.logger.d("AirohaFotaMgr1568Relay", "state = " + ((RelayFotaManager) this.owner).currentStage.getClass().getSimpleName() + " isStopped");
                                    ((RelayFotaManager) this.owner).cancelRespTimers();
                                    ((RelayFotaManager) this.owner).stopLongPacketTimer();
                                    Timer mgrTimer = ((RelayFotaManager) this.owner).cancelTimer;
                                    if (mgrTimer != null) {
                                        mgrTimer.cancel();
                                        RelayFotaManager timerMgr = (RelayFotaManager) this.owner;
                                        timerMgr.cancelTimer = null;
                                        timerMgr.logger.d("AirohaFotaMgr1568Relay", "state = cancel mTimerSendCancelCmd");
                                    }
                                    ((RelayFotaManager) this.owner).notifyAppListenerStatus("Stopped unfinished FOTA stages");
                                    ((RelayFotaManager) this.owner).connection.unlockScheduler("LorvevelFOTA");
                                    RelayFotaManager mgr6 = (RelayFotaManager) this.owner;
                                    if (!mgr6.stopNotified) {
                                        mgr6.notifyStopped(mgr6.stopStatus);
                                    }
                                }
                                else {
                                    // Timers and the stage retry are stopped first, so an accepted
                                    // response ends both timeout and resend before the error
                                    // check.
                                    relayFotaMgr5.cancelRespTimers();
                                    ((FotaStage) ((RelayFotaManager) this.owner).currentStage).stopRetry();
                                    if (!((RelayFotaManager) this.owner).currentStage.isErrorOccurred()) {
                                        RelayFotaManager mgr7 = (RelayFotaManager) this.owner;
                                        FotaStage2 currentStage = mgr7.currentStage;
                                        int stageNum = ((FotaStage) currentStage).totalCount;
                                        int currentStageNum = ((FotaStage) currentStage).completedCount;
                                        // As in the FotaManager path, the completed count is
                                        // passed before the total count.
                                        mgr7.notifyOverallProgress(RelayFotaManager.activeRole, currentStage, currentStageNum, stageNum);
                                        if (((RelayFotaManager) this.owner).currentStage.isCompleted()) {
                                            RelayFotaManager mgr8 = (RelayFotaManager) this.owner;
                                            mgr8.logger.d("AirohaFotaMgr1568Relay", "state = Completed: ".concat(mgr8.currentStage.getClass().getSimpleName()));
                                            ((RelayFotaManager) this.owner).stopLongPacketTimer();
                                            String str = ((RelayFotaManager) this.owner).currentStage.getClass().getSimpleName();
                                            StageType skipType = ((FotaStage) ((RelayFotaManager) this.owner).currentStage).getSkipType();
                                            ((RelayFotaManager) this.owner).logger.d("AirohaFotaMgr1568Relay", "variable = skipType: " + skipType.toString());
                                            LinkedList queue = null;
                                            if (skipType != StageType.None) {
                                                queue = ((FotaStage) ((RelayFotaManager) this.owner).currentStage).getStageCmds(skipType);
                                                if (queue != null) {
                                                    queue.size();
                                                }
                                            }
                                            // The same skip rules as the FotaManager path:
                                            // All_stages regenerates only with a command list and
                                            // otherwise calls notifyListenersInterrupted, six
                                            // types regenerate unconditionally, and
                                            // Sinlge_StateUpdate_stages needs a list.
                                            switch (skipType) {
                                                case All_stages:
                                                    if (queue != null) {
                                                        RelayFotaManager mgr9 = (RelayFotaManager) this.owner;
                                                        mgr9.stageQueue = mgr9.regenerateStageQueue(skipType);
                                                    }
                                                    else {
                                                        ((RelayFotaManager) this.owner).notifyListenersInterrupted();
                                                    }
                                                    break;
                                                case Compare_stages:
                                                case Erase_stages:
                                                case Program_stages:
                                                case CompareErase_stages:
                                                case Client_Erase_stages:
                                                case WritePartnerStateCheckIntegrity_stages:
                                                    RelayFotaManager mgr10 = (RelayFotaManager) this.owner;
                                                    mgr10.stageQueue = mgr10.regenerateStageQueue(skipType);
                                                    break;
                                                case Sinlge_StateUpdate_stages:
                                                    if (queue != null) {
                                                        RelayFotaManager mgr11 = (RelayFotaManager) this.owner;
                                                        mgr11.stageQueue = mgr11.regenerateStageQueue(skipType);
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            RelayFotaManager mgr12 = (RelayFotaManager) this.owner;
                                            // An empty queue ends the run: completion is reported
                                            // with the saved stage name and fotaInProgress is
                                            // cleared before the scheduler unlock.
                                            mgr12.currentStage = (FotaStage2) mgr12.stageQueue.poll();
                                            RelayFotaManager mgr13 = (RelayFotaManager) this.owner;
                                            FotaStage2 nextStage = mgr13.currentStage;
                                            if (nextStage != null) {
                                                mgr13.notifyAppListenerStatus("Started: ".concat(nextStage.getClass().getSimpleName()));
                                                ((FotaStage) ((RelayFotaManager) this.owner).currentStage).startStage();
                                            } else {
                                                RelayFotaManager.notifyAppListenerCompleted(mgr13, "Completed:".concat(str));
                                                ((RelayFotaManager) this.owner).fotaInProgress = false;
                                            }
                                            ((RelayFotaManager) this.owner).connection.unlockScheduler("LorvevelFOTA");
                                            return true;
                                        }
                                        else {
                                            // An unfinished stage hands this response's race type
                                            // to actionAfterStageNotCompleted for the follow-up
                                            // command.
                                            RelayFotaManager.actionAfterStageNotCompleted((RelayFotaManager) this.owner, raceType);
                                            return true;
                                        }
                                    }
                                    else {
                                        ((RelayFotaManager) this.owner).logger.d("AirohaFotaMgr1568Relay", "state = mCurrentStage isErrorOccurred");
                                        ((RelayFotaManager) this.owner).stopLongPacketTimer();
                                        ((FotaStage) ((RelayFotaManager) this.owner).currentStage).handleError();
                                        // The error is reported as text and then as errorState.
                                        // After the unlock, state command 1 is sent and the queue
                                        // is emptied, while currentStage stays on the failed
                                        // stage.
                                        RelayFotaManager mgr14 = (RelayFotaManager) this.owner;
                                        mgr14.notifyAppListenerStatus(((FotaStage) mgr14.currentStage).errorState.toString());
                                        RelayFotaManager mgr15 = (RelayFotaManager) this.owner;
                                        mgr15.notifyError(((FotaStage) mgr15.currentStage).errorState);
                                        ((RelayFotaManager) this.owner).connection.unlockScheduler("LorvevelFOTA");
                                        ((RelayFotaManager) this.owner).sendFotaStateCmd((byte) 1);
                                        ((RelayFotaManager) this.owner).stageQueue.clear();
                                        return true;
                                    }
                                }
                            }
                            else {
                                ((RelayFotaManager) this.owner).logger.d("AirohaFotaMgr1568Relay", "state = may receive duplicate response; just skip it");
                                return true;
                            }
                        }
                        else {
                            return false;
                        }
                    }
                }
                else {
                    // Reached when fotaActive is set and byte 0 lacks bit 0x10. The packet is left
                    // unhandled.
                    return false;
                }
                return true;
            }
            catch (Exception e) {
                ((RelayFotaManager) this.owner).logger.e(e);
                // Any exception inside the try is logged and the packet is consumed.
                return true;
            }
        } finally {
            if (locked) {
                ((RelayFotaManager) this.owner).stateLock.unlock();
            }
        }
    }

    /**
     * Handles one packet for an MmiManager on the plain MMI path under taskLock.
     * Notifications and indications are consumed first. An RHO-done packet is only logged and
     * returns false. Everything else goes to dispatchResponse before the current stage is
     * considered.
     */
    private boolean handleMmiPacket(byte[] bytes) {
        MmiManager lorvevelMmiMgr = (MmiManager) this.owner;
        boolean locked = false;
        try {
            try {
                // Immediate tryLock, then up to 5000 ms. If the wait fails, true is returned
                // without reading the packet.
                if (!lorvevelMmiMgr.taskLock.tryLock()) {
                    if (!((MmiManager) this.owner).taskLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                }
                locked = true;
                int raceId = ByteUtil.toUInt16(bytes[5], bytes[4]);
                byte raceType = bytes[1];
                // An audio-path notification skips everything below and ends at the final return
                // true. A status notification returns true through the else branch further down.
                if (!MmiManager.isDeviceAudioPathNotify((MmiManager) this.owner, raceId, bytes, raceType)) {
                    if (!MmiManager.isDeviceStatusNotify((MmiManager) this.owner, raceId, bytes)) {
                        // An RHO-done packet is logged and then returns false, without a partner
                        // check or stage handling.
                        boolean RHO = MmiManager.isDeviceRhoDone((MmiManager) this.owner, raceId, bytes, raceType);
                        if (RHO) {
                            ((MmiManager) this.owner).logger.d("LorvevelMmiMgr", "RHO Done");
                        }
                        else {
                            // checkPartner sees every packet that is not a notification or RHO,
                            // before the current stage is looked at and whether or not a stage is
                            // current.
                            MmiManager.checkPartner((MmiManager) this.owner, raceId, bytes, raceType);
                            MmiManager stageMgr = (MmiManager) this.owner;
                            MmiStage mmiStage = (MmiStage) stageMgr.currentStage;
                            // With no current stage, a packet that isUnknownNotify claims returns
                            // true and any other returns false.
                            if (mmiStage == null) {
                                if (MmiManager.isUnknownNotify(stageMgr, bytes)) {
                                    return true;
                                }
                            }
                            else if (!mmiStage.isWaitingResp) {
                                stageMgr.logger.d("LorvevelMmiMgr", "mIsWaitingResp == false");
                            }
                            else {
                                stageMgr.logger.d("LorvevelMmiMgr", "packet: " + ByteUtil.bytesToHex("", bytes));
                                // An expected response stops the response timer before parsing, so
                                // a slow parse cannot also trigger a timeout.
                                if (((MmiStage) ((MmiManager) this.owner).currentStage).isExpectedResp(raceId, raceType, bytes)) {
                                    ((MmiManager) this.owner).stopRspTimer();
                                    ((MmiStage) ((MmiManager) this.owner).currentStage).parseResp(raceId, bytes, raceType);
                                    MmiStage mmiStage_2 = (MmiStage) ((MmiManager) this.owner).currentStage;
                                    // isWaitingMore keeps the same stage current and consumes the
                                    // packet. The response timer is not restarted here.
                                    if (mmiStage_2.isWaitingMore) {
                                        return true;
                                    }
                                    // On success each non-null listener gets OnRespSuccess with
                                    // the stage name, and the method then advances to the next
                                    // stage.
                                    if (mmiStage_2.isRespSuccess) {
                                        MmiManager successMgr = (MmiManager) this.owner;
                                        ListenerMgr mmiListener = (ListenerMgr) successMgr.listenerMgr;
                                        String str = ((MmiStage) successMgr.currentStage).stageName;
                                        Iterator values = mmiListener.listeners.values().iterator();
                                        while (values.hasNext()) {
                                            MmiListener listener = (MmiListener) values.next();
                                            if (listener != null) {
                                                listener.OnRespSuccess(str);
                                            }
                                        }
                                    }
                                    else if (((MmiStage) ((MmiManager) this.owner).currentStage).retry()) {
                                        return true;
                                    }
                                    else {
                                        MmiManager mmiMgr = (MmiManager) this.owner;
                                        // A failed stage that did not retry stops everything when
                                        // the manager or the stage has stopWhenFail set. When
                                        // neither is set, the failure falls through and the next
                                        // stage is started as if the stage had succeeded, but
                                        // without OnRespSuccess.
                                        if (mmiMgr.stopWhenFail || ((MmiStage) mmiMgr.currentStage).stopWhenFail) {
                                            mmiMgr.logger.d("LorvevelMmiMgr", "stop when fail");
                                            MmiManager mgr3 = (MmiManager) this.owner;
                                            // The stage name is captured before currentStage is
                                            // cleared, so onStopped can report which stage failed.
                                            mgr3.rspTimeoutMs = 2000;
                                            String name = ((MmiStage) mgr3.currentStage).stageName;
                                            // The queue is cleared while holding the manager's
                                            // monitor, so a thread that adds stages while holding
                                            // that monitor cannot add one during the clear.
                                            synchronized (mgr3) {
                                                ConcurrentLinkedQueue queue = mgr3.stageQueue;
                                                if (queue != null) {
                                                    queue.clear();
                                                }
                                            }
                                            MmiManager mgr4 = (MmiManager) this.owner;
                                            boolean isSingleRequest = ((MmiStage) mgr4.currentStage).isSingleRequest;
                                            // currentStage is cleared before the scheduler is
                                            // unlocked, so the next task never finds the failed
                                            // stage still current.
                                            mgr4.currentStage = null;
                                            mgr4.transport.unlockScheduler("LorvevelMMI");
                                            if (isSingleRequest) {
                                                ((MmiManager) this.owner).getClass();
                                            }
                                            ((MmiManager) this.owner).logger.d("LorvevelMmiMgr", "gLorvevelMmiListenerMgr.onStopped()");
                                            ((ListenerMgr) ((MmiManager) this.owner).listenerMgr).onStopped(name);
                                            return true;
                                        }
                                    }
                                    // The next stage is taken from the queue head. When none is
                                    // left, the scheduler is unlocked and the packet is still
                                    // consumed.
                                    MmiManager mgr5 = (MmiManager) this.owner;
                                    mgr5.currentStage = (MmiStage) mgr5.stageQueue.poll();
                                    MmiManager mgr6 = (MmiManager) this.owner;
                                    if ((MmiStage) mgr6.currentStage != null) {
                                        mgr6.logger.d("LorvevelMmiMgr", "mCurrentStage = " + ((MmiStage) ((MmiManager) this.owner).currentStage).stageName);
                                        ((MmiStage) ((MmiManager) this.owner).currentStage).start();
                                    }
                                    else {
                                        mgr6.logger.d("LorvevelMmiMgr", "mCurrentStage == null");
                                        ((MmiManager) this.owner).transport.unlockScheduler("LorvevelMMI");
                                    }
                                    return true;
                                }
                                else {
                                    ((MmiManager) this.owner).logger.d("LorvevelMmiMgr", "not the expected race ID or Type");
                                }
                            }
                        }
                        // Reached after an RHO done, with no stage and an unclaimed packet, with a
                        // stage that is not waiting, or with an unexpected packet.
                        return false;
                    } else {
                        return true;
                    }
                }
            } catch (Exception e) {
                ((MmiManager) this.owner).logger.e(e);
                return true;
            }
            // Reached when the audio-path check claimed the packet.
            return true;
        } finally {
            if (locked) {
                ((MmiManager) this.owner).taskLock.unlock();
            }
        }
    }

    /**
     * Handles one packet for an AncManager under its pollLock. A packet that processNotification
     * claims is consumed at once; every other packet goes through updatePartner. A waiting current
     * stage then accepts an expected response, which is parsed, stops the response timer and leads
     * to success, a retry, a stop on failure, or the next stage. Only the manager's stopWhenFail
     * flag can stop the queue.
     */
    private boolean handleAncPacket(byte[] bytes) {
        AncManager ancMgr = (AncManager) this.owner;
        boolean locked = false;
        try {
            try {
                // Immediate tryLock, then up to 5000 ms. If the wait fails, true is returned and
                // the packet is dropped unread.
                if (!ancMgr.pollLock.tryLock()) {
                    if (!((AncManager) this.owner).pollLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                        return true;
                    }
                }
                locked = true;
                int raceId = ByteUtil.toUInt16(bytes[5], bytes[4]);
                byte raceType = bytes[1];
                // A claimed notification skips the partner update and stage handling and ends at
                // the final return true.
                boolean notified = AncManager.processNotification((AncManager) this.owner, raceId, bytes);
                if (!notified) {
                    // updatePartner runs for every packet that is not a claimed notification, even
                    // when no stage is current.
                    AncManager.updatePartner((AncManager) this.owner, raceId, bytes, raceType);
                    AncManager stageMgr = (AncManager) this.owner;
                    AncStage ancStage = stageMgr.currentStage;
                    // Without a current stage the method returns false at once.
                    if (ancStage == null) {
                        return false;
                    }
                    if (!ancStage.isWaitingResp) {
                        stageMgr.logger.d("LorvevelAncMgr", "mIsWaitingResp == false");
                    }
                    else {
                        stageMgr.logger.d("LorvevelAncMgr", "packet: " + ByteUtil.bytesToHex("", bytes));
                        // The response timer is stopped before parsing, so an accepted response
                        // cannot also time out.
                        if (((AncManager) this.owner).currentStage.isExpectedResp(raceId, raceType, bytes)) {
                            ((AncManager) this.owner).stopResponseTimer();
                            ((AncManager) this.owner).currentStage.parseResp(raceId, bytes, raceType);
                            // A success notifies each non-null AncListener with the stage name and
                            // then advances the queue.
                            if (((AncManager) this.owner).currentStage.isRespSuccess) {
                                AncManager successMgr = (AncManager) this.owner;
                                ListenerMgr ancListener = successMgr.listenerRegistry;
                                String name_1 = successMgr.currentStage.stageName;
                                Iterator values = ancListener.listeners.values().iterator();
                                while (values.hasNext()) {
                                    AncListener listener = (AncListener) values.next();
                                    if (listener != null) {
                                        listener.OnRespSuccess(name_1);
                                    }
                                }
                            }
                            else if (((AncManager) this.owner).currentStage.retry()) {
                                return true;
                            }
                            else {
                                AncManager ancMgr3 = (AncManager) this.owner;
                                // Only the manager's flag is checked here. A failed stage without
                                // it falls through and the next stage is started with no failure
                                // callback.
                                if (ancMgr3.stopWhenFail) {
                                    ancMgr3.logger.d("LorvevelAncMgr", "stop when fail");
                                    AncManager mgr3 = (AncManager) this.owner;
                                    // responseTimeoutMs is set to 2000 before the stop, and the
                                    // stage name is kept for onStopped because currentStage is
                                    // cleared below.
                                    mgr3.responseTimeoutMs = 2000;
                                    String name_2 = mgr3.currentStage.stageName;
                                    // The queue is cleared under the manager's monitor, the same
                                    // monitor taken by any code that fills it while synchronized
                                    // on the manager.
                                    synchronized (mgr3) {
                                        ConcurrentLinkedQueue queue = mgr3.stageQueue;
                                        if (queue != null) {
                                            queue.clear();
                                        }
                                    }
                                    ((AncManager) this.owner).currentStage.getClass();
                                    AncManager mgr4 = (AncManager) this.owner;
                                    mgr4.currentStage = null;
                                    mgr4.deviceConnection.unlockScheduler("LorvevelANC");
                                    ((AncManager) this.owner).logger.d("LorvevelAncMgr", "gLorvevelAncListenerMgr.onStopped()");
                                    ((AncManager) this.owner).listenerRegistry.onStopped(name_2);
                                    return true;
                                }
                                else {
                                    ancMgr3.currentStage.getClass();
                                }
                            }
                            // The next stage is polled from the head. An empty queue unlocks the
                            // scheduler and the packet is still consumed.
                            AncManager mgr5 = (AncManager) this.owner;
                            mgr5.currentStage = (AncStage) mgr5.stageQueue.poll();
                            AncManager mgr6 = (AncManager) this.owner;
                            if (mgr6.currentStage != null) {
                                mgr6.logger.d("LorvevelAncMgr", "mCurrentStage = " + ((AncManager) this.owner).currentStage.stageName);
                                ((AncManager) this.owner).currentStage.start();
                            }
                            else {
                                mgr6.logger.d("LorvevelAncMgr", "mCurrentStage == null");
                                ((AncManager) this.owner).deviceConnection.unlockScheduler("LorvevelANC");
                            }
                            return true;
                        }
                        else {
                            ((AncManager) this.owner).logger.d("LorvevelAncMgr", "not the expected race ID or Type");
                        }
                    }
                    // Reached when a stage exists but is not waiting, or the packet was
                    // unexpected.
                    return false;
                }
            } catch (Exception e) {
                ((AncManager) this.owner).logger.e(e);
                return true;
            }
            // Reached when processNotification claimed the packet.
            return true;
        } finally {
            if (locked) {
                ((AncManager) this.owner).pollLock.unlock();
            }
        }
    }

    /**
     * Handles one packet for a DeviceShareMgr while holding its queue monitor. That wait has
     * no timeout, and no exception is caught here.
     */
    private boolean handleDeviceSharePacket(byte[] bytes) {
        DeviceShareMgr deviceShareMgr = (DeviceShareMgr) this.owner;
        // Everything below runs while the queue's monitor is held, including listener callbacks
        // and stage start.
        synchronized (deviceShareMgr.queue) {
            // The race id is read before the length check below, so a packet shorter than 6 bytes
            // throws before any length is tested.
            int raceId = ByteUtil.toUInt16(bytes[5], bytes[4]);
            byte raceType = bytes[1];
            DeviceShareMgr mgr2 = (DeviceShareMgr) this.owner;
            // The share-mode branch needs all three conditions: type 93, id 5121 and at least 7
            // bytes. A 6-byte packet with that type and id goes to handleNotify instead.
            if (raceType != 93 || raceId != 5121 || bytes.length < 7) {
                // A packet that handleNotify claims returns true without any stage handling.
                boolean handled = DeviceShareMgr.handleNotify(mgr2, raceId, bytes);
                if (!handled) {
                    DeviceShareMgr mgr3 = (DeviceShareMgr) this.owner;
                    MmiStage deviceShareStage = mgr3.currentStage;
                    // Without a current stage, the packet goes to dispatchUnsolicited and false is
                    // still returned.
                    if (deviceShareStage == null) {
                        DeviceShareMgr.dispatchUnsolicited(mgr3, raceId, bytes);
                        return false;
                    }
                    if (!deviceShareStage.isWaitingResp) {
                        mgr3.logger.d("LorvevelMmiMgr", "mIsWaitingResp == false");
                        return false;
                    }
                    else if (!deviceShareStage.isExpectedResp(raceId, raceType, bytes)) {
                        ((DeviceShareMgr) this.owner).logger.d("LorvevelMmiMgr", "not the expected race ID or Type");
                        return false;
                    }
                    else {
                        ((DeviceShareMgr) this.owner).stopRspTimer();
                        ((DeviceShareMgr) this.owner).currentStage.parseResp(raceId, bytes, raceType);
                        // On success the listener manager is told the stage name, and the next
                        // stage is then polled.
                        if (((DeviceShareMgr) this.owner).currentStage.isRespSuccess) {
                            DeviceShareMgr mgr4 = (DeviceShareMgr) this.owner;
                            mgr4.listenerMgr.notifyRespSuccess(mgr4.currentStage.stageName);
                        }
                        else if (((DeviceShareMgr) this.owner).currentStage.retry()) {
                            return true;
                        }
                        else {
                            DeviceShareMgr mgr5 = (DeviceShareMgr) this.owner;
                            // Either the manager's or the stage's stopWhenFail flag stops the
                            // queue. Without either, the failed stage is replaced by the next one
                            // as if it had succeeded.
                            if (mgr5.stopWhenFail || mgr5.currentStage.stopWhenFail) {
                                mgr5.logger.d("LorvevelMmiMgr", "stop when fail");
                                DeviceShareMgr mgr6 = (DeviceShareMgr) this.owner;
                                mgr6.timeoutMs = 2000;
                                String name = mgr6.currentStage.stageName;
                                // Here currentStage is cleared before the queue is emptied, and
                                // listeners hear notifyStopped before the scheduler is unlocked.
                                mgr6.currentStage = null;
                                // The manager's monitor is taken while the queue monitor is
                                // already held.
                                synchronized (mgr6) {
                                    ConcurrentLinkedQueue queue = mgr6.queue;
                                    if (queue != null) {
                                        queue.clear();
                                    }
                                }
                                ((DeviceShareMgr) this.owner).listenerMgr.notifyStopped(name);
                                ((DeviceShareMgr) this.owner).transport.unlockScheduler("LorvevelMMI");
                                return true;
                            }
                        }
                        // The next stage is polled from the queue head. When none is left, the
                        // scheduler is unlocked.
                        DeviceShareMgr mgr7 = (DeviceShareMgr) this.owner;
                        mgr7.currentStage = (MmiStage) mgr7.queue.poll();
                        DeviceShareMgr mgr8 = (DeviceShareMgr) this.owner;
                        if (mgr8.currentStage != null) {
                            mgr8.logger.d("LorvevelMmiMgr", "mCurrentStage = " + ((DeviceShareMgr) this.owner).currentStage.stageName);
                            ((DeviceShareMgr) this.owner).currentStage.start();
                        }
                        else {
                            mgr8.logger.d("LorvevelMmiMgr", "mCurrentStage == null");
                            ((DeviceShareMgr) this.owner).transport.unlockScheduler("LorvevelMMI");
                        }
                        return true;
                    }
                }
                else {
                    // handleNotify claimed the packet.
                    return true;
                }
            }
            else {
                mgr2.logger.d("LorvevelMmiMgr", "isDeviceShareModeNotify");
                // status at index 7, share mode at index 8
                if (bytes.length > 8 && bytes[7] == 0) {
                    byte mode = bytes[8];
                    mgr2.listenerMgr.notifyShareModeState(mode);
                }
                // Every share-mode packet is consumed. For example, a 7-byte packet passes the
                // branch test but fails bytes.length > 8, so it is logged and returns true with no
                // listener call.
                return true;
            }
        }
    }

    /**
     * The 1568 MMI path for an MmiManager. Compared with handleMmiPacket, it has no RHO,
     * unsolicited or isWaitingMore steps and only the manager's stopWhenFail counts. The current
     * stage is a BaseRequest and listeners are AncStatusListener.
     */
    private boolean handleMmi1568Packet(byte[] bytes) {
        // result carries the outcome of the non-returning paths to the single return below, and
        // the catch also sets it before the finally unlocks.
        boolean result;
        MmiManager mmi1568Mgr = (MmiManager) this.owner;
        boolean locked = false;
        try {
            try {
                // The || means the timed wait of up to 5000 ms runs only when the immediate
                // attempt fails. If both fail, true is returned without reading the packet.
                if (mmi1568Mgr.taskLock.tryLock() || ((MmiManager) this.owner).taskLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                    locked = true;
                    int raceId = ByteUtil.toUInt16(bytes[5], bytes[4]);
                    byte raceType = bytes[1];
                    // A share-mode or app notification sets result to true and skips the partner
                    // check and stage handling.
                    if (!MmiManager.isDeviceShareModeNotify1568((MmiManager) this.owner, raceId, bytes, raceType) && !MmiManager.isAppNotify1568((MmiManager) this.owner, raceId, bytes)) {
                        MmiManager.checkPartner1568((MmiManager) this.owner, raceId, bytes, raceType);
                        MmiManager stageMgr = (MmiManager) this.owner;
                        BaseRequest req = (BaseRequest) stageMgr.currentStage;
                        // With no stage, a stage that is not waiting, or an unexpected packet,
                        // result is false and the response timer keeps running.
                        if (req == null) {
                            result = false;
                        } else if (!req.isWaitingResp) {
                            stageMgr.logger.d("AirohaMmiMgr1568", "mIsWaitingResp == false");
                            result = false;
                        } else {
                            stageMgr.logger.d("AirohaMmiMgr1568", "packet: " + ByteUtil.bytesToHex("", bytes));
                            if (!((BaseRequest) ((MmiManager) this.owner).currentStage).isExpectedResp(raceId, raceType, bytes)) {
                                ((MmiManager) this.owner).logger.d("AirohaMmiMgr1568", "not the expected race ID or Type");
                                result = false;
                            } else {
                                ((MmiManager) this.owner).stopRspTimer();
                                ((BaseRequest) ((MmiManager) this.owner).currentStage).parseResp(raceId, bytes, raceType);
                                // On success each non-null AncStatusListener in listenerMap gets
                                // OnRespSuccess with the stage name, and the next stage is then
                                // polled.
                                if (((BaseRequest) ((MmiManager) this.owner).currentStage).isRespSuccess) {
                                    MmiManager successMgr = (MmiManager) this.owner;
                                    ListenerManager holder = (ListenerManager) successMgr.listenerMgr;
                                    String name2 = ((BaseRequest) successMgr.currentStage).stageName;
                                    Iterator listeners = holder.listenerMap.values().iterator();
                                    while (listeners.hasNext()) {
                                        AncStatusListener listener = (AncStatusListener) listeners.next();
                                        if (listener != null) {
                                            listener.OnRespSuccess(name2);
                                        }
                                    }
                                } else if (((BaseRequest) ((MmiManager) this.owner).currentStage).retry()) {
                                    return true;
                                } else if (((MmiManager) this.owner).stopWhenFail) {
                                    ((MmiManager) this.owner).logger.d("AirohaMmiMgr1568", "stop when fail");
                                    // The stop path sets rspTimeoutMs to 2000, saves the stage
                                    // name, clears the queue under the manager's monitor, clears
                                    // currentStage, unlocks the scheduler and calls notifyStopped
                                    // with the saved name.
                                    MmiManager mgr3 = (MmiManager) this.owner;
                                    mgr3.rspTimeoutMs = 2000;
                                    String name = ((BaseRequest) mgr3.currentStage).stageName;
                                    synchronized (mgr3) {
                                        ConcurrentLinkedQueue queue = mgr3.stageQueue;
                                        if (queue != null) {
                                            queue.clear();
                                        }
                                    }
                                    ((BaseRequest) ((MmiManager) this.owner).currentStage).getClass();
                                    MmiManager mgr4 = (MmiManager) this.owner;
                                    mgr4.currentStage = null;
                                    mgr4.transport.unlockScheduler("AirohaMMI1568");
                                    ((MmiManager) this.owner).logger.d("AirohaMmiMgr1568", "gLorvevelMmiListenerMgr.onStopped()");
                                    ((ListenerManager) ((MmiManager) this.owner).listenerMgr).notifyStopped(name);
                                    return true;
                                } else {
                                    ((BaseRequest) ((MmiManager) this.owner).currentStage).getClass();
                                }

                                MmiManager mgr5 = (MmiManager) this.owner;
                                // Reached after success or after a failure without stopWhenFail.
                                // An empty queue unlocks the scheduler.
                                mgr5.currentStage = (BaseRequest) mgr5.stageQueue.poll();
                                MmiManager mgr6 = (MmiManager) this.owner;
                                if ((BaseRequest) mgr6.currentStage != null) {
                                    mgr6.logger.d("AirohaMmiMgr1568", "mCurrentStage = " + ((BaseRequest) ((MmiManager) this.owner).currentStage).stageName);
                                    ((BaseRequest) ((MmiManager) this.owner).currentStage).start();
                                } else {
                                    mgr6.logger.d("AirohaMmiMgr1568", "mCurrentStage == null");
                                    ((MmiManager) this.owner).transport.unlockScheduler("AirohaMMI1568");
                                }
                                result = true;
                            }
                        }
                    } else {
                        result = true;
                    }

                    return result;
                } else {
                    return true;
                }
            } catch (Exception e) {
                ((MmiManager) this.owner).logger.e(e);
                // Any exception is logged and the packet counts as handled. The finally block
                // still releases the lock.
                result = true;
            }

            return result;
        } finally {
            if (locked) {
                ((MmiManager) this.owner).taskLock.unlock();
            }
        }
    }

    private void ignoreTask(TxPacket task) {
    }

    private void ignoreSchedule(TxPacket task) {
    }

    private void ignoreRetry(TxPacket task) {
    }

    private void ignoreStatus(TxPacket task) {
    }

    private void ignoreReport(TxPacket task) {
    }

    private void ignoreReset(TxPacket task) {
    }

    private void ignoreAbort(TxPacket task) {
    }

    private void ignoreFinish(TxPacket task) {
    }

    /**
     * Dispatches on kind. Kind 0 is handled inline, kinds 1 to 8 go to the handlers above, and any
     * other value runs the 158x MMI path inline. Each path reads bytes 1, 4 and 5 of the packet.
     */
    @Override
    public final boolean onHostPacketReceived(final byte[] packet) {
        switch (this.kind) {
            case 0: {
                // Kind 0 casts owner to ChipRegisterConfig and drives the stages in its peqData.
                // This cast sits outside the try, so a wrong owner throws to the caller.
                ChipRegisterConfig manager = (ChipRegisterConfig) this.owner;
                boolean locked = false;
                try {
                    try {
                        // Immediate tryLock, else a wait of up to 5000 ms. A failed wait returns
                        // true.
                        if ((manager.taskLock.tryLock())
                                || (manager.taskLock.tryLock(5000L, TimeUnit.MILLISECONDS))) {
                            locked = true;
                            int raceId = ByteUtil.toUInt16(packet[5], packet[4]);
                            byte raceType = packet[1];
                            // There is no isExpectedResp check on this path: while the stage is
                            // waiting, every packet that reaches it is passed to parseResp.
                            PeqStage stage = manager.peqData.currentStage;
                            if (stage != null) {
                                if (stage.isWaitingResp) {
                                    stage.parseResp(raceId, raceType, packet);
                                    // An error stops the response timer. A retry keeps the stage
                                    // and consumes the packet. With stopWhenFail the stage is
                                    // cleared, the scheduler unlocked and onFailed told the
                                    // requestTag. Without it, the same stage goes on to the
                                    // completion check.
                                    if (manager.peqData.currentStage.isError()) {
                                        manager.stopRspTimer();
                                        if (manager.peqData.currentStage.retry()) {
                                            return true;
                                        }
                                        if (manager.stopWhenFail) {
                                            manager.logger.e("LorvevelPeqMgr",
                                                    "gMgrPeqData.mCurrentStage(" + manager.peqData.currentStage.getClass().getSimpleName() + ") isError!");
                                            manager.peqData.currentStage = null;
                                            manager.logger.d("LorvevelPeqMgr", "unlockScheduler()");
                                            manager.scheduler.unlockScheduler("LorvevelPEQ");
                                            manager.peqListener.onFailed(manager.requestTag);
                                            return true;
                                        }
                                    }
                                    // For example, with two queued stages: the first completes and
                                    // the second is polled and started; the second completes, poll
                                    // returns null, the scheduler is unlocked and onSucceeded gets
                                    // the requestTag.
                                    if (manager.peqData.currentStage.isCompleted()) {
                                        manager.stopRspTimer();
                                        manager.peqData.currentStage = (PeqStage) manager.peqData.stageQueue.poll();
                                        PeqStage nextStage = manager.peqData.currentStage;
                                        if (nextStage != null) {
                                            nextStage.start();
                                        } else {
                                            manager.logger.d("LorvevelPeqMgr", "unlockScheduler()");
                                            manager.scheduler.unlockScheduler("LorvevelPEQ");
                                            manager.peqListener.onSucceeded(manager.requestTag);
                                        }
                                    }
                                    // A stage that is neither failed nor complete still consumes
                                    // the packet, and its response timer is left running.
                                    return true;
                                } else {
                                    // A stage that is not waiting falls through to return false.
                                    manager.logger.d("LorvevelPeqMgr", "mIsWaitingResp == false");
                                }
                            }
                        } else {
                            return true;
                        }
                    } catch (Exception e) {
                        // Unlike the other kinds, an exception here also calls onFailed with the
                        // requestTag, so the caller learns the request failed.
                        manager.logger.e(e);
                        manager.peqListener.onFailed(manager.requestTag);
                        return true;
                    }
                } finally {
                    if (locked) {
                        manager.taskLock.unlock();
                    }
                }
                // Reached with no current stage or with a stage that is not waiting.
                return false;
            }

            case 1: {
                return handleFotaPacket(packet);
            }
            case 2: {
                return handleRace1562Packet(packet);
            }
            case 3: {
                return handleFota1568Packet(packet);
            }
            case 4: {
                return handleFotaRelayPacket(packet);
            }
            case 5: {
                return handleMmiPacket(packet);
            }
            case 6: {
                return handleAncPacket(packet);
            }
            case 7: {
                return handleDeviceSharePacket(packet);
            }
            case 8: {
                return handleMmi1568Packet(packet);
            }

            // The 158x MMI path follows the same order as the plain MMI path with a
            // BaseRequest stage. Only the manager's stopWhenFail counts, and success goes
            // through notifyRespSuccess.
            default: {
                // Here the cast is outside the try too, so a wrong owner throws. The packet is
                // logged even before the lock is taken.
                MmiManager manager = (MmiManager) this.owner;
                boolean locked = false;
                manager.logger.d("AirohaMmiMgr158x", "onHostPacketReceived");
                try {
                    try {
                        // Both attempts failing, the immediate one and the one waiting up to 5000
                        // ms, returns true without reading the packet.
                        if (!manager.taskLock.tryLock() && !manager.taskLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                            return true;
                        }
                        locked = true;
                        int raceId = ByteUtil.toUInt16(packet[5], packet[4]);
                        byte raceType = packet[1];
                        // A share-mode or app notification is consumed before the partner check,
                        // so checkPartner158x never sees these packets.
                        if (MmiManager.isDeviceShareModeNotify158x(manager, raceId, packet, raceType) || MmiManager.isAppNotify158x(manager, raceId, packet)) {
                            return true;
                        }
                        // checkPartner158x runs for every non-notification packet, whether or not
                        // a stage is current.
                        MmiManager.checkPartner158x(manager, raceId, packet, raceType);
                        BaseRequest stage = (BaseRequest) manager.currentStage;
                        if (stage == null) {
                            return false;
                        }
                        if (!stage.isWaitingResp) {
                            manager.logger.d("AirohaMmiMgr158x", "mIsWaitingResp == false");
                            return false;
                        }
                        manager.logger.d("AirohaMmiMgr158x", "packet: " + ByteUtil.bytesToHex("", packet));
                        // An unexpected packet returns false and leaves the response timer running
                        // for the stage.
                        if (!((BaseRequest) manager.currentStage).isExpectedResp(raceId, raceType, packet)) {
                            manager.logger.d("AirohaMmiMgr158x", "not the expected race ID or Type");
                            return false;
                        }
                        manager.stopRspTimer();
                        ((BaseRequest) manager.currentStage).parseResp(raceId, packet, raceType);
                        // On success, notifyRespSuccess gets the stage name before the next stage
                        // is polled.
                        if (((BaseRequest) manager.currentStage).isRespSuccess) {
                            ((ListenerManager) manager.listenerMgr).notifyRespSuccess(((BaseRequest) manager.currentStage).stageName);
                        } else {
                            if (((BaseRequest) manager.currentStage).retry()) {
                                return true;
                            }
                            // Only the manager's flag stops the queue. A failure without it
                            // advances to the next stage as if it had succeeded, with no success
                            // notice.
                            if (manager.stopWhenFail) {
                                manager.logger.d("AirohaMmiMgr158x", "stop when fail");
                                manager.rspTimeoutMs = 2000;
                                String name = ((BaseRequest) manager.currentStage).stageName;
                                synchronized (manager) {
                                    ConcurrentLinkedQueue queue = manager.stageQueue;
                                    if (queue != null) {
                                        queue.clear();
                                    }
                                }
                                ((BaseRequest) manager.currentStage).getClass();
                                manager.currentStage = null;
                                manager.transport.unlockScheduler("AirohaMMI158x");
                                manager.logger.d("AirohaMmiMgr158x", "gLorvevelMmiListenerMgr.onStopped()");
                                ((ListenerManager) manager.listenerMgr).notifyStopped(name);
                                return true;
                            }
                            ((BaseRequest) manager.currentStage).getClass();
                        }
                        // The next stage is taken from the queue head. When none remains, the
                        // scheduler is unlocked and the packet is still consumed.
                        manager.currentStage = (BaseRequest) manager.stageQueue.poll();
                        if ((BaseRequest) manager.currentStage != null) {
                            manager.logger.d("AirohaMmiMgr158x", "mCurrentStage = " + ((BaseRequest) manager.currentStage).stageName);
                            ((BaseRequest) manager.currentStage).start();
                        } else {
                            manager.logger.d("AirohaMmiMgr158x", "mCurrentStage == null");
                            manager.transport.unlockScheduler("AirohaMMI158x");
                        }
                        return true;
                    } catch (Exception e) {
                        manager.logger.e(e);
                        // Exceptions, including short packets, are logged and consumed. The
                        // finally block releases taskLock.
                        return true;
                    }
                } finally {
                    if (locked) {
                        manager.taskLock.unlock();
                    }
                }
            }
        }
    }

    /**
     * Only kinds 3 and 4 react to a schedule timeout; all others ignore it. With no current stage
     * nothing happens. The manager's retry action reports a timed-out cancel stage as a user
     * cancel and sends any other stage's unanswered commands again.
     */
    @Override
    public final void onHostScheduleTimeout(TxPacket packet) {
        // The TxPacket argument is not read. The decision rests only on kind and on whether the
        // manager has a current stage.
        switch (kind) {
            case 3: {
                FotaManager fotaManager = (FotaManager) owner;
                FotaStage2 fotaStage = fotaManager.currentStage;
                if (fotaStage == null) {
                    return;
                }
                // retryAction takes over from here and decides between reporting a cancel and
                // resending the current stage's unanswered commands.
                FotaManager.retryAction(fotaManager);
                break;
            }
            case 4: {
                RelayFotaManager relayFotaManager = (RelayFotaManager) owner;
                FotaStage2 fotaStage = relayFotaManager.currentStage;
                if (fotaStage == null) {
                    return;
                }
                // The relay manager's retryAction3 plays the same role for kind 4.
                RelayFotaManager.retryAction3(relayFotaManager);
                break;
            }
            default:
                break;
        }
    }
}
