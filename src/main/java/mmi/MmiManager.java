/*
 * Queues request stages for a connected device over a Transport, runs them one at a time, and
 * decodes the device's notification packets for registered listeners. The constructor's mode
 * chooses the listener manager class, the log tag and the transport registration key. Most public
 * methods build a stage, set its race id, race type and payload fields, offer it to stageQueue and
 * call pollStageQueue, which starts the queue head only while currentStage is null. The static
 * methods each test one packet shape and return true when they handled it, so a caller can try
 * them in turn. startRspTimer and stopRspTimer manage a per-request timeout under timerLock, and
 * destroy unregisters from the transport and clears the listeners.
 */
package mmi;

import android.os.Handler;

import app.lorvevel.mmi.MmiListener;

import mmi.AncStatusListener;

import util.ByteUtil;

import callback.AncCallbacks;

import com.lorvevel.liblogger.LorvevelLogger;

import lorvevel.device.control.DeviceControlImpl;

import flow.FlowEventListener;

import app.lorvevel.handler.FotaPacketHandler;
import app.lorvevel.handler.HostEventDispatcher;
import app.lorvevel.handler.ListenerManager;
import app.lorvevel.handler.ResponseTimeoutTask;

import host.Stage;
import host.Transport;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import fota.ListenerMgr;

import logging.LogUtil;

import app.packet.Header;

import app.renmezo.command.AutoPowerOffRequest;
import app.renmezo.command.BaseRequest;
import app.renmezo.command.BooleanRequest;
import app.renmezo.command.ModeRequest;
import app.renmezo.command.QueryStage;
import app.renmezo.command.ShareModeRequest;
import app.renmezo.command.ToggleRequest;

import retry.FotaRetryTask;

import role.FotaRole;

import stage.ByteStage;
import stage.CustomCommandStage;
import stage.DeviceNameRelayStage;
import stage.DeviceNameStage;
import stage.FeatureStage;
import stage.KeyMapStage;
import stage.MmiStage;
import stage.MmiStageFindMe;
import stage.MmiStageWriteNv;
import stage.PowerStage;
import stage.RoleStage;
import stage.SimpleStage;
import stage.SpecialParamStage;
import stage.ThreeByteStage;

import stage158x.KeyMapStage158x;
import stage158x.ReloadNvStage158x;
import stage158x.RoleStage158x;

import text.ErrorLogger;

/**
 * Stages, the packet handler and the event dispatcher are all built with a reference to this
 * instance, and every field is public so those objects can read and change the queue, timer and
 * partner state.
 */
public final class MmiManager implements AncCallbacks {
   public LorvevelLogger logger;
   public Transport transport;
   public Handler handler;
   /**
    * Holds a ListenerManager in modes 1 and 2 and a ListenerMgr in any other mode, so it is typed
    * Object; every reader casts it without checking, and a call meant for another mode throws
    * ClassCastException.
    */
   public Object listenerMgr;
   /**
    * Partner entry taken from the last raceId 3328 packet seen by a checkPartner method, or null
    * when that packet had no entry whose first byte is 5; checkPartner compares the old and new
    * value to report changes.
    */
   public Header partner;
   /**
    * Delay in milliseconds before the response timeout task runs; each constructor branch sets
    * 2000 and startRspTimer reads it on every start.
    */
   public int rspTimeoutMs;
   /**
    * Timer for the response timeout of the request in flight; null whenever no timeout is
    * scheduled, and replaced only while timerLock is held.
    */
   public Timer rspTimer;
   /**
    * The task scheduled on rspTimer; stopRspTimer casts it to ResponseTimeoutTask, so only that
    * class may be stored here.
    */
   public TimerTask rspTimerTask;
   /**
    * Raw queue because its elements are cast per mode in pollStageQueue: MmiStage in mode 0,
    * BaseRequest otherwise. Offer order is run order.
    */
   public ConcurrentLinkedQueue stageQueue;
   /**
    * The stage last started by pollStageQueue; while it is non-null, polling leaves every queued
    * stage waiting and only logs this stage's name.
    */
   public Stage currentStage;
   public boolean pending;
   /**
    * Serializes the check of currentStage and the start of the next stage in pollStageQueue.
    */
   public ReentrantLock taskLock;
   /**
    * Guards rspTimer and rspTimerTask. Being reentrant lets startRspTimer call stopRspTimer while
    * already holding it.
    */
   public ReentrantLock timerLock;
   /** Set by the device control once it has registered; read by the event dispatcher. */
   public boolean enabled;
   /** Whether a stage that fails after its retries stops the whole queue. */
   public boolean stopWhenFail;
   /**
    * Switches in this class group it differently: the constructor as 1, 2 and all others, while
    * pollStageQueue, stopRspTimer and destroy use 0, 1 and all others. Only 0, 1 and 2 therefore
    * get matching listener, stage and tag handling everywhere.
    */
   public final int mode;

   /**
    * Sets mode 2 and leaves all other fields at their defaults; no transport listeners are
    * registered and no queue, lock or logger is created.
    */
   public MmiManager() {
      this.mode = 2;
   }

   /**
    * Each branch sets the same queue, locks and 2000 ms timeout, then builds a packet handler, an
    * event dispatcher and a listener manager with branch-specific numbers. It registers the first
    * two with the transport under the branch's key, which destroy must reuse to unregister them.
    */
   public MmiManager(Transport transport, Handler handler, int mode) {
      this.mode = mode;
      // Mode 1 registers under "AirohaMmiMgr1568" and mode 2 under "AirohaMmiMgr158x", each with a
      // ListenerManager. Every other mode registers under "LorvevelMmiMgr" with a ListenerMgr.
      // Code that casts listenerMgr depends on this split.
      switch (mode) {
         case 1: {
            this.logger = LorvevelLogger.getInstance();
            this.stageQueue = new ConcurrentLinkedQueue<>();
            this.rspTimeoutMs = 2000;
            this.pending = false;
            this.taskLock = new ReentrantLock();
            this.timerLock = new ReentrantLock();
            // The handler and dispatcher receive this manager, so incoming packets and state
            // changes are routed back into it.
            FotaPacketHandler packetHandler = new FotaPacketHandler(this, 8);
            HostEventDispatcher eventDispatcher = new HostEventDispatcher(this, 9);
            this.handler = handler;
            ListenerManager listenerManager = new ListenerManager(6);
            listenerManager.logger = LorvevelLogger.getInstance();
            // The map is set before registration below, so it already exists when the first
            // callback can arrive.
            listenerManager.listenerMap = new ConcurrentHashMap<>();
            this.listenerMgr = listenerManager;
            this.transport = transport;
            // Registration is the last step of the branch, after every field is assigned, so
            // callbacks never see a half-built manager.
            transport.addStateListener("AirohaMmiMgr1568", eventDispatcher);
            transport.addPacketListener("AirohaMmiMgr1568", packetHandler);
            return;
         }
         case 2: {
            this.logger = LorvevelLogger.getInstance();
            this.stageQueue = new ConcurrentLinkedQueue<>();
            this.rspTimeoutMs = 2000;
            this.pending = false;
            this.taskLock = new ReentrantLock();
            this.timerLock = new ReentrantLock();
            // The 158x path of the packet handler and of the event dispatcher.
            FotaPacketHandler packetHandler = new FotaPacketHandler(this, 9);
            HostEventDispatcher eventDispatcher = new HostEventDispatcher(this, 10);
            this.handler = handler;
            ListenerManager listenerManager = new ListenerManager(7);
            listenerManager.logger = LorvevelLogger.getInstance();
            listenerManager.listenerMap = new ConcurrentHashMap<>();
            this.listenerMgr = listenerManager;
            this.transport = transport;
            transport.addStateListener("AirohaMmiMgr158x", eventDispatcher);
            transport.addPacketListener("AirohaMmiMgr158x", packetHandler);
            return;
         }
         default: {
            this.logger = LorvevelLogger.getInstance();
            this.stageQueue = new ConcurrentLinkedQueue<>();
            this.rspTimeoutMs = 2000;
            this.pending = false;
            this.taskLock = new ReentrantLock();
            this.timerLock = new ReentrantLock();
            FotaPacketHandler packetHandler = new FotaPacketHandler(this, 5);
            HostEventDispatcher eventDispatcher = new HostEventDispatcher(this, 6);
            this.handler = handler;
            ListenerMgr listenerMgr = new ListenerMgr(1);
            listenerMgr.logger = LorvevelLogger.getInstance();
            listenerMgr.listeners = new ConcurrentHashMap<>();
            this.listenerMgr = listenerMgr;
            this.transport = transport;
            transport.addStateListener("LorvevelMmiMgr", eventDispatcher);
            transport.addPacketListener("LorvevelMmiMgr", packetHandler);
            return;
         }
      }
   }

   /**
    * Matches only raceType 90 with raceId 2304, at least 9 bytes and module 10, read from bytes 6
    * and 7. On a match it logs and returns true so the caller stops trying other checks. Any other
    * packet returns false untouched. Byte 8 holds the audio path value.
    */
   public static boolean isDeviceAudioPathNotify(MmiManager manager, int raceId, byte[] packet, int raceType) {
      if (raceType != 90 || raceId != 2304 || packet.length < 9 || ByteUtil.bytesToInt(packet[7], packet[6]) != 10) {
         return false;
      }
      manager.logger.d("LorvevelMmiMgr", "isDeviceAudioPathNotify");
      byte audioPath = packet[8];
      for (MmiListener listener : (Collection<MmiListener>) ((ListenerMgr) manager.listenerMgr).listeners.values()) {
      }
      return true;
   }

   /**
    * Matches raceType 90, raceId 2305, at least 9 bytes and module 12 from bytes 6 and 7, then
    * passes the state to the ListenerManager, so it is only usable in modes 1 and 2.
    */
   public static boolean isDeviceShareModeNotify1568(MmiManager manager, int raceId, byte[] packet, int raceType) {
      if (raceType != 90 || raceId != 2305 || packet.length < 9 || ByteUtil.bytesToInt(packet[7], packet[6]) != 12) {
         return false;
      }
      manager.logger.d("AirohaMmiMgr1568", "isDeviceShareModeNotify");
      // Byte 8 acts as a status and byte 9 as the state. The state is forwarded only when the
      // status is 0 and a tenth byte exists, yet the method returns true in every matching case,
      // so a nonzero status is consumed without a callback.
      if (packet[8] == 0 && packet.length >= 10) {
         byte state = packet[9];
         ((ListenerManager) manager.listenerMgr).notifyShareModeState(state);
      }
      return true;
   }

   /**
    * Same match as the 1568 variant, but it logs and delivers the state itself by calling each
    * listener directly.
    */
   public static boolean isDeviceShareModeNotify158x(MmiManager manager, int raceId, byte[] packet, int raceType) {
      if (raceType != 90 || raceId != 2305 || packet.length < 9 || ByteUtil.bytesToInt(packet[7], packet[6]) != 12) {
         return false;
      }
      manager.logger.d("AirohaMmiMgr158x", "isDeviceShareModeNotify");
      if (packet[8] == 0 && packet.length >= 10) {
         byte state = packet[9];
         ListenerManager listenerManager = (ListenerManager) manager.listenerMgr;
         String message = "notifyShareModeState: state= " + ByteUtil.byteToHex(state);
         listenerManager.logger.d("LorvevelMmiListenerMgr", message);
         // Each non-null entry of the map is cast to DeviceControlImpl, so in this mode every
         // registered listener must be that class.
         for (FlowEventListener listener : (Collection<FlowEventListener>) listenerManager.listenerMap.values()) {
            if (listener != null) {
               ((DeviceControlImpl) listener).onShareModeState(state);
            }
         }
      }
      return true;
   }

   /**
    * Recognises two status packet shapes with raceId 2305 and packet type 92 or 93 at byte 1. The
    * fixed data shape is tested first, so a packet fitting both is delivered as data and never as
    * a status value.
    */
   public static boolean isDeviceStatusNotify(MmiManager manager, int raceId, byte[] packet) {
      int length = packet.length;
      ListenerMgr listenerMgr = (ListenerMgr) manager.listenerMgr;
      LorvevelLogger logger = manager.logger;
      if (length >= 13) {
         byte type = packet[1];
         // Data shape: at least 13 bytes, bytes 6 and 7 equal to 5 and 0, byte 8 zero and byte 12
         // equal to 5.
         if ((type == 92 || type == 93) && raceId == 2305 && packet[6] == 5 && packet[7] == 0 && packet[8] == 0 && packet[12] == 5) {
            LogUtil.appendHexAndLog(packet, "",
                  LogUtil.logWithPrefix(logger, "LorvevelMmiMgr", "Get notify for status update from device.", "notify packet = "),
                  logger, "LorvevelMmiMgr");
            // Little-endian module id from bytes 6 and 7; in this branch it is always 5, since
            // byte 6 is 5 and byte 7 is 0.
            int moduleId = (packet[7] << 8) + packet[6];
            // The payload starts at byte 9; a 13-byte packet gives 4 bytes, the last of which is
            // the 5 checked above.
            byte[] payload = Arrays.copyOfRange(packet, 9, packet.length);
            for (MmiListener listener : (Collection<MmiListener>) listenerMgr.listeners.values()) {
               if (listener != null) {
                  listener.notifyUpdateDeviceData(moduleId, payload);
               }
            }
            return true;
         }
      }
      // Status shape: at least 10 bytes with byte 8 zero; byte 9 is the status code passed on with
      // the module id.
      if (packet.length >= 10) {
         byte type = packet[1];
         if ((type == 92 || type == 93) && raceId == 2305 && packet[8] == 0) {
            LogUtil.appendHexAndLog(packet, "",
                  LogUtil.logWithPrefix(logger, "LorvevelMmiMgr", "Get notify for status update from device.", "notify packet = "),
                  logger, "LorvevelMmiMgr");
            // For example bytes 6 and 7 equal to 2 and 1 give (1 << 8) + 2 = 258.
            int moduleId = (packet[7] << 8) + packet[6];
            LogUtil.appendAndLog(ErrorLogger.buildMessage(moduleId, "notifyUpdateDeviceStatus: module id = ", ", status code = ").toString(),
                  packet[9], logger, "LorvevelMmiMgr");
            listenerMgr.notifyMmiValue(moduleId, packet[9]);
            return true;
         }
      }
      return false;
   }

   /**
    * Handles two kinds of notification for mode 1: app common notifications under raceId 11394
    * with type 92, and a fixed set of raceIds with type 93 whose whole packet goes to listeners.
    * Anything else returns false.
    */
   public static boolean isAppNotify1568(MmiManager manager, int raceId, byte[] packet) {
      int length = packet.length;
      ListenerManager listenerManager = (ListenerManager) manager.listenerMgr;
      LorvevelLogger logger = manager.logger;
      if (length >= 9 && packet[1] == 92 && raceId == 11394) {
         LogUtil.appendHexAndLog(packet, "",
               LogUtil.logWithPrefix(logger, "AirohaMmiMgr1568", "Get app common notify for status update from device.",
                     "notify packet = "), logger, "AirohaMmiMgr1568");
         // Module id is little-endian from bytes 6 and 7, as in the other status parsers.
         int moduleId = (packet[7] << 8) + packet[6];
         // Module 6 carries a 16-bit value in bytes 9 and 10 instead of a status byte. A packet
         // shorter than 11 bytes is still reported as handled but notifies nothing.
         if (moduleId == 6) {
            if (packet.length >= 11) {
               // For example bytes 9 and 10 equal to 0x34 and 0x12 give 0x1234, cast to short.
               listenerManager.notifyStatusValue((short) ByteUtil.bytesToInt(packet[10], packet[9]));
            }
            return true;
         }
         // For any other module byte 8 is the status; module 3 for instance reaches listeners as
         // 203.
         logger.d("AirohaMmiMgr1568",
               ErrorLogger.buildMessage(moduleId, "notifyUpdateDeviceStatus: module id = ", ", status code = ").append(packet[8]).toString());
         // module ids are reported to listeners shifted by 200
         moduleId += 200;
         byte status = packet[8];
         for (AncStatusListener listener : (Collection<AncStatusListener>) listenerManager.listenerMap.values()) {
            if (listener != null) {
               listener.onStatusChanged(moduleId, status);
            }
         }
      } else {
         // Reached when the packet is shorter than 9 bytes, is not type 92 or has another raceId.
         // It passes only type 93 packets whose raceId is one of the six listed.
         if (packet[1] != 93 || raceId != 8704 && raceId != 8705 && raceId != 8706 && raceId != 8707 && raceId != 8713 && raceId != 8714) {
            return false;
         }
         logger.d("AirohaMmiMgr1568",
               LogUtil.logWithPrefix(logger, "AirohaMmiMgr1568", "Get app le audio notify for data update from device.",
                     "notify packet = ").append(ByteUtil.bytesToHex("", packet)).toString());
         // Bytes 5 and 4 are logged as the raceId, high byte first.
         StringBuilder builder = new StringBuilder("notifyUpdateDeviceStatus: raceId = ").append(ByteUtil.byteToHex(packet[5]));
         com.lorvevel.libcommon.CommonUtils.logByteDebug(packet[4], builder, logger, "AirohaMmiMgr1568");
         for (AncStatusListener listener : (Collection<AncStatusListener>) listenerManager.listenerMap.values()) {
            if (listener != null) {
               // Listeners get the original array, not a copy.
               listener.onDataUpdate(raceId, packet);
            }
         }
      }
      return true;
   }

   /**
    * Mode 2 counterpart of isAppNotify1568. It has no module 6 special case, so every app common
    * notification is reported as module plus 200 with byte 8 as status, and it accepts raceId 8965
    * in addition on the type 93 path.
    */
   public static boolean isAppNotify158x(MmiManager manager, int raceId, byte[] packet) {
      int length = packet.length;
      ListenerManager listenerManager = (ListenerManager) manager.listenerMgr;
      LorvevelLogger logger = manager.logger;
      if (length >= 9 && packet[1] == 92 && raceId == 11394) {
         LogUtil.appendHexAndLog(packet, "",
               LogUtil.logWithPrefix(logger, "AirohaMmiMgr158x", "Get app common notify for status update from device.",
                     "notify packet = "), logger, "AirohaMmiMgr158x");
         int moduleId = (packet[7] << 8) + packet[6];
         logger.d("AirohaMmiMgr158x",
               ErrorLogger.buildMessage(moduleId, "notifyUpdateDeviceStatus: module id = ", ", status code = ").append(packet[8]).toString());
         // module ids are reported to listeners shifted by 200
         int shiftedModuleId = moduleId + 200;
         byte status = packet[8];
         for (FlowEventListener listener : (Collection<FlowEventListener>) listenerManager.listenerMap.values()) {
            if (listener != null) {
               ((DeviceControlImpl) listener).onEventStatus(shiftedModuleId, status);
            }
         }
      } else {
         // Same test as the 1568 branch with 8965 added to the accepted raceIds.
         if (packet[1] != 93 || raceId != 8704 && raceId != 8705 && raceId != 8706 && raceId != 8707 && raceId != 8713 && raceId != 8714 && raceId != 8965) {
            return false;
         }
         logger.d("AirohaMmiMgr158x",
               LogUtil.logWithPrefix(logger, "AirohaMmiMgr158x", "Get app le audio notify for data update from device.",
                     "notify packet = ").append(ByteUtil.bytesToHex("", packet)).toString());
         StringBuilder builder = new StringBuilder("notifyUpdateDeviceStatus: raceId = ").append(ByteUtil.byteToHex(packet[5]));
         com.lorvevel.libcommon.CommonUtils.logByteDebug(packet[4], builder, logger, "AirohaMmiMgr158x");
         for (FlowEventListener listener : (Collection<FlowEventListener>) listenerManager.listenerMap.values()) {
            if (listener != null) {
               ((DeviceControlImpl) listener).onDataUpdate(raceId, packet);
            }
         }
      }
      return true;
   }

   /**
    * For raceType 91 or 93 with raceId 3328, reads the entry list and stores the partner entry in
    * manager.partner. Unlike checkPartner it sends no listener callbacks.
    */
   public static void checkPartner1568(MmiManager manager, int raceId, byte[] packet, int raceType) {
      if (raceType != 91 && raceType != 93 || raceId != 3328) {
         return;
      }
      ArrayList list = new ArrayList<>();
      // Entries are byte pairs from index 6. A 10-byte packet gives pairs at 6 and 8; an 11-byte
      // packet gives the same two, because index 10 fails index < length - 1 and the odd trailing
      // byte is dropped.
      for (int index = 6; index < packet.length - 1; index += 2) {
         Header header = new Header();
         header.firstByte = packet[index];
         header.secondByte = packet[index + 1];
         list.add(header);
      }
      // the entry whose first byte is 5 describes the partner
      Iterator iterator = list.iterator();
      Header found;
      // Walks the list until an entry with first byte 5 is found; running out of entries leaves
      // found null.
      do {
         if (!iterator.hasNext()) {
            found = null;
            break;
         }
         found = (Header) iterator.next();
      } while (found.firstByte != 5);
      LorvevelLogger logger = manager.logger;
      if (found == null) {
         logger.d("AirohaMmiMgr1568", "partner not existing");
      } else {
         logger.d("AirohaMmiMgr1568", "partner found");
      }
      // Overwritten on every matching packet, including with null when the partner entry is
      // absent.
      manager.partner = found;
   }

   /**
    * Matches raceType 90, raceId 2304 and at least 10 bytes. It returns true only for module 20,
    * after reporting result and agent channel; a non-20 module returns false so other checks can
    * still take the packet.
    */
   public static boolean isDeviceRhoDone(MmiManager manager, int raceId, byte[] packet, int raceType) {
      boolean isAgentChannel = false;
      if (raceType == 90 && raceId == 2304 && packet.length >= 10) {
         LorvevelLogger logger = manager.logger;
         logger.d("LorvevelMmiMgr", "isDeviceRhoDone()");
         if (ByteUtil.bytesToInt(packet[7], packet[6]) != 20) {
            logger.d("LorvevelMmiMgr", "module != 20");
            return false;
         }
         byte result = packet[8];
         byte agentChannel = packet[9];
         logger.d("LorvevelMmiMgr", "result = " + ByteUtil.byteToHex(result) + ", agentChannel = " + ByteUtil.byteToHex(agentChannel));
         boolean success;
         // Byte 8 equal to 0 means success; any other value is failure.
         if (result == 0) {
            success = true;
         } else {
            success = false;
         }
         ListenerMgr listenerMgr = (ListenerMgr) manager.listenerMgr;
         String message = "notifyRhoDone: status= " + success + ", agentChannel= " + (int) agentChannel;
         listenerMgr.logger.d("LorvevelMmiListenerMgr", message);
         for (MmiListener listener : (Collection<MmiListener>) listenerMgr.listeners.values()) {
         }
         // Only success reaches listeners: agent channel byte 1 gives true and any other value
         // false. A failed result is logged and still returns true.
         if (success) {
            if (agentChannel == 1) {
               isAgentChannel = true;
            }
            for (MmiListener listener : (Collection<MmiListener>) ((ListenerMgr) manager.listenerMgr).listeners.values()) {
               if (listener != null) {
                  listener.notifyAgentIsRight(isAgentChannel);
               }
            }
         }
         return true;
      }
      return false;
   }

   /**
    * Mode 2 copy of checkPartner1568, with the same parsing and no listener callbacks.
    */
   public static void checkPartner158x(MmiManager manager, int raceId, byte[] packet, int raceType) {
      if (raceType != 91 && raceType != 93 || raceId != 3328) {
         return;
      }
      ArrayList list = new ArrayList<>();
      for (int index = 6; index < packet.length - 1; index += 2) {
         Header header = new Header();
         header.firstByte = packet[index];
         header.secondByte = packet[index + 1];
         list.add(header);
      }
      // the entry whose first byte is 5 describes the partner
      Iterator iterator = list.iterator();
      Header found;
      do {
         if (!iterator.hasNext()) {
            found = null;
            break;
         }
         found = (Header) iterator.next();
      } while (found.firstByte != 5);
      LorvevelLogger logger = manager.logger;
      if (found == null) {
         logger.d("AirohaMmiMgr158x", "partner not existing");
      } else {
         logger.d("AirohaMmiMgr158x", "partner found");
      }
      manager.partner = found;
   }

   /**
    * Mode 0 version: after storing the partner entry it reports presence to listeners, and it also
    * signals a change of presence through notifyMmiValue with id 104.
    */
   public static void checkPartner(MmiManager manager, int raceId, byte[] packet, int raceType) {
      if ((raceType == 91 || raceType == 93) && raceId == 3328) {
         ArrayList list = new ArrayList<>();
         for (int index = 6; index < packet.length - 1; index += 2) {
            Header header = new Header();
            header.firstByte = packet[index];
            header.secondByte = packet[index + 1];
            list.add(header);
         }
         // the entry whose first byte is 5 describes the partner
         Iterator iterator = list.iterator();
         Header found;
         do {
            if (!iterator.hasNext()) {
               found = null;
               break;
            }
            found = (Header) iterator.next();
         } while (found.firstByte != 5);
         LorvevelLogger logger = manager.logger;
         if (found == null) {
            logger.d("LorvevelMmiMgr", "partner not existing");
         } else {
            logger.d("LorvevelMmiMgr", "partner found");
         }
         // The previous value must be read before the store below. Absent to present sends 104
         // with 1, present to absent sends 104 with 0, and the same presence twice sends no 104
         // value.
         Header previous = manager.partner;
         ListenerMgr listenerMgr = (ListenerMgr) manager.listenerMgr;
         if (previous == null && found != null) {
            listenerMgr.notifyMmiValue(104, 1);
         } else if (previous != null && found == null) {
            listenerMgr.notifyMmiValue(104, 0);
         }
         // Stored before the callbacks, so a listener reading manager.partner sees the new entry.
         manager.partner = found;
         // notifyPartnerExisting fires on every matching packet, whether or not presence changed.
         if (found != null) {
            for (MmiListener listener : (Collection<MmiListener>) listenerMgr.listeners.values()) {
               if (listener != null) {
                  listener.notifyPartnerExisting(true);
               }
            }
            return;
         }
         for (MmiListener listener : (Collection<MmiListener>) listenerMgr.listeners.values()) {
            if (listener != null) {
               listener.notifyPartnerExisting(false);
            }
         }
         return;
      }
   }

   /**
    * Accepts any packet of at least 2 bytes with type 93 at byte 1, so it takes whatever earlier
    * checks left; listeners get module id -1 and a copy of the full packet.
    */
   public static boolean isUnknownNotify(MmiManager manager, byte[] packet) {
      if (packet.length >= 2 && packet[1] == 93) {
         LorvevelLogger logger = manager.logger;
         LogUtil.appendHexAndLog(packet, "",
               LogUtil.logWithPrefix(logger, "LorvevelMmiMgr", "Get unknown notify from device.", "notify packet = "),
               logger, "LorvevelMmiMgr");
         // All listeners share this one copy, not the caller's array.
         byte[] copy = Arrays.copyOfRange(packet, 0, packet.length);
         for (MmiListener listener : (Collection<MmiListener>) ((ListenerMgr) manager.listenerMgr).listeners.values()) {
            if (listener != null) {
               listener.notifyUpdateDeviceData(-1, copy);
            }
         }
         return true;
      }
      return false;
   }

   /**
    * Starts the head of stageQueue if no stage is current. The three branches differ only in log
    * tag and in the class the head is cast to.
    */
   public final void pollStageQueue() {
      switch (this.mode) {
         case 0:
            synchronized (this) {
               this.logger.d("LorvevelMmiMgr", "startPollStageQueue");
               try {
                  // A stage starts only when no stage is current. Otherwise the new one waits in
                  // the queue, and its name is only logged. Both the object monitor and taskLock
                  // guard the check-then-start step.
                  if (this.taskLock.tryLock() || this.taskLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                     if (this.currentStage == null) {
                        // The head of the queue must be the stage class for this mode: MmiStage
                        // for mode 0, BaseRequest for any other. A mismatch
                        // throws ClassCastException, which the catch below only logs.
                        MmiStage stage = (MmiStage) this.stageQueue.poll();
                        this.currentStage = stage;
                        // start runs on the calling thread while both the monitor and taskLock are
                        // held.
                        stage.start();
                     } else {
                        this.logger.d("LorvevelMmiMgr", "mCurrentStage is " + ((MmiStage) this.currentStage).stageName);
                     }
                  }
               } catch (Exception e) {
                  this.logger.e(e);
               } finally {
                  // Unlock only when held, because the timed tryLock can fail or be interrupted
                  // before the lock is taken.
                  if (this.taskLock.isHeldByCurrentThread()) {
                     this.taskLock.unlock();
                  }
               }
            }
            return;
         case 1:
            synchronized (this) {
               this.logger.d("AirohaMmiMgr1568", "startPollStageQueue");
               try {
                  if (this.taskLock.tryLock() || this.taskLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                     if (this.currentStage == null) {
                        BaseRequest request = (BaseRequest) this.stageQueue.poll();
                        this.currentStage = request;
                        request.start();
                     } else {
                        this.logger.d("AirohaMmiMgr1568", "mCurrentStage is " + ((BaseRequest) this.currentStage).stageName);
                     }
                  }
               } catch (Exception e) {
                  this.logger.e(e);
               } finally {
                  if (this.taskLock.isHeldByCurrentThread()) {
                     this.taskLock.unlock();
                  }
               }
            }
            return;
         default:
            synchronized (this) {
               this.logger.d("AirohaMmiMgr158x", "startPollStageQueue");
               try {
                  if (this.taskLock.tryLock() || this.taskLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                     if (this.currentStage == null) {
                        BaseRequest stage = (BaseRequest) this.stageQueue.poll();
                        this.currentStage = stage;
                        stage.start();
                     } else {
                        this.logger.d("AirohaMmiMgr158x", "mCurrentStage is " + ((BaseRequest) this.currentStage).stageName);
                     }
                  }
               } catch (Exception e) {
                  this.logger.e(e);
               } finally {
                  if (this.taskLock.isHeldByCurrentThread()) {
                     this.taskLock.unlock();
                  }
               }
            }
            return;
      }
   }

   /**
    * Cancels the response timer and its task and clears both fields, so a second call finds
    * nothing to cancel. If timerLock cannot be taken within 3 s, nothing is cancelled and the
    * exception path is not entered.
    */
   public final void stopRspTimer() {
      switch (this.mode) {
         case 0: {
            ReentrantLock lock = this.timerLock;
            LorvevelLogger logger = this.logger;
            logger.d("LorvevelMmiMgr", "stopRspTimer()");
            try {
               if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                  Timer timer = this.rspTimer;
                  if (timer != null) {
                     // Cancelling the Timer discards its scheduled tasks and lets its background
                     // thread end.
                     timer.cancel();
                     this.rspTimer = null;
                  }
                  TimerTask task = (ResponseTimeoutTask) this.rspTimerTask;
                  if (task != null) {
                     // The task is also cancelled, so it cannot run even when it was already
                     // handed to the timer thread but not yet started.
                     task.cancel();
                     this.rspTimerTask = null;
                  }
               }
            } catch (Exception e) {
               logger.e(e);
            } finally {
               if (lock.isHeldByCurrentThread()) {
                  lock.unlock();
               }
            }
            return;
         }
         case 1: {
            ReentrantLock lock = this.timerLock;
            LorvevelLogger logger = this.logger;
            logger.d("AirohaMmiMgr1568", "stopRspTimer()");
            try {
               if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                  Timer timer = this.rspTimer;
                  if (timer != null) {
                     timer.cancel();
                     this.rspTimer = null;
                  }
                  TimerTask task = (ResponseTimeoutTask) this.rspTimerTask;
                  if (task != null) {
                     task.cancel();
                     this.rspTimerTask = null;
                  }
               }
            } catch (Exception e) {
               logger.e(e);
            } finally {
               if (lock.isHeldByCurrentThread()) {
                  lock.unlock();
               }
            }
            return;
         }
         default: {
            ReentrantLock lock = this.timerLock;
            LorvevelLogger logger = this.logger;
            logger.d("AirohaMmiMgr158x", "stopRspTimer()");
            try {
               if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                  Timer timer = this.rspTimer;
                  if (timer != null) {
                     timer.cancel();
                     this.rspTimer = null;
                  }
                  TimerTask task = (ResponseTimeoutTask) this.rspTimerTask;
                  if (task != null) {
                     task.cancel();
                     this.rspTimerTask = null;
                  }
               }
            } catch (Exception e) {
               logger.e(e);
            } finally {
               if (lock.isHeldByCurrentThread()) {
                  lock.unlock();
               }
            }
            return;
         }
      }
   }

   /**
    * Starts the response timer of the request just sent: unless stopRspTimer comes first, a
    * ResponseTimeoutTask (kind 4) runs after rspTimeoutMs.
    */
   public final void startRspTimer() {
      // Tag chosen by mode: 0, 1 and any other value, matching the tags used elsewhere.
      String tag = this.mode == 0 ? "LorvevelMmiMgr" : this.mode == 1 ? "AirohaMmiMgr1568" : "AirohaMmiMgr158x";
      ReentrantLock lock = this.timerLock;
      this.logger.d(tag, "startRspTimer()");
      try {
         // Waits up to 3 s for the lock; if it is not obtained, no timer is started and the
         // previous one, if any, keeps running.
         if (lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            // Reacquires timerLock on the same thread; the reentrant hold count goes to 2 and is
            // released back to 1 inside stopRspTimer.
            this.stopRspTimer();
            // A fresh Timer each time, because java.util.Timer throws IllegalStateException when a
            // cancelled Timer is asked to schedule.
            this.rspTimer = new Timer();
            this.rspTimerTask = new ResponseTimeoutTask(this, 4);
            // With the default 2000 the timeout task runs 2 s after this call unless stopRspTimer
            // runs first.
            this.rspTimer.schedule(this.rspTimerTask, (long) this.rspTimeoutMs);
         }
      } catch (Exception e) {
         this.logger.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) {
            lock.unlock();
         }
      }
   }

   /**
    * Works only when listenerMgr is a ListenerMgr, i.e. outside modes 1 and 2. A tag that is
    * already present is ignored, so the first listener under a tag stays registered.
    */
   public void addListener(String tag, MmiListener listener) {
      ListenerMgr listenerMgr = (ListenerMgr) this.listenerMgr;
      // Locking the manager makes the containsKey check and the put a single step against
      // concurrent adds and clears.
      synchronized (listenerMgr) {
         if (!listenerMgr.listeners.containsKey(tag)) {
            listenerMgr.logger.d("LorvevelMmiListenerMgr", "addListener: tag = ".concat(tag));
            listenerMgr.listeners.put(tag, listener);
            return;
         }
      }
   }

   /**
    * Counterpart for modes 1 and 2, where listenerMgr is a ListenerManager; duplicate tags are
    * ignored in the same way.
    */
   public void addListener2(String tag, AncStatusListener listener) {
      ListenerManager listenerManager = (ListenerManager) this.listenerMgr;
      synchronized (listenerManager) {
         if (!listenerManager.listenerMap.containsKey(tag)) {
            listenerManager.logger.d("LorvevelMmiListenerMgr", "addListener: tag = ".concat(tag));
            listenerManager.listenerMap.put(tag, listener);
            return;
         }
      }
   }

   /**
    * Tears down in a fixed order: timer, transport scheduler and listeners, then the listener map.
    * Any exception is logged and ends the teardown early. Queued stages and currentStage are left
    * as they are.
    */
   public final void destroy() {
      switch (this.mode) {
         case 0:
            this.logger.d("LorvevelMmiMgr", "destroy()");
            try {
               // Stopping the timer first keeps a timeout from firing after listeners are cleared.
               this.stopRspTimer();
               Transport transport = this.transport;
               if (transport != null) {
                  // The module is removed under "LorvevelMMI…" and the dispatcher and handler under
                  // "LorvevelMmiMgr…". Both keys must match the names used for this mode.
                  transport.unlockScheduler("LorvevelMMI");
                  this.transport.removeStateListener("LorvevelMmiMgr");
                  this.transport.removePacketListener("LorvevelMmiMgr");
               }
               ListenerMgr listenerMgr = (ListenerMgr) this.listenerMgr;
               listenerMgr.logger.d("LorvevelMmiListenerMgr", "clearListener");
               // Clearing under the same monitor as addListener keeps an add from interleaving
               // with the clear.
               synchronized (listenerMgr) {
                  listenerMgr.listeners.clear();
                  listenerMgr.logger.d("LorvevelMmiListenerMgr", "cleared");
               }
            } catch (Exception e) {
               this.logger.e(e);
            }
            return;
         case 1:
            this.logger.d("AirohaMmiMgr1568", "destroy()");
            try {
               this.stopRspTimer();
               Transport transport = this.transport;
               if (transport != null) {
                  // Mode 1 uses its own scheduler key and the registration key from the
                  // constructor.
                  transport.unlockScheduler("AirohaMMI1568");
                  this.transport.removeStateListener("AirohaMmiMgr1568");
                  this.transport.removePacketListener("AirohaMmiMgr1568");
               }
               ListenerManager listenerManager = (ListenerManager) this.listenerMgr;
               listenerManager.logger.d("LorvevelMmiListenerMgr", "clearListener");
               synchronized (listenerManager) {
                  listenerManager.listenerMap.clear();
                  listenerManager.logger.d("LorvevelMmiListenerMgr", "cleared");
               }
            } catch (Exception e) {
               this.logger.e(e);
            }
            return;
         default:
            this.logger.d("AirohaMmiMgr158x", "destroy()");
            try {
               this.stopRspTimer();
               Transport transport = this.transport;
               if (transport != null) {
                  // Keys for the mode 2 scheduler and for the registration made in the
                  // constructor's mode 2 branch.
                  transport.unlockScheduler("AirohaMMI158x");
                  this.transport.removeStateListener("AirohaMmiMgr158x");
                  this.transport.removePacketListener("AirohaMmiMgr158x");
               }
               ListenerManager listenerManager = (ListenerManager) this.listenerMgr;
               listenerManager.logger.d("LorvevelMmiListenerMgr", "clearListener");
               synchronized (listenerManager) {
                  listenerManager.listenerMap.clear();
                  listenerManager.logger.d("LorvevelMmiListenerMgr", "cleared");
               }
            } catch (Exception e) {
               this.logger.e(e);
            }
            return;
      }
   }

   /**
    * Adds the stage at the tail and tries to start the head; while another stage is current the
    * new one only waits.
    */
   public void enqueueStage(BaseRequest stage) {
      this.stageQueue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * Same steps as enqueueStage under another name.
    */
   public void enqueueRequest(BaseRequest request) {
      this.stageQueue.offer(request);
      this.pollStageQueue();
   }

   /**
    * QueryStage kind 0 reads item 8 with raceId 11395; setAdvancedPassthroughStatus writes the
    * same item 8 with raceId 11394.
    */
   public void getAdvancedPassthroughStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      QueryStage stage = new QueryStage(this, 0);
      stage.value = 8;
      stage.stageName = "MmiStageGetAdvancedPassthroughStatus";
      stage.raceId = 11395;
      stage.raceType = 91;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * Reads item 1, which setAutoPowerOffStatus writes as commandId 1 under raceId 11394.
    */
   public void getAutoPowerOffStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      QueryStage stage = new QueryStage(this, 1);
      stage.value = 1;
      stage.stageName = "MmiStageGetAutoPowerOffStatus";
      stage.raceId = 11395;
      stage.raceType = 91;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * The role's id is the single byte sent; raceType 93 is used here rather than the 91 of most
    * local commands.
    */
   public void getFwVersion(FotaRole role) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      byte roleId = role.getId();
      ByteStage stage = new ByteStage(this, 1);
      FotaRole.AGENT.getId();
      stage.stageName = "00_GetFwVersion";
      stage.raceId = 7175;
      stage.value = roleId;
      stage.raceType = 93;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * Reads item 2, the item setInearEnableStatus writes under raceId 11394.
    */
   public void getInearEnableStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      QueryStage stage = new QueryStage(this, 2);
      stage.value = 2;
      stage.stageName = "MmiStageGetInearEnableStatus";
      stage.raceId = 11395;
      stage.raceType = 91;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * Uses KeyMapStage kind 1 with raceId 2305, the id also matched by the share mode and status
    * notifications.
    */
   public void getRelayStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      MmiStage stage = new KeyMapStage(this, 1);
      stage.raceId = 2305;
      stage.raceType = 91;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * Same raceId and type as getRelayStatus; only the KeyMapStage kind, 3, differs.
    */
   public void getTouchStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      MmiStage stage = new KeyMapStage(this, 3);
      stage.raceId = 2305;
      stage.raceType = 91;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * Sends one caller-supplied byte under raceId 3590, the id also used by setSpecialParams and
    * setThreeByteParams.
    */
   public void queryDeviceState(byte value) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      ByteStage stage = new ByteStage(this, 0);
      stage.value = value;
      stage.raceId = 3590;
      stage.raceType = 91;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * KeyMapStage kind 0 under raceId 3284; there is no relay variant.
    */
   public void queryModuleStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      MmiStage stage = new KeyMapStage(this, 0);
      stage.raceId = 3284;
      stage.raceType = 91;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * PowerStage with a 10000 duration, a 2-byte zeroed data buffer and a count of 1, sent with
    * raceType 93.
    */
   public void querySealingStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      PowerStage stage = new PowerStage(this);
      stage.duration = 10000;
      stage.data = new byte[2];
      stage.raceId = 3603;
      stage.raceType = 93;
      stage.count = 1;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * Queues the local read first and, when relay is set, a second stage sent as raceId 3329 type
    * 93 that carries the inner raceId 2560 and type 91. Queue order makes the relayed read run
    * after the local one.
    */
   public void queueGetDeviceKeyMap(boolean relay) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      MmiStage stage = new KeyMapStage(this, 7);
      stage.raceId = 2560;
      stage.raceType = 91;
      queue.offer(stage);
      if (relay) {
         MmiStage relayStage = new KeyMapStage(this, 8);
         relayStage.raceId = 3329;
         relayStage.raceType = 93;
         relayStage.relayRaceId = 2560;
         relayStage.relayRaceType = 91;
         relayStage.isRelay = true;
         queue.offer(relayStage);
      }
      this.pollStageQueue();
   }

   /**
    * Same layout as queueGetDeviceKeyMap with KeyMapStage kinds 4 and 5 instead of 7 and 8.
    */
   public void queueGetKeyMap(boolean relay) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      MmiStage stage = new KeyMapStage(this, 4);
      stage.stageName = "MmiStageGetKeyMap";
      stage.raceId = 2560;
      stage.raceType = 91;
      queue.offer(stage);
      if (relay) {
         MmiStage relayStage = new KeyMapStage(this, 5);
         relayStage.raceId = 3329;
         relayStage.raceType = 93;
         relayStage.relayRaceId = 2560;
         relayStage.relayRaceType = 91;
         relayStage.isRelay = true;
         queue.offer(relayStage);
      }
      this.pollStageQueue();
   }

   /**
    * Single local read with KeyMapStage kind 6 under raceId 2305.
    */
   public void queueGetPassThruGain() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      MmiStage stage = new KeyMapStage(this, 6);
      stage.stageName = "MmiStageGetPassThruGain";
      stage.raceId = 2305;
      stage.raceType = 91;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * ModeRequest kind 5 under the read id 11395; setTouchEnableStatus writes under 11394.
    */
   public void queueGetTouchEnableStatus() {
      ConcurrentLinkedQueue queue = this.stageQueue;
      BaseRequest request = new ModeRequest(this, 5);
      request.stageName = "MmiStageGetTouchEnableStatus";
      request.raceId = 11395;
      request.raceType = 91;
      queue.offer(request);
      this.pollStageQueue();
   }

   /**
    * With relay, the relayed set runs first: a KeyMapStage, a length stage and a write stage, each
    * wrapped as 3329/93. The local length and write stages follow. Each write retries up to 3
    * times and checks the response.
    */
   public void queueWriteData(int nvKey, boolean relay, byte[] data) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      if (relay) {
         queue.offer(new KeyMapStage(this));
         // Length is cast to short, so it holds data.length only up to 32767.
         short length = (short) data.length;
         SimpleStage lengthStage = new SimpleStage(this, 7);
         lengthStage.raceId = 3329;
         lengthStage.raceType = 93;
         lengthStage.relayRaceId = 2563;
         lengthStage.relayRaceType = 91;
         lengthStage.value = length;
         lengthStage.checkResponse = true;
         lengthStage.isRelay = true;
         queue.offer(lengthStage);
         MmiStageWriteNv writeStage = new MmiStageWriteNv(this, 1);
         writeStage.raceId = 3329;
         writeStage.raceType = 93;
         writeStage.relayRaceId = 2561;
         writeStage.relayRaceType = 91;
         writeStage.nvKey = nvKey;
         writeStage.data = data;
         writeStage.checkResponse = true;
         writeStage.isRelay = true;
         writeStage.maxRetry = 3;
         queue.offer(writeStage);
      }
      // The length stage precedes the write stage in the queue, so the length is sent before the
      // data.
      short length = (short) data.length;
      SimpleStage lengthStage = new SimpleStage(this, 6);
      lengthStage.raceId = 2563;
      lengthStage.raceType = 91;
      lengthStage.value = length;
      lengthStage.checkResponse = true;
      queue.offer(lengthStage);
      MmiStageWriteNv writeStage = new MmiStageWriteNv(this, 0);
      writeStage.raceId = 2561;
      writeStage.raceType = 91;
      writeStage.nvKey = nvKey;
      writeStage.data = data;
      writeStage.checkResponse = true;
      writeStage.maxRetry = 3;
      queue.offer(writeStage);
   }

   /**
    * Sent with raceType 93 while expectedRespType is 91, so the reply is matched against a
    * different type than the request.
    */
   public void requestAgentStatus(byte value) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      ByteStage stage = new ByteStage(this, 4);
      FotaRole.AGENT.getId();
      stage.raceId = 3286;
      stage.value = value;
      stage.expectedRespType = 91;
      stage.raceType = 93;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * Expects a complete packet: byte 1 becomes the packet type, bytes 5 and 4 the raceId, and
    * bytes from index 6 the payload; rspType sets the raceType used for the response.
    */
   public void sendCustomCommand(byte rspType, byte[] data) {
      String message = "function = sendCustomCommand, variable = data: " + ByteUtil.bytesToHex("", data) + "; rspType: " + ByteUtil.byteToHex(rspType);
      this.logger.d("LorvevelMmiMgr", message);
      ConcurrentLinkedQueue queue = this.stageQueue;
      CustomCommandStage stage = new CustomCommandStage(this);
      try {
         stage.isCustom = true;
         // Bytes 5 and 4 form the raceId, high byte first.
         stage.raceId = ByteUtil.bytesToShort(data[5], data[4]);
         stage.packetType = data[1];
         stage.raceType = rspType;
         // payload starts after the 6-byte header
         int length = data.length - 6;
         // A 10-byte packet gives a 4-byte payload. Fewer than 6 bytes make the array length
         // negative, which the catch below logs, and the stage is still queued.
         System.arraycopy(data, 6, stage.payload = new byte[length], 0, length);
      } catch (Exception e) {
         stage.logger.e(e);
      }
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * ToggleRequest kind 0 writes item 8 with the given flag under raceId 11394.
    */
   public void setAdvancedPassthroughStatus(boolean enabled) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      ToggleRequest request = new ToggleRequest(this, 0);
      request.id = 8;
      request.stageName = "MmiStageSetAdvancedPassthroughStatus";
      request.enabled = enabled;
      request.raceId = 11394;
      request.raceType = 91;
      queue.offer(request);
      this.pollStageQueue();
   }

   /**
    * Writes item 1 with both a flag and a value under raceId 11394.
    */
   public void setAutoPowerOffStatus(int value, boolean enabled) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      AutoPowerOffRequest request = new AutoPowerOffRequest(this);
      request.commandId = 1;
      request.stageName = "MmiStageSetAutoPowerOffStatus";
      request.enabled = enabled;
      request.value = value;
      request.raceId = 11394;
      request.raceType = 91;
      queue.offer(request);
      this.pollStageQueue();
   }

   /**
    * Three caller bytes sent as one MmiStageFindMe under raceId 11265.
    */
   public void setDeviceConfig(byte firstByte, byte secondByte, byte thirdByte) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      MmiStageFindMe stage = new MmiStageFindMe(this);
      stage.raceId = 11265;
      stage.raceType = 91;
      stage.firstByte = firstByte;
      stage.secondByte = secondByte;
      stage.thirdByte = thirdByte;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * The name is encoded as UTF-8 and limited to 30 bytes, counting bytes and not characters. Ten
    * 3-byte characters fit exactly; eleven give 33 and fail. A failure starts a FotaRetryTask with
    * kind 12 on a new thread.
    */
   public void setDeviceName(String name, boolean relay) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      try {
         DeviceNameStage stage = new DeviceNameStage(this);
         Charset charset = StandardCharsets.UTF_8;
         byte[] bytes = name.getBytes(charset);
         stage.nameBytes = bytes;
         // Checked after assignment but before offering, so a name that is too long is never
         // queued.
         if (bytes == null || bytes.length > 30) {
            throw new Exception("invalid device name");
         }
         stage.raceId = 2561;
         stage.raceType = 91;
         queue.offer(stage);
         // The relay stage encodes the same name again with the same check, so it passes whenever
         // the local check did; it is queued after the local stage.
         if (relay) {
            DeviceNameRelayStage relayStage = new DeviceNameRelayStage(this);
            byte[] relayBytes = name.getBytes(charset);
            relayStage.nameBytes = relayBytes;
            if (relayBytes == null || relayBytes.length > 30) {
               throw new Exception("invalid device name");
            }
            relayStage.raceId = 3329;
            relayStage.raceType = 93;
            relayStage.relayRaceId = 2561;
            relayStage.relayRaceType = 91;
            relayStage.isRelay = true;
            queue.offer(relayStage);
         }
         this.pollStageQueue();
      } catch (Exception e) {
         new Thread(new FotaRetryTask(this, 12)).start();
      }
   }

   /**
    * Single FeatureStage with the flag under raceId 4353.
    */
   public void setFeatureEnable(boolean enabled) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      FeatureStage stage = new FeatureStage(this);
      stage.enabled = enabled;
      stage.raceId = 4353;
      stage.raceType = 91;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * Only the low 8 bits are sent: a ratio of 300 becomes 300 & 0xff = 44.
    */
   public void setGameChatMixRatio(int ratio) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      ShareModeRequest request = new ShareModeRequest(this, 0);
      request.stageName = "MmiStageSetGameChatMixRatio";
      request.mode = (byte) (ratio & 0xff);
      request.raceId = 11394;
      request.raceType = 91;
      queue.offer(request);
      this.pollStageQueue();
   }

   /**
    * Same masking as the mix ratio; a volume of 256 is sent as 0.
    */
   public void setGameMicVolume(int volume) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      ShareModeRequest request = new ShareModeRequest(this, 1);
      request.stageName = "MmiStageSetGameMicVolume";
      request.mode = (byte) (volume & 0xff);
      request.raceId = 11394;
      request.raceType = 91;
      queue.offer(request);
      this.pollStageQueue();
   }

   /**
    * ToggleRequest kind 1 writes item 2 under raceId 11394.
    */
   public void setInearEnableStatus(boolean enabled) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      ToggleRequest request = new ToggleRequest(this, 1);
      request.id = 2;
      request.stageName = "MmiStageSetInearEnableStatus";
      request.enabled = enabled;
      request.raceId = 11394;
      request.raceType = 91;
      queue.offer(request);
      this.pollStageQueue();
   }

   /**
    * Mode 0 uses KeyMapStage and a SimpleStage reload; every other mode, mode 1 included, uses the
    * 158x stage classes. Each set queues the key map and the peer key map, then the reload, and
    * with relay the same three again wrapped as 3329/93.
    */
   public void setKeyMaps(boolean relay) {
      switch (this.mode) {
         case 0: {
            ConcurrentLinkedQueue queue = this.stageQueue;
            MmiStage keyMapStage = new KeyMapStage(this, 9);
            keyMapStage.stageName = "MmiStageSetKeyMap";
            keyMapStage.raceId = 2561;
            keyMapStage.raceType = 91;
            queue.offer(keyMapStage);
            MmiStage peerKeyMapStage = new KeyMapStage(this, 11);
            peerKeyMapStage.stageName = "MmiStageSetPeerKeyMap";
            peerKeyMapStage.raceId = 2561;
            peerKeyMapStage.raceType = 91;
            queue.offer(peerKeyMapStage);
            // The reload is queued after both key map writes, so it runs once both are written.
            queue.offer(new SimpleStage(this, (short) -3353, 4));
            if (relay) {
               MmiStage relayStage = new KeyMapStage(this, 10);
               relayStage.stageName = "MmiStageSetKeyMapRelay";
               relayStage.raceId = 3329;
               relayStage.raceType = 93;
               relayStage.relayRaceId = 2561;
               relayStage.relayRaceType = 91;
               relayStage.isRelay = true;
               queue.offer(relayStage);
               MmiStage peerRelayStage = new KeyMapStage(this, 12);
               peerRelayStage.stageName = "MmiStageSetPeerKeyMapRelay";
               peerRelayStage.raceId = 3329;
               peerRelayStage.raceType = 93;
               peerRelayStage.relayRaceId = 2561;
               peerRelayStage.relayRaceType = 91;
               peerRelayStage.isRelay = true;
               queue.offer(peerRelayStage);
               // Relay reload uses kind 5 against the local reload's kind 4 with the same value.
               queue.offer(new SimpleStage(this, (short) -3353, 5));
            }
            this.pollStageQueue();
            return;
         }
         default: {
            ConcurrentLinkedQueue queue = this.stageQueue;
            BaseRequest keyMapStage = new KeyMapStage158x(this, 6);
            keyMapStage.stageName = "MmiStageSetKeyMap";
            keyMapStage.raceId = 2561;
            keyMapStage.raceType = 91;
            queue.offer(keyMapStage);
            BaseRequest peerKeyMapStage = new KeyMapStage158x(this, 8);
            peerKeyMapStage.stageName = "MmiStageSetPeerKeyMap";
            peerKeyMapStage.raceId = 2561;
            peerKeyMapStage.raceType = 91;
            queue.offer(peerKeyMapStage);
            // Reload under raceId 2569 with nvKeyId -3370; mode 0 reloads with -3353 instead.
            ReloadNvStage158x reloadStage = new ReloadNvStage158x(this, 2);
            reloadStage.stageName = "MmiStageReloadNv";
            reloadStage.nvKeyId = -3370;
            reloadStage.raceId = 2569;
            reloadStage.raceType = 91;
            queue.offer(reloadStage);
            if (relay) {
               BaseRequest relayStage = new KeyMapStage158x(this, 7);
               relayStage.stageName = "MmiStageSetKeyMapRelay";
               relayStage.raceId = 3329;
               relayStage.raceType = 93;
               relayStage.relayRaceId = 2561;
               relayStage.relayRaceType = 91;
               relayStage.isRelay = true;
               queue.offer(relayStage);
               BaseRequest peerRelayStage = new KeyMapStage158x(this, 9);
               peerRelayStage.stageName = "MmiStageSetPeerKeyMapRelay";
               peerRelayStage.raceId = 3329;
               peerRelayStage.raceType = 93;
               peerRelayStage.relayRaceId = 2561;
               peerRelayStage.relayRaceType = 91;
               peerRelayStage.isRelay = true;
               queue.offer(peerRelayStage);
               // Relayed reload carries the inner 2569/91 inside 3329/93 like the other relay
               // stages.
               ReloadNvStage158x reloadRelayStage = new ReloadNvStage158x(this, 3);
               reloadRelayStage.stageName = "MmiStageReloadNvRelay";
               reloadRelayStage.nvKeyId = -3370;
               reloadRelayStage.raceId = 3329;
               reloadRelayStage.raceType = 93;
               reloadRelayStage.relayRaceId = 2569;
               reloadRelayStage.relayRaceType = 91;
               reloadRelayStage.isRelay = true;
               queue.offer(reloadRelayStage);
            }
            this.pollStageQueue();
            return;
         }
      }
   }

   /**
    * With relay, the relayed write is queued before the local one, and the relayed reload (kind 5)
    * before the local reload (kind 4). The same byte goes to both sides.
    */
   public void setPeerState(boolean relay, byte value) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      if (relay) {
         ByteStage relayStage = new ByteStage(this, 3);
         relayStage.raceId = 3329;
         relayStage.raceType = 93;
         relayStage.value = value;
         relayStage.relayRaceId = 2561;
         relayStage.relayRaceType = 91;
         relayStage.isRelay = true;
         queue.offer(relayStage);
      }
      ByteStage stage = new ByteStage(this, 2);
      stage.value = value;
      stage.raceId = 2561;
      stage.raceType = 91;
      queue.offer(stage);
      // Reloads follow both writes, so each runs after the writes it depends on.
      if (relay) {
         queue.offer(new SimpleStage(this, (short) -3350, 5));
      }
      queue.offer(new SimpleStage(this, (short) -3350, 4));
      this.pollStageQueue();
   }

   /**
    * A role other than PARTNER queues the agent stage, and a role other than AGENT queues the
    * partner stage wrapped as 3329/93; a role that is neither queues both. Mode 0 writes nvKey
    * 62720, every other mode 4099.
    */
   public void setRoleDevice(FotaRole role) {
      switch (this.mode) {
         case 0: {
            FotaRole partnerRole = FotaRole.PARTNER;
            ConcurrentLinkedQueue queue = this.stageQueue;
            if (role != partnerRole) {
               RoleStage stage = new RoleStage(this, 0);
               // The agent stage sets no raceId or raceType here.
               stage.nvKey = 62720;
               stage.role = FotaRole.AGENT;
               queue.offer(stage);
            }
            if (role != FotaRole.AGENT) {
               RoleStage stage = new RoleStage(this, 1);
               stage.nvKey = 62720;
               stage.raceId = 3329;
               stage.raceType = 93;
               stage.relayRaceId = 2560;
               stage.relayRaceType = 91;
               stage.isRelay = true;
               stage.role = partnerRole;
               queue.offer(stage);
            }
            this.pollStageQueue();
            return;
         }
         default: {
            FotaRole partnerRole = FotaRole.PARTNER;
            ConcurrentLinkedQueue queue = this.stageQueue;
            if (role != partnerRole) {
               RoleStage158x stage = new RoleStage158x(this, 0);
               stage.nvKey = 4099;
               stage.role = FotaRole.AGENT;
               queue.offer(stage);
            }
            if (role != FotaRole.AGENT) {
               RoleStage158x stage = new RoleStage158x(this, 1);
               stage.nvKey = 4099;
               stage.raceId = 3329;
               stage.raceType = 93;
               stage.relayRaceId = 2560;
               stage.relayRaceType = 91;
               stage.isRelay = true;
               stage.role = partnerRole;
               queue.offer(stage);
            }
            this.pollStageQueue();
            return;
         }
      }
   }

   /**
    * Despite the QueryStage class this is a write: it uses raceId 11394 with the level as value.
    */
   public void setSidetoneLevel(short level) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      QueryStage stage = new QueryStage(this, 3);
      stage.stageName = "MmiStageSetSidetoneLevel";
      stage.value = level;
      stage.raceId = 11394;
      stage.raceType = 91;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * A true flag is sent as 1, false as 0.
    */
   public void setSidetoneState(boolean enabled) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      ShareModeRequest request = new ShareModeRequest(this, 3);
      request.stageName = "MmiStageSetSidetoneState";
      request.mode = (byte) (enabled ? 1 : 0);
      request.raceId = 11394;
      request.raceType = 91;
      queue.offer(request);
      this.pollStageQueue();
   }

   /**
    * Uses raceId 2304 instead of the 11394 of the other ShareModeRequest writes.
    */
   public void setShareMode(byte mode) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      ShareModeRequest request = new ShareModeRequest(this, 2);
      request.stageName = "MmiStageSetShareMode";
      request.mode = mode;
      request.raceId = 2304;
      request.raceType = 91;
      queue.offer(request);
      this.pollStageQueue();
   }

   /**
    * Sends a short value, an option byte and a flag under raceId 3590.
    */
   public void setSpecialParams(short value, byte option, boolean enabled) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      SpecialParamStage stage = new SpecialParamStage(this);
      stage.value = value;
      stage.option = option;
      stage.raceId = 3590;
      stage.raceType = 91;
      stage.enabled = enabled;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * Both flags are always set, and the three caller bytes go under raceId 3590.
    */
   public void setThreeByteParams(byte firstByte, byte secondByte, byte thirdByte) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      ThreeByteStage stage = new ThreeByteStage(this);
      stage.firstFlag = true;
      stage.secondFlag = true;
      stage.firstByte = firstByte;
      stage.secondByte = secondByte;
      stage.thirdByte = thirdByte;
      stage.raceId = 3590;
      stage.raceType = 91;
      queue.offer(stage);
      this.pollStageQueue();
   }

   /**
    * BooleanRequest under the write id 11394.
    */
   public void setTouchEnableStatus(boolean enabled) {
      ConcurrentLinkedQueue queue = this.stageQueue;
      BooleanRequest request = new BooleanRequest(this);
      request.stageName = "MmiStageSetTouchEnableStatus";
      request.enabled = enabled;
      request.raceId = 11394;
      request.raceType = 91;
      queue.offer(request);
      this.pollStageQueue();
   }

   /**
    * Same role selection as setRoleDevice: the local pair for any role but PARTNER, the relayed
    * pair for any role but AGENT. Each pair sends value -3582 first and then -3581, and the local
    * pair runs before the relayed one.
    */
   public void syncRoleState(FotaRole role) {
      FotaRole partnerRole = FotaRole.PARTNER;
      ConcurrentLinkedQueue queue = this.stageQueue;
      if (role != partnerRole) {
         SimpleStage firstStage = new SimpleStage(this, 0);
         firstStage.value = -3582;
         firstStage.raceId = 2560;
         firstStage.raceType = 91;
         queue.offer(firstStage);
         SimpleStage secondStage = new SimpleStage(this, 2);
         secondStage.value = -3581;
         secondStage.raceId = 2560;
         secondStage.raceType = 91;
         queue.offer(secondStage);
      }
      if (role != FotaRole.AGENT) {
         SimpleStage firstStage = new SimpleStage(this, 1);
         firstStage.value = -3582;
         firstStage.raceId = 3329;
         firstStage.raceType = 93;
         firstStage.relayRaceId = 2560;
         firstStage.relayRaceType = 91;
         firstStage.isRelay = true;
         queue.offer(firstStage);
         SimpleStage secondStage = new SimpleStage(this, 3);
         secondStage.value = -3581;
         secondStage.raceId = 3329;
         secondStage.raceType = 93;
         secondStage.relayRaceId = 2560;
         secondStage.relayRaceType = 91;
         secondStage.isRelay = true;
         queue.offer(secondStage);
      }
      this.pollStageQueue();
   }
}
