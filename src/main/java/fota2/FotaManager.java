/*
 * Runs a firmware update over a device link for either one device or an agent and partner pair. It
 * builds a queue of stages and polls them one at a time into currentStage. Device notifications,
 * queried states and timer tasks then steer the run: the next command, a retry, a role switch, a
 * commit or a cancel. stageQueue, currentStage and the flags pollingActive, doingCommit and
 * dualActive are shared with the timer tasks and packet handlers, and separate locks guard the
 * ping, response and long-packet timers. connectDevice must run first, because every later send
 * goes through the device it stores. Results reach the FotaListener and FotaAppListener lists.
 */
package fota2;

import app.player.ProgressRange;

import lorvevel.device.control.FotaAppListener;
import lorvevel.device.control.FotaListener;

import app.a2dp.A2dpCheckTask;

import app.fota.StateTask;
import app.fota2.FotaCancelStage;
import app.fota2.FotaStage;
import app.fota2.FotaStage2;
import app.fota2.QueryStage;
import app.fota2.StageType;

import app.lorvevel.handler.FotaPacketHandler;
import app.lorvevel.handler.HostEventDispatcher;

import fota.LongPacketTimer;

import host.Transport;

import link.ConnectParams;

import logging.LogUtil;

import role.FotaRole;

import util.ByteUtil;

import model.DualAction;
import model.SingleAction;

import image.FotaImage;

import packet.CommandPacket;

import text.ErrorLogger;

import connection.ConnectionFactory;


import commit.AgentCommitStage;
import commit.CommandStage;
import commit.CommitStage;
import commit.PartnerCommitStage;

import step.ByteStep;
import step.ResetStep;
import step.TwsAgentStage;

import com.lorvevel.libcommon.CommonUtils;
import com.lorvevel.liblogger.LorvevelLogger;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class FotaManager implements FotaController {
   /**
    * Static, so every manager shares it; queryAfterConnected3 resets it to AGENT and setActiveRole
    * overwrites it.
    */
   public static FotaRole activeRole = FotaRole.AGENT;
   public static int BLOCK_SIZE = 524288;
   /**
    * Created, replaced and interrupted only by startLongPacketTimer and stopLongPacketTimer, under
    * longPacketLock.
    */
   public LongPacketTimer longPacketTimer;
   /**
    * Delay in milliseconds before actionAfterStageNotCompleted2 schedules FotaTimerTask code 2,
    * once the current stage has no commands left.
    */
   public int retryDelay;
   public int queryRetry;
   public boolean longPacketMode;
   public int firmwareVersion;
   /**
    * Set by cancelFota2 only when a dual run is active at the time of the cancel.
    */
   public boolean cancelPending;
   /**
    * Cleared by sendFotaCommand, and by notifyAgentRightChanged once the agent side flips.
    */
   public boolean dualActive;
   /**
    * True from startSingleCommit2 or startTwsCommit2 until sendFotaCommand or the end of a
    * TwsCommit clears it; while true, cancelFota2 does nothing.
    */
   public boolean doingCommit;
   public boolean stageQueued;
   public boolean waitingForStates;
   /**
    * Volatile because timer threads, the handler and packet callbacks write and read it.
    */
   public volatile boolean pollingActive;
   /**
    * Last action accepted by notifyDualAction2; handleTwsQueriedStates2 reads it to choose the
    * next action.
    */
   public DualAction actingDualAction;
   public SingleAction pendingDualAction;
   public boolean agentRight;
   /**
    * Compared with the new value in notifyAgentRightChanged to detect a flip during a dual run.
    */
   public boolean lastAgentRight;
   public String deviceInfo;
   public int commitCount;
   public int batteryThreshold;
   public ReentrantLock pingLock;
   public ReentrantLock timerLock;
   public ReentrantLock longPacketLock;
   public boolean fotaEnabled;
   public String pendingCommitId;
   public ConnectParams statusHelper;
   public int resendCount;
   public boolean notifyBusy;
   public LorvevelLogger logger;
   public Handler handler;
   public List listeners;
   public FotaPacketHandler connectionListener;
   public Context context;
   public HostEventDispatcher connectionCallback;
   public ConnectionFactory connectionFactory;
   public StageType stageType;
   public Transport device;
   public Timer pingTimer;
   public String deviceAddress;
   public FotaTimerTask pingTask;
   public int historyState;
   public PowerManager.WakeLock wakeLock;
   /**
    * 16-bit state built from bytes 0 and 1 (low byte first) of the agent's queried state; the
    * value 785 or 257 selects a branch in handleTwsQueriedStates2 and notifyDualAction2.
    */
   public int agentFotaState;
   public int partnerFotaState;
   public boolean dualMode;
   public FotaImage agentSession;
   public FotaImage partnerSession;
   /**
    * Gate in notifyDualAction2: while false, the action is recorded but no task is posted.
    */
   public boolean flashOperationAllowed;
   /**
    * Stages waiting to run; renewStageQueue2 replaces it with a fresh ConcurrentLinkedQueue before
    * each new run is queued.
    */
   public Queue stageQueue;
   public FotaStage2 currentStage;
   public InputStream agentInputStream;
   public InputStream partnerInputStream;
   public int stageCount;
   public int stageIndex;
   public int packetSize;
   public int maxCmdRetries;
   public byte txInterval;
   public LinkedList appListeners;
   public Timer retryTimer;
   public Timer respTimer;
   public Timer sendCancelTimer;
   /** Set while the earbuds swap roles (RoleSwitch); the link is then expected to drop. */
   public boolean mSwitchingRole;
   /** Held by FotaPacketHandler while it handles one of this manager's packets. */
   public ReentrantLock stateLock;
   /** Set once the run has stopped (device cancel): FotaPacketHandler then refuses every packet. */
   public boolean fotaStopped;
   /** Whether the stop of the current run was already reported (notifyStopped reports once). */
   public boolean stopNotified;
   /** The status text notifyStopped reports. */
   public String stopStatus = "Stopped";

   /**
    * Consumes the notification only when race type is 90, race id is 2304, the 16-bit module value
    * from bytes 6 and 7 is 20 and byte 8 is 0. In that case notifyCommitSuccess tells listeners
    * the roles switched and the method returns true. Any other packet, or a non-zero result,
    * returns false so other handlers can look at it.
    */
   public static boolean handleRhoDone(FotaManager manager, int raceId, byte[] packet, int raceType) {
      if (raceType == 90 && raceId == 2304) {
         short module = ByteUtil.toShort(packet[7], packet[6]);
         LorvevelLogger logger = manager.logger;
         if (module != 20) {
            logger.d("AirohaFotaMgr1568", "state = module is not 20");
            return false;
         }

         byte result = packet[8];
         // Byte 9 is only logged with the rest of the fields; it does not affect the outcome.
         CommonUtils.logByteDebug(packet[9],
                 new StringBuilder("notify = RhoDone, race_id = 0x").append(ByteUtil.shortToHex((short)raceId))
                 .append(", race_type = 0x").append(ByteUtil.byteToHex((byte)raceType)).append(", variable = result: ")
                 .append(ByteUtil.byteToHex(result)).append("; agentChannel: "), logger, "AirohaFotaMgr1568");
         if (result == 0) {
            manager.notifyCommitSuccess();
            return true;
         }
      }

      return false;
   }

   /**
    * Runs RelayCommitTask with code 25 on a new thread, so the caller is not blocked while it
    * works.
    */
   public static void startFotaThread(FotaManager manager) {
      Thread thread = new Thread(new RelayCommitTask(manager, 25));
      thread.start();
   }

   /**
    * Returns false for any packet other than race type 90 with race id 7171. For a match it logs
    * bytes 6 to 8, acknowledges with type 91, stops the running stage and clears the queue. It
    * then echoes the three bytes back with type 93 and reports an error chosen by the reason byte.
    */
   public static boolean handleDeviceCancel(FotaManager manager, int raceId, byte[] packet, int raceType) {
      if (raceType == 90 && raceId == 7171) {
         byte sender = packet[6];
         byte recipient = packet[7];
         byte reason = packet[8];
         String variable = String.format("sender:%02X; recipient:%02X; reason:%02X", sender, recipient, reason);
         String message = "notify = Device Cancel FOTA, race_id = 0x" + ByteUtil.shortToHex((short)raceId) + ", race_type = 0x" + ByteUtil.byteToHex((byte)raceType) + ", variable = " + variable;
         manager.logger.d("AirohaFotaMgr1568", message);
         manager.notifyErrorMessage(variable);
         // The one-byte acknowledgement goes out before the stage is stopped.
         CommandPacket ackPacket = new CommandPacket(new byte[]{0}, (byte)91, 7171);
         manager.device.send(ackPacket.toBytes());
         FotaStage2 currentStage = manager.currentStage;
         if (currentStage != null) {
            ((FotaStage)currentStage).stopStage();
         }

         // Cleared after the stop so no queued stage is polled once the device has cancelled.
         manager.stageQueue.clear();
         CommandPacket cancelPacket = new CommandPacket(new byte[]{sender, recipient, reason}, (byte)93, 7171);
         manager.device.send(cancelPacket.toBytes());

         // Reasons 0 to 4 each have their own error, and any other value maps to the
         // unknown-reason error; for example reason 2 reports Device_Cancelled_FOTA_TIMEOUT.
         switch(reason) {
            case 0:
               manager.notifyErrorCode(FotaError.DEVICE_CANCELLED);
               break;
            case 1:
               manager.notifyErrorCode(FotaError.Device_Cancelled_FOTA_FAIL);
               break;
            case 2:
               manager.notifyErrorCode(FotaError.Device_Cancelled_FOTA_TIMEOUT);
               break;
            case 3:
               manager.notifyErrorCode(FotaError.Device_Cancelled_PartnerLoss);
               break;
            case 4:
               manager.notifyErrorCode(FotaError.Device_Cancelled_FOTA_NOT_ALLOWED);
               break;
            default:
               manager.notifyErrorCode(FotaError.FotaCanceled_ByDevice_UnKnownReason);
         }

         return true;
      } else {
         return false;
      }
   }

   public static void notifyListenersCompleted(FotaManager manager, String status) {
      String message = ErrorLogger.surround("function = notifyAppListenerCompleted(", status, ")");
      manager.logger.d("AirohaFotaMgr1568", message);
      for (FotaAppListener listener : (LinkedList<FotaAppListener>) manager.appListeners) {
      }
   }

   /**
    * Picks the next step after a response while the current stage is still running; currentStage
    * must be non-null. With no commands left it schedules a retry check on a fresh retryTimer. In
    * long-packet mode the next command goes out only once no responses are outstanding. Otherwise
    * the next command goes out only when raceType equals the stage's expectedRaceType, and other
    * race types are ignored.
    */
   public static void actionAfterStageNotCompleted2(FotaManager manager, int raceType) {
      String message = ErrorLogger.surroundInt(raceType, "function = actionAfterStageNotCompleted(", ")");
      LorvevelLogger logger = manager.logger;
      logger.d("AirohaFotaMgr1568", message);
      if (((FotaStage)manager.currentStage).cmdQueue.isEmpty()) {
         logger.d("AirohaFotaMgr1568", "state = mCurrentStage isCmdQueueEmpty");
         manager.retryTimer = new Timer();
         manager.retryTimer.schedule(new FotaTimerTask(manager, 2), (long)manager.retryDelay);
      } else if (manager.longPacketMode) {
         logger.d("AirohaFotaMgr1568", "state = LongPacketMode");
         if (((FotaStage)manager.currentStage).waitingRespCount == 0) {
            // The long-packet timer is stopped before the next send; sending restarts the wait for
            // the new batch.
            manager.stopLongPacketTimer();
            logger.d("AirohaFotaMgr1568", "state = send next CommandPacket cmd");
            ((FotaStage)manager.currentStage).requestSend();
         } else {
            LogUtil.logInt(new StringBuilder("state = WaitingRespCount= "), ((FotaStage)manager.currentStage).waitingRespCount, logger, "AirohaFotaMgr1568");
         }
      } else if (raceType == ((FotaStage)manager.currentStage).expectedRaceType) {
         logger.d("AirohaFotaMgr1568", "state = send next cmd");
         ((FotaStage)manager.currentStage).requestSend();
      }

   }

   /**
    * Does nothing when the link is down or no stage is running. A FotaCancelStage ends as a user
    * cancel, and a stage at its retry limit ends with a cancel command sent with reason 2. Any
    * other stage frees the scheduler and has its commands queued again by prePoolCmds. Exceptions
    * from these steps are logged, not thrown.
    */
   public static void retryAction(FotaManager manager) {
      manager.logger.d("AirohaFotaMgr1568", "function = retryAction()");
      if (!manager.device.isConnected()) {
         manager.logger.d("AirohaFotaMgr1568", "state = device is disconnected");
         return;
      }

      FotaStage2 currentStage = manager.currentStage;
      if (currentStage == null) {
         manager.logger.d("AirohaFotaMgr1568", "state = mCurrentStage is null");
         return;
      }

      try {
         if (currentStage instanceof FotaCancelStage) {
            manager.notifyErrorMessage("FOTA Cancelled by User");
            manager.notifyErrorCode(FotaError.USER_CANCELED);
            manager.device.unlockScheduler("LorvevelFOTA");
            manager.pollingActive = false;
         } else if (((FotaStage)currentStage).isRetryUpToLimit()) {
            manager.notifyErrorMessage(manager.currentStage.getClass().getSimpleName().concat(" retry failed"));
            manager.notifyErrorCode(FotaError.CMD_RETRY_FAIL);
            // sendFotaCommand also clears dualActive and doingCommit before sending.
            manager.sendFotaCommand((byte)2);
            manager.device.unlockScheduler("LorvevelFOTA");
            manager.pollingActive = false;
         } else {
            // The scheduler is unlocked before prePoolCmds so the re-queued commands can be sent.
            manager.device.unlockScheduler("LorvevelFOTA");
            ((FotaStage)manager.currentStage).prePoolCmds();
         }
      } catch (Exception e) {
         manager.logger.e(e);
      }

   }

   @Override
   public final Transport getDevice() {
      return this.device;
   }

   @Override
   public final int getStageCount() {
      return this.stageCount;
   }

   @Override
   public final int getMaxCmdRetries() {
      return this.maxCmdRetries;
   }

   @Override
   public final void setLongPacketMode(boolean longPacketMode) {
      this.longPacketMode = longPacketMode;
   }

   @Override
   public final InputStream getPartnerInputStream() {
      return this.partnerInputStream;
   }

   @Override
   public final int getFirmwareVersion() {
      return this.firmwareVersion;
   }

   @Override
   public final void setMaxCmdRetries(int maxCmdRetries) {
      this.maxCmdRetries = maxCmdRetries;
   }

   @Override
   public void handleTwsQueriedStates2(byte[] agentState, byte[] partnerState) {
      String agentStateText = ByteUtil.joinHex("", agentState);
      CommonUtils.logConcatenated(this.logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: ", agentStateText, "AirohaFotaMgr1568");
      this.notifyPeerStateQueried(FotaRole.AGENT.getId(), agentStateText, ByteUtil.toInt(agentState[1], agentState[0]));
      String partnerStateText = ByteUtil.joinHex("", partnerState);
      CommonUtils.logConcatenated(this.logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: ", partnerStateText, "AirohaFotaMgr1568");
      this.notifyPeerStateQueried(FotaRole.PARTNER.getId(), partnerStateText, ByteUtil.toInt(partnerState[1], partnerState[0]));
      this.agentFotaState = (agentState[1] & 255) << 8 | agentState[0] & 255;
      this.partnerFotaState = partnerState[0] & 255 | (partnerState[1] & 255) << 8;
      this.logger.d("AirohaFotaMgr1568", "function = handleTwsQueriedStates()");
      LogUtil.logInt(new StringBuilder("state = mAgentFotaState: "), this.agentFotaState, this.logger, "AirohaFotaMgr1568");
      LogUtil.logInt(new StringBuilder("state = mPartnerFotaState: "), this.partnerFotaState, this.logger, "AirohaFotaMgr1568");
      // Cleared before the decision; the RoleSwitch branch below sets pollingActive back to true.
      this.pollingActive = false;
      this.waitingForStates = false;
      if (this.agentFotaState == 785) {
         if (this.partnerFotaState == 785) {
            if (this.actingDualAction == DualAction.StartFota) {
               this.notifyDualAction2(DualAction.TwsCommit);
            } else {
               this.notifyDualAction2(DualAction.StartFota);
            }
         } else if (this.actingDualAction == DualAction.StartFota) {
            this.pollingActive = true;
            this.notifyDualAction2(DualAction.RoleSwitch);
         } else {
            this.notifyDualAction2(DualAction.StartFota);
         }
      } else {
         this.notifyDualAction2(DualAction.StartFota);
      }

   }

   @Override
   public final ReentrantLock getPingLock() {
      return this.pingLock;
   }

   @Override
   public final void setStageIndex(int stageIndex) {
      this.stageIndex = stageIndex;
   }

   @Override
   public final void setIsFlashOperationAllowed(boolean allowed) {
      this.flashOperationAllowed = allowed;
   }

   @Override
   public final void notifyTransmitInterval2(byte interval, short delayMs) {
      String message = String.format(Locale.US, "function = notifyTransmitInterval(%02X, %d)", interval, delayMs);
      this.logger.d("AirohaFotaMgr1568", message);
      if (this.longPacketMode) {
         FotaStage.sleepDelayMs = delayMs;
      }

      for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.appListeners) {
      }
   }

   /**
    * While a commit is in progress the request is only logged. Otherwise it stops all timers and
    * the current stage and empties the queue. It then schedules FotaTimerTask code 0 after 2000
    * ms, unless the stopped stage's answer arrives first and notifyStopped sends the cancel.
    */
   public final void cancelFota2(boolean dualMode) {
      String message = "function = cancelFota(" + dualMode + ")";
      this.logger.d("AirohaFotaMgr1568", message);
      if (this.doingCommit) {
         LogUtil.logBoolean(new StringBuilder("variable = mIsDoingCommit: "), this.doingCommit, this.logger, "AirohaFotaMgr1568");
      } else {
         this.logger.d("", "fota_step = cancel FOTA");
         if (this.dualActive) {
            this.cancelPending = true;
         }

         // Long-packet, retry and response timers are stopped first, so none of them acts on the
         // stage about to be stopped.
         this.stopLongPacketTimer();
         this.stopRespTimers();
         // Under the packets' lock: the stopped stage's answer finds the timer set, cancels it and
         // sends the cancel itself (notifyStopped), once.
         this.stateLock.lock();
         // A repeated cancel replaces the earlier 2000 ms wait instead of adding a second timer.
         if (this.sendCancelTimer != null) {
            this.sendCancelTimer.cancel();
            this.sendCancelTimer = null;
            this.logger.d("AirohaFotaMgr1568", "state = cancel mTimerSendCancelCmd");
         }

         if (this.currentStage != null) {
            this.logger.d("AirohaFotaMgr1568", "state = stopping: ".concat(this.currentStage.getClass().getSimpleName()));
            ((FotaStage)this.currentStage).stopStage();
         }

         if (this.stageQueue != null) {
            this.stageQueue.clear();
         }

         // startSendCancelCmd2 builds its FotaCancelStage from this value, and sendFotaCommand
         // picks its mode byte from it.
         this.dualMode = dualMode;
         // A stopped update's path is gone: the states of a query still out start no transfer.
         this.pendingCommitId = null;
         this.logger.d("AirohaFotaMgr1568", "state = mTimerSendCancelCmd delay 2000ms");
         this.sendCancelTimer = new Timer();
         this.sendCancelTimer.schedule(new FotaTimerTask(this, 0), 2000L);
         this.stateLock.unlock();
      }
   }

   /**
    * Reports INTERRUPTED to every non-null FotaListener; null entries in the list are skipped.
    */
   public final void notifyAppListenerInterrupted() {
      this.logger.d("AirohaFotaMgr1568", "function = notifyAppListenerInterrupted, variable = Interrupted: all partitions are the same, skip the other stages.");
      for (FotaListener listener : (List<FotaListener>) this.listeners) {
         if (listener != null) {
            listener.onFailed(FotaError.INTERRUPTED);
         }
      }

   }

   /**
    * Maps a stage's byte count onto one 0–100 scale. split is recvTotal's share of recvTotal plus
    * sentTotal; for example recvTotal 300 and sentTotal 700 give split 30. Agent commit and TWS
    * agent stages then fill 0–30, while partner commit and reset stages fill 30–99 (offset 30,
    * span 69). ByteStep fills 99–100, and any other stage reports nothing. When recvTotal is 20 or
    * less, split is 0 and agent-side stages report nothing.
    */
   public final void notifyProgress(FotaRole role, FotaStage2 stage, int current, int total) {
      int recvTotal = FotaStage.recvTotal;
      int split;
      if (recvTotal > 20) {
         float recv = (float)recvTotal;
         split = (int)(recv / ((float)FotaStage.sentTotal + recv) * 100.0F);
      } else {
         split = 0;
      }

      boolean isAgentCommit = stage instanceof AgentCommitStage;
      ProgressRange range;
      if (isAgentCommit && FotaStage.recvTotal > 20) {
         range = new ProgressRange(0, split);
      } else if (stage instanceof PartnerCommitStage) {
         // Starts where the agent share ends and spans the rest up to 99, so the two shares never
         // overlap.
         range = new ProgressRange(split, 99 - split);
      } else if (stage instanceof ByteStep) {
         range = new ProgressRange(99, 1);
      } else if (stage instanceof TwsAgentStage && FotaStage.recvTotal > 20) {
         range = new ProgressRange(0, split);
      } else if (stage instanceof ResetStep) {
         range = new ProgressRange(split, 99 - split);
      } else {
         // A negative start is the marker that skips the report below.
         range = new ProgressRange(-1, 0);
      }

      int start = range.first;
      if (start >= 0) {
         int span = range.second;
         int stageTotal;
         float offset;
         float done;
         float all;
         // Stages that share a transfer are weighted by their share of the combined byte total.
         if (isAgentCommit) {
            stageTotal = FotaStage.recvTotal;
            offset = (float)start;
            // The stage's remaining total is counted back from the overall byte count; with
            // recvTotal 300, total 100 and current 50, done is 250 and progress is 250 / 300 × 30
            // + 0 = 25.
            done = (float)(current + (stageTotal - total));
            all = (float)stageTotal;
         } else if (stage instanceof PartnerCommitStage) {
            stageTotal = FotaStage.sentTotal;
            offset = (float)start;
            done = (float)(current + (stageTotal - total));
            all = (float)stageTotal;
         } else if (stage instanceof TwsAgentStage) {
            stageTotal = FotaStage.recvTotal;
            offset = (float)start;
            done = (float)(current + (stageTotal - total));
            all = (float)stageTotal;
         } else if (!(stage instanceof ResetStep)) {
            offset = (float)start;
            // Plain stages such as ByteStep use their own counts; current 1 of total 1 with offset
            // 99 and span 1 gives 100.
            done = (float)current;
            all = (float)total;
         } else {
            stageTotal = FotaStage.sentTotal;
            offset = (float)start;
            done = (float)(current + (stageTotal - total));
            all = (float)stageTotal;
         }

         // For a partner commit with sentTotal 700, total 700 and current 350, this is 350 / 700 ×
         // 69 + 30 = 64.5, truncated to 64.
         int progress = (int)(done / all * (float)span + offset);
         String message = ErrorLogger.builderWithInt(progress, "state = over-all progress: ", "; ").append(stage.getClass().getSimpleName()).toString();
         this.logger.d("AirohaFotaMgr1568", message);
         DualAction acting = this.actingDualAction;
         // Progress reaches listeners only during StartFota or TwsCommit, or when a single-device
         // StartFota is pending; it is always logged.
         if (acting == DualAction.StartFota || acting == DualAction.TwsCommit || this.pendingDualAction == SingleAction.StartFota) {
            for (FotaListener listener : (List<FotaListener>) this.listeners) {
               if (listener != null) {
                  listener.onProgressChanged(progress, role);
               }
            }
         }
      }

   }

   /**
    * Logs the status; notifyStopped calls it when a stopped run is reported.
    */
   public final void notifyListenersStatus(String status) {
      String message = ErrorLogger.surround("function = notifyAppListnerStatus(", status, ")");
      this.logger.d("AirohaFotaMgr1568", message);
      for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.appListeners) {
      }
   }

   /**
    * Does nothing when StartFota is asked for while StartFota is already acting. While a commit
    * runs and TwsCommit is acting, any action ends the commit. Otherwise the action is recorded
    * and, if flash operations are allowed, A2dpCheckTask code 6 is posted with it after 1000 ms.
    */
   public final void notifyDualAction2(DualAction action) {
      this.logger.d("AirohaFotaMgr1568", "function = notifyDualAction()");
      this.logger.d("AirohaFotaMgr1568", "state = actionEnum: " + action);
      this.logger.d("AirohaFotaMgr1568", "state = mActingDualAction: " + this.actingDualAction);
      LogUtil.logBoolean(new StringBuilder("state = mIsDoingCommit: "), this.doingCommit, this.logger, "AirohaFotaMgr1568");
      DualAction acting = this.actingDualAction;
      if (DualAction.StartFota != acting || DualAction.StartFota != action) {
         if (!this.doingCommit || DualAction.TwsCommit != acting) {
            this.actingDualAction = action;
            if (!this.flashOperationAllowed) {
               LogUtil.logBoolean(new StringBuilder("error = mIsFlashOperationAllowed: "), this.flashOperationAllowed, this.logger, "AirohaFotaMgr1568");
               return;
            }

            this.handler.postDelayed(new A2dpCheckTask(this, 6, action), 1000L);
         } else {
            // Ending a commit resets the run: polling and commit flags go off, the pending commit
            // id is dropped and no action is acting.
            this.pollingActive = false;
            this.doingCommit = false;
            this.pendingCommitId = null;
            this.actingDualAction = DualAction.UNKNOWN;
            this.logger.d("AirohaFotaMgr1568", "state = mActingDualAction: " + this.actingDualAction);
            this.notifyBusy = false;
            // Completion needs both states to equal 257; either one differing reports COMMIT_FAIL
            // instead of onCompleted.
            if (this.agentFotaState != 257 || this.partnerFotaState != 257) {
               this.notifyError(FotaError.COMMIT_FAIL);
               return;
            }

            for (FotaListener listener : (List<FotaListener>) this.listeners) {
               if (listener != null) {
                  listener.onCompleted();
               }
            }
         }
      }

   }

   /**
    * Clears notifyBusy before reporting, so a failure always ends the busy state; null listeners
    * are skipped.
    */
   public final void notifyError(FotaError error) {
      String message = "function = notifyError: error: " + error.toString();
      this.logger.d("AirohaFotaMgr1568", message);
      this.notifyBusy = false;
      for (FotaListener listener : (List<FotaListener>) this.listeners) {
         if (listener != null) {
            listener.onFailed(error);
         }
      }

   }

   /**
    * Called when handleRhoDone sees a zero result and when the agent side flips during a dual run.
    */
   public final void notifyCommitSuccess() {
      for (FotaListener listener : (List<FotaListener>) this.listeners) {
         if (listener != null) {
            listener.onRoleSwitched();
         }
      }

   }

   public final void notifyPeerStateQueried(byte role, String state, int stateValue) {
      for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.appListeners) {
      }
   }

   @Override
   public final StageType getStageType() {
      return this.stageType;
   }

   /**
    * Returns at once if stages are still queued, so a running sequence is never overwritten. It
    * resets activeRole, then queues query and command stages for one device or for the pair and
    * starts polling. Stages whose second argument is 1 are added only when batteryThreshold is 0
    * or more.
    */
   public final void queryAfterConnected3() {
      this.logger.d("AirohaFotaMgr1568", "function = queryAfterConnected()");
      if (this.stageQueue != null && !this.stageQueue.isEmpty()) {
         this.logger.d("AirohaFotaMgr1568", "state = mStagesQueue is not empty");
         return;
      }

      activeRole = FotaRole.AGENT;
      if (this.dualMode) {
         this.stageQueued = false;
         this.logger.d("AirohaFotaMgr1568", "function = queryDualFotaInfo");
         this.renewStageQueue2();
         // The static flag is cleared for every CommandPacket before the query stages are queued.
         CommandPacket.fotaActive = false;
         // For the pair the run opens with QueryStage 8 and ends with QueryStage 9; one device
         // ends with QueryStage 2.
         this.stageQueue.offer(new QueryStage(this, 8));
         if (this.batteryThreshold >= 0) {
            this.stageQueue.offer(new CommandStage(this, (byte)0, 1));
            this.stageQueue.offer(new CommandStage(this, (byte)1, 1));
         }

         this.stageQueue.offer(new CommandStage(this, (byte)0, 0));
         this.stageQueue.offer(new CommandStage(this, (byte)1, 0));
         this.stageQueue.offer(new QueryStage(this, 9));
         this.startPollStageQueue();
      } else {
         this.stageQueued = false;
         this.logger.d("AirohaFotaMgr1568", "function = querySingleFotaInfo");
         this.renewStageQueue2();
         CommandPacket.fotaActive = false;
         if (this.batteryThreshold >= 0) {
            this.stageQueue.offer(new CommandStage(this, (byte)0, 1));
         }

         this.stageQueue.offer(new CommandStage(this, (byte)0, 0));
         this.stageQueue.offer(new QueryStage(this, 2));
         this.startPollStageQueue();
      }

      if (!this.dualActive) {
         for (FotaListener listener : (List<FotaListener>) this.listeners) {
         }
      }
   }

   @Override
   public final void notifyAgentRightChanged(boolean agentRight) {
      this.agentRight = agentRight;
      if (this.dualActive && this.lastAgentRight != agentRight) {
         this.dualActive = false;
         this.notifyCommitSuccess();
      }

      String message = "function = notifyAgentIsRight(" + agentRight + ")";
      this.logger.d("AirohaFotaMgr1568", message);
      for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.appListeners) {
         if (listener != null) {
            listener.onAgentIsRightChanged(agentRight);
         }
      }
   }

   /**
    * Drains stageQueue into a new queue, keeping order and dropping every stage found in the
    * current stage's command list for the type. The field's own queue is left empty, so the caller
    * must store the result. If that list is null, the existing queue is returned untouched;
    * currentStage must be non-null.
    */
   public final Queue reGenStageQueue2(StageType type) {
      String message = "function = reGenStageQueue(" + type + ")";
      this.logger.d("AirohaFotaMgr1568", message);
      ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
      LinkedList stageCmds = ((FotaStage)this.currentStage).getStageCmds(type);
      if (stageCmds == null) {
         return this.stageQueue;
      } else {
         while(this.stageQueue.size() > 0) {
            FotaStage2 stage = (FotaStage2)this.stageQueue.poll();
            if (!stageCmds.contains(stage)) {
               queue.add(stage);
            }
         }

         return queue;
      }
   }

   @Override
   public final boolean isLongPacketMode() {
      return this.longPacketMode;
   }

   /**
    * The old queue is emptied before it is replaced, so any code still holding it sees no stages.
    */
   public final void renewStageQueue2() {
      this.logger.d("AirohaFotaMgr1568", "function = renewStageQueue()");
      if (this.stageQueue != null) {
         this.stageQueue.clear();
      }

      this.stageQueue = new ConcurrentLinkedQueue();
   }

   @Override
   public final int getStageIndex() {
      return this.stageIndex;
   }

   /**
    * Mode byte 3 for a pair and 1 for one device; reason 2 is what retryAction sends. The packet
    * uses race id 7171 with type 90, the same pair handleDeviceCancel matches. dualActive and
    * doingCommit are cleared first, so a commit never outlives this command.
    */
   public final void sendFotaCommand(byte reason) {
      int mode = this.dualMode ? 3 : 1;
      this.dualActive = false;
      this.doingCommit = false;
      CommandPacket packet = new CommandPacket(new byte[]{7, (byte)mode, reason}, (byte)90, 7171);
      this.device.send(packet.toBytes());
   }

   @Override
   public final int getPacketSize() {
      return this.packetSize;
   }

   /**
    * If the factory has no transport for the address, device becomes null and no listener is
    * registered, so later sends cannot work.
    */
   public final void connectDevice(String address) {
      this.deviceAddress = address;
      Transport transport = this.connectionFactory.getTransport(address);
      this.device = transport;
      if (transport != null) {
         transport.addStateListener("AirohaFotaMgr1568", this.connectionCallback);
         this.device.addPacketListener("AirohaFotaMgr1568", this.connectionListener);
      }
   }

   @Override
   public final boolean isFotaEnabled() {
      return this.fotaEnabled;
   }

   /**
    * Tries the ping lock at once, then waits up to 5 s; if it still fails, nothing is started. Any
    * earlier ping timer, wake lock and the current stage are stopped first. Then FotaTimerTask
    * code 1 runs every 9000 ms, starting 9000 ms from now, under a partial wake lock held at most
    * 600000 ms (10 minutes).
    */
   public final void startPingTimerTask2() {
      this.logger.d("AirohaFotaMgr1568", "function = startPingTimerTask()");

      try {
         if (this.pingLock.tryLock() || this.pingLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
            // The lock is reentrant, so the stop call can take it again from this thread.
            this.stopPingTimerTask2();
            this.pollingActive = true;
            CommitStage.pingCount.set(0);
            this.pingTimer = new Timer();
            this.pingTask = new FotaTimerTask(this, 1);
            this.wakeLock = ((PowerManager)this.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyApp::MyWakelockTag");
            this.wakeLock.acquire(600000L);
            this.logger.d("AirohaFotaMgr1568", "acquire WakeLock");
            this.pingTimer.scheduleAtFixedRate(this.pingTask, 9000L, 9000L);
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         // Unlocks only if this thread holds it, which also covers the case where both tryLock
         // calls failed.
         if (this.pingLock.isHeldByCurrentThread()) {
            this.pingLock.unlock();
         }
      }

   }

   @Override
   public final void notifyErrorMessage(String error) {
      String message = ErrorLogger.concat("fota_step = Error, error = ", error);
      this.logger.d("", message);
      for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.appListeners) {
      }
   }

   /**
    * The stopped stage's answers are in (the handler has dropped the delayed cancel timer): the
    * stop is reported and the cancel command is sent now, once per run.
    */
   public final void notifyStopped(String status) {
      this.stopNotified = true;
      this.logger.d("AirohaFotaMgr1568", "function = notifyStopped(" + status + ")");
      this.notifyListenersStatus(status);
      // The queue is replaced by a single FotaCancelStage and polling restarts right away.
      this.startSendCancelCmd2();
   }

   /**
    * Resets the stop flags for the new run, takes the head of stageQueue as currentStage and
    * starts it. The queue must be non-null and non-empty: poll returns null on an empty queue, and
    * startStage then throws NullPointerException.
    */
   public final void startPollStageQueue() {
      this.logger.d("AirohaFotaMgr1568", "function = startPollStagetQueue()");
      // A new run: packets are taken again and its stop is reported again.
      this.fotaStopped = false;
      this.stopNotified = false;
      this.pollingActive = true;
      this.stageQueue.size();
      ((FotaStage)(this.currentStage = (FotaStage2)this.stageQueue.poll())).startStage();
   }

   @Override
   public void handleQueriedStates2(byte[] state) {
      String stateText = ByteUtil.toHexString(state);
      CommonUtils.logConcatenated(this.logger, "fota_step = agent state: ", stateText, "");
      this.notifyPeerStateQueried(FotaRole.AGENT.getId(), stateText, ByteUtil.toInt(state[1], state[0]));
      this.historyState = (state[1] & 255) << 8 | state[0] & 255;
      this.logger.d("AirohaFotaMgr1568", "function = handleQueriedStates()");
      LogUtil.logInt(new StringBuilder("state = historyState: "), this.historyState, this.logger, "AirohaFotaMgr1568");
      this.pollingActive = false;
      this.waitingForStates = false;
      int history = this.historyState;
      this.handler.postDelayed(new StateTask(history, 1, this), 1000L);
   }

   /**
    * The cancel stage takes its dual flag from the dualMode stored by cancelFota2.
    */
   public final void startSendCancelCmd2() {
      this.logger.d("AirohaFotaMgr1568", "function = startSendCancelCmd()");
      this.stageQueued = false;
      this.renewStageQueue2();
      this.stageQueue.offer(new FotaCancelStage(this, this.dualMode));
      // The stage stopped before (or still running) may hold the link's in-flight slot with no
      // answer to come: the slot is freed, or the cancel waits for the link's response timeout.
      this.device.unlockScheduler("LorvevelFOTA");
      this.startPollStageQueue();
   }

   @Override
   public final void setStageCount(int stageCount) {
      this.stageCount = stageCount;
   }

   /**
    * Queues an optional CommandStage (second argument 1, only when the threshold is 0 or more) and
    * QueryStage 4, then starts the head directly. Unlike startPollStageQueue, it leaves
    * fotaStopped, stopNotified and pollingActive unchanged. commitCount rises only after the first
    * stage has started.
    */
   public final void startSingleCommit2(int batteryThreshold) {
      String message = "function = startSingleCommit(" + batteryThreshold + ")";
      this.logger.d("AirohaFotaMgr1568", message);
      this.stageQueued = false;
      this.doingCommit = true;
      this.batteryThreshold = batteryThreshold;
      this.renewStageQueue2();
      if (this.batteryThreshold >= 0) {
         this.stageQueue.offer(new CommandStage(this, (byte)0, 1));
      }

      this.stageQueue.offer(new QueryStage(this, 4));
      this.stageQueue.size();
      ((FotaStage)(this.currentStage = (FotaStage2)this.stageQueue.poll())).startStage();
      ++this.commitCount;
   }

   @Override
   public final int getBatteryThreshold() {
      LorvevelLogger logger = this.logger;
      LogUtil.logInt(LogUtil.logAndBuild(logger, "AirohaFotaMgr1568", "function = getBatteryThrd()", "variable = mBatteryThrd: "), this.batteryThreshold, logger,
              "AirohaFotaMgr1568");
      return this.batteryThreshold;
   }

   /**
    * Same as startSingleCommit2 for the pair: both CommandStages for bytes 0 and 1, then
    * QueryStage 6.
    */
   public final void startTwsCommit2(int batteryThreshold) {
      String message = "function = startTwsCommit(" + batteryThreshold + ")";
      this.logger.d("AirohaFotaMgr1568", message);
      this.stageQueued = false;
      this.doingCommit = true;
      this.batteryThreshold = batteryThreshold;
      this.renewStageQueue2();
      if (this.batteryThreshold >= 0) {
         this.stageQueue.offer(new CommandStage(this, (byte)0, 1));
         this.stageQueue.offer(new CommandStage(this, (byte)1, 1));
      }

      this.stageQueue.offer(new QueryStage(this, 6));
      this.stageQueue.size();
      ((FotaStage)(this.currentStage = (FotaStage2)this.stageQueue.poll())).startStage();
      ++this.commitCount;
   }

   @Override
   public final boolean isAgentRight() {
      return this.agentRight;
   }

   /**
    * Also stops the current stage, so calling it ends whatever stage is running. The scheduler is
    * unlocked only when a ping timer existed. If the lock is not obtained within 5 s, nothing is
    * stopped.
    */
   public final void stopPingTimerTask2() {
      ReentrantLock lock = this.pingLock;
      this.logger.d("AirohaFotaMgr1568", "function = stopPingTimerTask()");

      try {
         if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
            if (this.currentStage != null) {
               ((FotaStage)this.currentStage).stopStage();
            }

            if (this.pingTimer != null) {
               this.pingTimer.cancel();
               this.pingTimer = null;
               // Frees the link scheduler a cancelled ping may have left locked.
               this.device.unlockScheduler("LorvevelFOTA");
            }

            if (this.pingTask != null) {
               this.pingTask.cancel();
               this.pingTask = null;
            }

            if (this.wakeLock != null) {
               this.logger.d("AirohaFotaMgr1568", "release WakeLock");
               this.wakeLock.release();
               this.wakeLock = null;
            }
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) {
            lock.unlock();
         }
      }

   }

   @Override
   public final void setTxInterval(byte txInterval) {
      this.txInterval = txInterval;
   }

   /**
    * Cancels and clears both the retry and the response timer under timerLock; if the lock is not
    * obtained within 3 s, neither is cancelled.
    */
   public final void stopRespTimers() {
      ReentrantLock lock = this.timerLock;
      try {
         if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            if (this.retryTimer != null) {
               this.retryTimer.cancel();
               this.retryTimer = null;
               this.logger.d("AirohaFotaMgr1568", "timer = cancel mTimerForRetryTask");
            }

            if (this.respTimer != null) {
               this.respTimer.cancel();
               this.respTimer = null;
               this.logger.d("AirohaFotaMgr1568", "timer = cancel mTimerForRspTimeout");
            }
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) {
            lock.unlock();
         }
      }

   }

   @Override
   public final InputStream getAgentInputStream() {
      return this.agentInputStream;
   }

   @Override
   public final void setStageType(StageType stageType) {
      this.stageType = stageType;
   }

   @Override
   public final byte getTxInterval() {
      return this.txInterval;
   }

   @Override
   public final boolean startRespTimer2() {
      if (this.currentStage == null) {
         return false;
      } else {
         int timeoutMs = ((FotaStage)this.currentStage).timeoutMs;
         ReentrantLock lock = this.timerLock;

         try {
            if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
               // The reentrant timerLock lets stopRespTimers take it again here; the retry timer
               // is cancelled along with the old response timer.
               this.stopRespTimers();
               this.logger.d("AirohaFotaMgr1568", "timer = startRespTimer(" + timeoutMs + ")");
               this.respTimer = new Timer();
               this.respTimer.schedule(new FotaTimerTask(this, 2), (long)timeoutMs);
            }
         } catch (Exception e) {
            this.logger.e(e);
         } finally {
            if (lock.isHeldByCurrentThread()) {
               lock.unlock();
            }
         }

         return true;
      }
   }

   @Override
   public final void notifyPartnerInfo(byte[] info) {
      String partnerInfo = ByteUtil.decodeString(info);
      for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.appListeners) {
         if (listener != null) {
            listener.onDeviceInfoReceived(FotaRole.PARTNER.getId(), partnerInfo);
         }
      }

   }

   @Override
   public final void startLongPacketTimer() {
      ReentrantLock lock = this.longPacketLock;
      try {
         if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
            this.stopLongPacketTimer();
            // LongPacketTimer is a thread (start, isAlive, interrupt), not a java.util.Timer.
            this.longPacketTimer = new LongPacketTimer(this, 1);
            this.longPacketTimer.start();
            this.logger.d("AirohaFotaMgr1568", "timer = new LongPacketTimer start()");
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) {
            lock.unlock();
         }
      }

   }

   @Override
   public final void notifyErrorCode(FotaError error) {
      this.logger.d("AirohaFotaMgr1568", "function = notifyErrorCode");
      this.notifyError(error);
   }

   @Override
   public final void notifyAgentInfo(byte[] info) {
      this.deviceInfo = ByteUtil.decodeString(info);
      for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.appListeners) {
         if (listener != null) {
            listener.onDeviceInfoReceived(FotaRole.AGENT.getId(), this.deviceInfo);
         }
      }

   }

   @Override
   public final FotaImage getAgentSession() {
      return this.agentSession;
   }

   @Override
   public final void stopLongPacketTimer() {
      ReentrantLock lock = this.longPacketLock;
      try {
         if (lock.tryLock() || lock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
            if (this.longPacketTimer != null && this.longPacketTimer.isAlive()) {
               this.longPacketTimer.interrupt();
               this.longPacketTimer = null;
               this.logger.d("AirohaFotaMgr1568", "mTimerForLongPacket = null");
            }
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) {
            lock.unlock();
         }
      }

   }

   @Override
   public final void notifyBatteryStatus2(byte status, int level) {
      String message = "function = notifyBatteryStatus(" + ByteUtil.byteToHex(status) + "; " + level + ")";
      this.logger.d("AirohaFotaMgr1568", message);
      for (FotaAppListener listener : (LinkedList<FotaAppListener>) this.appListeners) {
      }
   }

   @Override
   public final void setPacketSize(int packetSize) {
      this.packetSize = packetSize;
   }

   @Override
   public final FotaImage getPartnerSession() {
      return this.partnerSession;
   }

   @Override
   public final void setActiveRole(FotaRole role) {
      activeRole = role;
   }

   @Override
   public final FotaStage2 getCurrentStage() {
      return this.currentStage;
   }
}
