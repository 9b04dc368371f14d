/*
 * Keeps one process-wide SDK state (chip type, connector, partner and role flags) and hands out
 * per-chip control objects, building each lazily and replacing it when the connector's device
 * address differs from the one the control was built on. Flow requests are queued and run one at a
 * time: addFlow enqueues and starts a flow only when none is running, execFlow routes it by
 * flow-type ordinal to the PEQ, common or chip device control, and a false result clears
 * runningFlow and pulls the next request. A fair ReentrantLock guards the queue and teardown; each
 * locked method tries at once, then waits up to 3000 ms, and skips its body if both fail. Partner
 * and role changes reach the AB1568 FOTA control's state machine when one exists, and destroy
 * releases device controls, then FOTA controls, then the connector.
 */
package lorvevel.device.control;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceControl;
import com.lorvevel.sdk.api.device.LorvevelDevice;
import com.lorvevel.sdk.api.message.LorvevelFeatureCapabilities;
import com.lorvevel.sdk.api.ota.LorvevelFOTAControl;
import com.lorvevel.sdk.api.utils.ChipType;
import com.lorvevel.sdk.api.utils.DeviceType;
import com.lorvevel.sdk.api.utils.FotaStatus;

import fota.FotaEvent;
import app.fota.state.FotaStateMachine;
import app.lorvevel.handler.ChipRegisterConfig;
import devicecontrol.AB1562DeviceControl;
import logging.LogUtil;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class LorvevelSdkManager {
   /**
    * Every caller shares this one object; the class declares no constructor, so all its starting
    * values are set in the static initializer below.
    */
   public static final LorvevelSdkManager INSTANCE;
   public LorvevelLogger logger;
   public Handler handler;
   /**
    * Created fair (true), so timed waiters get the lock in arrival order; it serialises changes to
    * flowQueue and runningFlow and the teardown methods.
    */
   public ReentrantLock flowLock;
   public ChipType chipType;
   public DeviceType deviceType;
   public String chipName;
   public boolean isSessionReady;
   /**
    * Written through setPartnerExisting so the AB1568 FOTA state machine hears the change;
    * assigning the field directly would skip that.
    */
   public boolean isPartnerExisting;
   /** Whether the agent is the right earbud, as the AB155x control last heard it. */
   public boolean agentIsRight;
   /** Told when the partner connects; it marks the partner as existing. */
   public TwsConnectedCallback twsConnectedCallback = () -> this.setPartnerExisting(true);
   /**
    * While false, getDeviceControl, getPeqControl and getFotaControl return null; getCommonControl
    * does not check it.
    */
   public boolean isChipInitialized;
   public boolean isReserved;
   public LorvevelFeatureCapabilities featureCapabilities;
   public CommonControl commonControl;
   public LorvevelPEQControl peqControl;
   public Ab155xDeviceControl ab155xDeviceControl;
   public AB1562DeviceControl ab1562DeviceControl;
   public AB1568DeviceControl ab1568DeviceControl;
   public DeviceControlImpl ab158xDeviceControl;
   public AB155xFotaControl ab155xFotaControl;
   public AB1562FotaControl ab1562FotaControl;
   public AB1568FotaControl ab1568FotaControl;
   public AB1568RelayFotaControl ab1568RelayFotaControl;
   public FotaStatus fotaStatus;
   /**
    * Starts at -1; setDeviceRoleIndex treats only the value 64 as a role pass.
    */
   public int deviceRoleIndex;
   /**
    * Raw queue holding FlowRequest objects, cast back on poll; it is concurrent because addFlow
    * adds before taking the lock.
    */
   public ConcurrentLinkedQueue flowQueue;
   /**
    * Non-null while a flow is in progress; addFlow starts a new flow only when this is null.
    */
   public FlowRequest runningFlow;
   /**
    * When null, every getter returns null; isDifferentDevice compares each control's device
    * against this connector's device.
    */
   public DeviceConnector connector;

   static {
      LorvevelSdkManager manager = new LorvevelSdkManager();
      HandlerThread thread = new HandlerThread("LorvevelSDK");
      manager.logger = LorvevelLogger.getInstance();
      manager.flowLock = new ReentrantLock(true);
      manager.chipType = ChipType.UNKNOWN;
      manager.deviceType = DeviceType.UNKNOWN;
      manager.chipName = "";
      manager.fotaStatus = FotaStatus.STATUS_UNKNOWN;
      manager.deviceRoleIndex = -1;
      // Capabilities start from an empty byte array until other code replaces this object.
      manager.featureCapabilities = new LorvevelFeatureCapabilities(new byte[0]);
      manager.flowQueue = new ConcurrentLinkedQueue<>();
      // The thread must be started before getLooper, which returns null for a thread that is not
      // alive, or the Handler could not be built.
      thread.start();
      manager.handler = new Handler(thread.getLooper());
      INSTANCE = manager;
      new HashMap<>();
   }

   public final void addFlow(FlowRequest request) {
      ReentrantLock lock = this.flowLock;
      LorvevelLogger log = this.logger;
      String tag = "LorvevelSDK";
      log.d(tag, LogUtil.startLog(log, tag, "function = addFlow-begin", "state = addFlow: ").append(request.flowType).toString());
      // The request is queued before locking, so even if both lock attempts fail it stays in the
      // queue and is run by a later runNextFlow.
      this.flowQueue.add(request);

      try {
         // The untimed tryLock takes a free lock at once, ignoring fairness; only if that fails
         // does the timed attempt wait up to 3000 ms.
         if(lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            if(this.runningFlow == null) {
               // runNextFlow takes the same lock again; it is reentrant, so this thread's hold
               // count simply rises to two.
               this.runNextFlow();
            } else {
               log.d(tag, "state = mRunningFlow: " + this.runningFlow.flowType);
            }
         }
      } catch (Exception e) {
         log.e(e);
      } finally {
         // The lock may never have been acquired (both attempts failed or the wait was
         // interrupted), and unlocking an unheld ReentrantLock throws.
         if (lock.isHeldByCurrentThread()) {
            lock.unlock();
         }
      }

      log.d(tag, "function = addFlow-end");
   }

   public final void runNextFlow() {
      ReentrantLock lock = this.flowLock;
      LorvevelLogger log = this.logger;
      String tag = "LorvevelSDK";
      log.d(tag, "function = runNextFlow-begin");

      try {
         if(lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            ConcurrentLinkedQueue queue = this.flowQueue;
            // An empty queue resets runningFlow to null, so the next addFlow starts its request
            // straight away.
            if(queue.isEmpty()) {
               this.runningFlow = null;
               log.d(tag, "state = mFlowQueue-isEmpty");
               return;
            }

            // poll can still return null if another thread drained the queue after the isEmpty
            // check; runningFlow then stays null.
            FlowRequest next = (FlowRequest)queue.poll();
            this.runningFlow = next;
            if(next == null) {
               log.d(tag, "state = mRunningFlow is null");
               return;
            }

            // Runs under the lock; execFlow may call runNextFlow again, which re-enters the lock
            // on this thread.
            this.execFlow(next);
         }
      } catch (Exception e) {
         log.e(e);
         // The failed request was already removed by poll, so clearing runningFlow and recursing
         // moves to the next one; the recursion ends once the queue is empty.
         this.runningFlow = null;
         this.runNextFlow();
      } finally {
         if (lock.isHeldByCurrentThread()) {
            lock.unlock();
         }
      }

      log.d(tag, "function = runNextFlow-end");
   }

   /**
    * Called from runNextFlow with flowLock held and runningFlow already set to this request.
    */
   public final void execFlow(FlowRequest request) {
      LorvevelLogger log = this.logger;
      String tag = "LorvevelSDK";
      log.d(tag, "function = execFlow-begin");
      boolean ret;
      // Routing keys on the enum ordinal of request.flowType, so inserting or reordering constants in
      // that enum moves requests to a different control. Ordinals 0 to 4 go to the PEQ control,
      // 30, 31, 32 and 41 to the common control, and any ordinal not listed to the chip-specific
      // device control.
      switch (request.flowType.ordinal()) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
         // Uses the peqControl field rather than getPeqControl, so the PEQ control must have been
         // created earlier through that getter.
         ret = this.peqControl.execFlow(request);
         break;
      case 30:
      case 31:
      case 32:
      case 41:
         // Likewise reads the commonControl field directly, so getCommonControl must have run
         // before such a request arrives.
         ret = this.commonControl.execFlow(request);
         break;
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 91:
      case 92:
      case 93:
      case 94:
      case 95:
      case 96:
      case 97:
      case 98:
      case 99:
      case 100:
      case 101:
      case 102:
      case 103:
      case 104:
      case 105:
      case 106:
      case 107:
      case 108:
      case 109:
      case 110:
      case 111:
      case 112:
      case 113:
      case 114:
      case 115:
      case 116:
      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      case 142:
      case 143:
      case 145:
      case 146:
      case 147:
      case 148:
      case 149:
      case 150:
      case 151:
      case 152:
      case 153:
      case 154:
      case 155:
      case 156:
      case 157:
      case 158:
      case 159:
      case 160:
      case 161:
      case 162:
      case 163:
      case 164:
      case 165:
      case 166:
      case 167:
      case 168:
      case 169:
      case 170:
      case 171:
      case 176:
      case 177:
         throw null;
      default:
         // Goes through getDeviceControl, which may build or replace the chip control for the
         // current chipType before the request is handed over; for example ordinal 5 lands here.
         LorvevelDeviceControl control = this.getDeviceControl();
         ret = ((LorvevelControlBase)control).execFlow(request);
      }

      // True leaves runningFlow set and the queue waiting; only a false result advances to the
      // next queued request from here.
      if(!ret) {
         log.d(tag, "state = ret is false");
         this.runningFlow = null;
         this.runNextFlow();
      }

      log.d(tag, "function = execFlow-end");
   }

   public final CommonControl getCommonControl() {
      DeviceConnector currentConnector = this.connector;
      LorvevelLogger log = this.logger;
      String tag = "LorvevelSDK";
      // Unlike the other getters this one does not require isChipInitialized, only a connector.
      if(currentConnector == null) {
         log.d(tag, "error = mLorvevelConnector is null");
         return null;
      } else {
         CommonControl control = this.commonControl;
         if(control == null) {
            log.d(tag, "state = create LorvevelCommonControl");
            this.commonControl = new CommonControl(this, connector);
         } else if(this.isDifferentDevice(control.device)) {
            this.commonControl.commonMgr.destroy();
            log.d(tag, "state = create another LorvevelCommonControl");
            this.commonControl = new CommonControl(this, connector);
         }

         // The chip type name is pushed on every call, so a chipType change after creation still
         // reaches the manager.
         this.commonControl.commonMgr.setChipType(this.chipType.getName());
         return this.commonControl;
      }
   }

   public final LorvevelDeviceControl getDeviceControl() {
      DeviceConnector currentConnector = this.connector;
      LorvevelLogger log = this.logger;
      String tag = "LorvevelSDK";
      if(currentConnector == null) {
         log.d(tag, "error = mLorvevelConnector is null");
         return null;
      } else if(!this.isChipInitialized) {
         log.d(tag, "error = chip not initialized");
         return null;
      }

      // Each chip family keeps its own cached control, so switching between families leaves the
      // other families' controls in place.
      switch (this.chipType) {
      case AB155x: {
         Ab155xDeviceControl control = this.ab155xDeviceControl;
         if (control == null) {
            log.d(tag, "state = create AB155xDeviceControl");
            this.ab155xDeviceControl = new Ab155xDeviceControl(this, currentConnector);
         } else if (this.isDifferentDevice(control.agentDevice)) {
            this.ab155xDeviceControl.mmiManager.destroy();
            log.d(tag, "state = create another AB155xDeviceControl");
            this.ab155xDeviceControl = new Ab155xDeviceControl(this, currentConnector);
         }
         return this.ab155xDeviceControl;
      }
      case AB1562:
      case AB1562E: {
         AB1562DeviceControl control = this.ab1562DeviceControl;
         if (control == null) {
            log.d(tag, "state = create AB1562DeviceControl");
            this.ab1562DeviceControl = new AB1562DeviceControl(this, currentConnector);
         } else if (this.isDifferentDevice(control.localDevice)) {
            this.ab1562DeviceControl.mmiManager.destroy();
            log.d(tag, "state = create another AB1562DeviceControl");
            this.ab1562DeviceControl = new AB1562DeviceControl(this, currentConnector);
         }
         return this.ab1562DeviceControl;
      }
      case AB1568:
      // The two dual variants here share the AB1568 device control but, in getFotaControl, get the
      // relay FOTA control instead.
      case AB1565_DUAL:
      case AB1568_DUAL: {
         AB1568DeviceControl control = this.ab1568DeviceControl;
         if (control == null) {
            log.d(tag, "state = create AB1568DeviceControl");
            this.ab1568DeviceControl = new AB1568DeviceControl(this, currentConnector);
         } else if (this.isDifferentDevice(control.device)) {
            this.ab1568DeviceControl.mmiManager.destroy();
            log.d(tag, "state = create another AB1568DeviceControl");
            this.ab1568DeviceControl = new AB1568DeviceControl(this, currentConnector);
         }
         return this.ab1568DeviceControl;
      }
      case AB1568_V3:
      case AB158x:
      case AB157x:
      case AB159x:
      case AB1565_DUAL_V3:
      case AB1568_DUAL_V3:
      case AB158x_DUAL:
      case AB157x_DUAL: {
         DeviceControlImpl control = this.ab158xDeviceControl;
         if (control == null) {
            log.d(tag, "state = create AB158xDeviceControl");
            this.ab158xDeviceControl = new DeviceControlImpl(this, currentConnector);
         } else if (this.isDifferentDevice(control.agentDevice)) {
            this.ab158xDeviceControl.agentCommands.destroy();
            log.d(tag, "state = create another AB158xDeviceControl");
            this.ab158xDeviceControl = new DeviceControlImpl(this, currentConnector);
         }
         return this.ab158xDeviceControl;
      }
      // Any chip type not listed, including the starting UNKNOWN, yields null.
      default:
         return null;
      }
   }

   public final LorvevelPEQControl getPeqControl() {
      DeviceConnector currentConnector = this.connector;
      LorvevelLogger log = this.logger;
      String tag = "LorvevelSDK";
      if(currentConnector == null) {
         log.d(tag, "error = mLorvevelConnector is null");
         return null;
      } else if(!this.isChipInitialized) {
         log.d(tag, "error = chip not initialized");
         return null;
      }

      LorvevelPEQControl control = this.peqControl;
      if(control == null) {
         log.d(tag, "state = create LorvevelPEQControl");
         this.peqControl = new LorvevelPEQControl(this, this.connector);
      } else if(this.isDifferentDevice(control.device)) {
         // The old control's register config is released before a new control replaces it.
         this.peqControl.chipRegisterConfig.release();
         log.d(tag, "state = create another LorvevelPEQControl");
         this.peqControl = new LorvevelPEQControl(this, this.connector);
      }

      ChipRegisterConfig config = this.peqControl.chipRegisterConfig;
      // Newer chip families use a different set of register ids
      if(!(config.chipName = this.chipType.getName()).equalsIgnoreCase("AB158x") && !config.chipName.equalsIgnoreCase("AB157x")
            && !config.chipName.equalsIgnoreCase("AB1568_V3") && !config.chipName.equalsIgnoreCase("AB1565_DUAL_V3")
            && !config.chipName.equalsIgnoreCase("AB1568_DUAL_V3") && !config.chipName.equalsIgnoreCase("AB158x_DUAL")
            && !config.chipName.equalsIgnoreCase("AB157x_DUAL") && !config.chipName.equalsIgnoreCase("AB159x")) {
         // These ids are static, so the values set by the most recent getPeqControl call hold for
         // every ChipRegisterConfig instance.
         ChipRegisterConfig.baseRegisterId = 62003;
         ChipRegisterConfig.nextRegisterId = 62004;
         ChipRegisterConfig.extendedRegisterId = 62048;
      } else {
         ChipRegisterConfig.baseRegisterId = 58369;
         ChipRegisterConfig.nextRegisterId = 58370;
         ChipRegisterConfig.extendedRegisterId = 58384;
      }

      return this.peqControl;
   }

   public final LorvevelFOTAControl getFotaControl() {
      DeviceConnector currentConnector = this.connector;
      LorvevelLogger log = this.logger;
      String tag = "LorvevelSDK";
      if(currentConnector == null) {
         log.d(tag, "error = mLorvevelConnector is null");
         return null;
      } else if(!this.isChipInitialized) {
         log.d(tag, "error = chip not initialized");
         return null;
      }

      switch(this.chipType) {
      case AB155x: {
         AB155xFotaControl control = this.ab155xFotaControl;
         if(control == null) {
            log.d(tag, "state = create AB155xFotaControl");
            this.ab155xFotaControl = new AB155xFotaControl(this, this.connector);
         } else if(this.isDifferentDevice(control.device)) {
            this.ab155xFotaControl.destroy();
            log.d(tag, "state = create another AB155xFotaControl");
            this.ab155xFotaControl = new AB155xFotaControl(this, this.connector);
         }

         return this.ab155xFotaControl;
      }
      case AB1562:
      case AB1562E: {
         AB1562FotaControl control = this.ab1562FotaControl;
         if(control == null) {
            log.d(tag, "state = create AB1562FotaControl");
            this.ab1562FotaControl = new AB1562FotaControl(this, this.connector);
         } else if(this.isDifferentDevice(control.device)) {
            this.ab1562FotaControl.destroy();
            log.d(tag, "state = create another AB1562FotaControl");
            this.ab1562FotaControl = new AB1562FotaControl(this, this.connector);
         }

         return this.ab1562FotaControl;
      }
      case AB1568:
      // AB1568 and AB1568_V3 use the two-argument constructor; the next group shares the same
      // field but passes an extra 0.
      case AB1568_V3: {
         AB1568FotaControl control = this.ab1568FotaControl;
         if(control == null) {
            log.d(tag, "state = create AB1568FotaControl");
            this.ab1568FotaControl = new AB1568FotaControl(this, this.connector);
         } else if(this.isDifferentDevice(control.device)) {
            this.ab1568FotaControl.destroy();
            log.d(tag, "state = create another AB1568FotaControl");
            this.ab1568FotaControl = new AB1568FotaControl(this, this.connector);
         }

         return this.ab1568FotaControl;
      }
      case AB158x:
      case AB157x:
      case AB159x: {
         // Because only the device address is compared, a chip type change between these two
         // groups on the same device keeps the control built by the other constructor.
         AB1568FotaControl control = this.ab1568FotaControl;
         if(control == null) {
            log.d(tag, "state = create AB1568FotaControl");
            this.ab1568FotaControl = new AB1568FotaControl(this, this.connector, 0);
         } else if(this.isDifferentDevice(control.device)) {
            this.ab1568FotaControl.destroy();
            log.d(tag, "state = create another AB1568FotaControl");
            this.ab1568FotaControl = new AB1568FotaControl(this, this.connector, 0);
         }

         return this.ab1568FotaControl;
      }
      case AB1565_DUAL:
      case AB1568_DUAL:
      case AB1565_DUAL_V3:
      case AB1568_DUAL_V3: {
         AB1568RelayFotaControl relayControl = this.ab1568RelayFotaControl;
         if(relayControl == null) {
            log.d(tag, "state = create AB1568RelayFotaControl");
            DeviceConnector relayConnector = this.connector;
            // Fields are all assigned before init and registerCallbacks are called.
            AB1568RelayFotaControl created = new AB1568RelayFotaControl();
            created.logger = LorvevelLogger.getInstance();
            created.fotaLock = new ReentrantLock();
            created.isRunning = false;
            created.retryCount = 0;
            created.isEnabled = true;
            created.syncObject = new Object();
            // One page here; the AB158x_DUAL and AB157x_DUAL block builds the same object with
            // pageCount 2, its only other difference being the log text.
            created.pageCount = 1;
            created.fotaCallback = new FotaAppListener(created, 1);
            created.fotaListener = new FotaListener(created, 1);
            created.sdkManager = this;
            created.connector = relayConnector;
            created.init();
            created.registerCallbacks();
            this.ab1568RelayFotaControl = created;
         } else if(this.isDifferentDevice(relayControl.device)) {
            this.ab1568RelayFotaControl.destroy();
            this.ab1568RelayFotaControl = null;
            // After clearing the field the recursive call takes the null branch and builds a fresh
            // relay control, so recursion goes only one level deep while chipType is unchanged.
            return this.getFotaControl();
         }

         return this.ab1568RelayFotaControl;
      }
      case AB158x_DUAL:
      case AB157x_DUAL: {
         AB1568RelayFotaControl relayControl = this.ab1568RelayFotaControl;
         if(relayControl == null) {
            log.d(tag, "state = create AB1568RelayFotaControl:2 pages");
            DeviceConnector relayConnector = this.connector;
            AB1568RelayFotaControl created = new AB1568RelayFotaControl();
            created.logger = LorvevelLogger.getInstance();
            created.fotaLock = new ReentrantLock();
            created.isRunning = false;
            created.retryCount = 0;
            created.isEnabled = true;
            created.syncObject = new Object();
            created.fotaCallback = new FotaAppListener(created, 1);
            created.fotaListener = new FotaListener(created, 1);
            created.sdkManager = this;
            created.connector = relayConnector;
            created.pageCount = 2;
            created.init();
            created.registerCallbacks();
            this.ab1568RelayFotaControl = created;
         } else if(this.isDifferentDevice(relayControl.device)) {
            this.ab1568RelayFotaControl.destroy();
            this.ab1568RelayFotaControl = null;
            return this.getFotaControl();
         }

         return this.ab1568RelayFotaControl;
      }
      default:
         return null;
      }
   }

   public final void setDeviceRoleIndex(int index) {
      this.deviceRoleIndex = index;
      LorvevelLogger log = this.logger;
      String tag = "LorvevelSDK";
      log.d(tag, "gDeviceRoleIndex = " + this.deviceRoleIndex);
      AB1568FotaControl fotaControl = this.ab1568FotaControl;
      if(fotaControl != null) {
         FotaStateMachine stateMachine = fotaControl.stateMachine;
         if(stateMachine != null) {
            // Only index 64 sets the flag true; any other value, such as the starting -1, sets it
            // false, and the event below is sent either way.
            stateMachine.checkConnectedRolePass = this.deviceRoleIndex == 64;
            String passLog = "mCheckConnectedRolePass = " + stateMachine.checkConnectedRolePass;
            LorvevelLogger machineLogger = stateMachine.logger;
            StringBuilder builder = LogUtil.startLog(machineLogger, "LorvevelLeaFotaStateMachine", passLog, "onStateUpdate action: ");
            FotaEvent event = FotaEvent.CheckConnectedRolePass;
            machineLogger.d("LorvevelLeaFotaStateMachine", builder.append(event).toString());
            Message message = new Message();
            message.what = 16;
            message.obj = event;
            Handler machineHandler = stateMachine.handler;
            // With no handler on the state machine the message is dropped and only the log line
            // remains.
            if(machineHandler != null) {
               machineHandler.sendMessage(message);
            }
         }
      }

   }

   public final void destroy() {
      ReentrantLock lock = this.flowLock;
      LorvevelLogger log = this.logger;
      String tag = "LorvevelSDK";
      log.d(tag, "function = destroy()");

      try {
         if(lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            // destroyManagers takes flowLock again on this thread, which the reentrant lock
            // allows.
            this.destroyManagers();
            AB155xFotaControl ab155xFota = this.ab155xFotaControl;
            // Unlike the device controls, which destroyManagers releases but keeps, each FOTA
            // control is destroyed and its field cleared, so the next getFotaControl builds a new
            // one.
            if(ab155xFota != null) {
               ab155xFota.destroy();
               this.ab155xFotaControl = null;
            }

            AB1562FotaControl ab1562Fota = this.ab1562FotaControl;
            if(ab1562Fota != null) {
               ab1562Fota.destroy();
               this.ab1562FotaControl = null;
            }

            AB1568FotaControl ab1568Fota = this.ab1568FotaControl;
            if(ab1568Fota != null) {
               ab1568Fota.destroy();
               this.ab1568FotaControl = null;
            }

            AB1568RelayFotaControl relayFota = this.ab1568RelayFotaControl;
            if(relayFota != null) {
               relayFota.destroy();
               this.ab1568RelayFotaControl = null;
            }

            // The connector is destroyed last, after every control that was built on it has been
            // released.
            this.connector.destroy();
         }
      } catch (Exception e) {
         log.e(e);
         // Any exception is logged and ends the teardown; the finally block still releases the
         // lock.
         return;
      } finally {
         if (lock.isHeldByCurrentThread()) {
            lock.unlock();
         }
      }

   }

   public final void setPartnerExisting(boolean partnerExisting) {
      this.isPartnerExisting = partnerExisting;
      LorvevelLogger log = this.logger;
      String tag = "LorvevelSDK";
      log.d(tag, "gIsPartnerExisting = " + this.isPartnerExisting);
      AB1568FotaControl fotaControl = this.ab1568FotaControl;
      if(fotaControl != null) {
         FotaStateMachine stateMachine = fotaControl.stateMachine;
         if(stateMachine != null) {
            // Forwarded only when the AB1568 FOTA control and its state machine both exist;
            // otherwise the value is just stored.
            stateMachine.setPartnerExisting(this.isPartnerExisting);
         }
      }

   }

   /**
    * The TWS connect status read, the last step of the set-up: whether the partner is connected.
    * With the partner there, an LE earbud's role is checked again (the connector's role check after
    * set-up, mode 4), so the LE Audio update's state machine hears the role pass once it knows the
    * pair is back (ReconnectionState needs both).
    */
   public final void setTwsConnectStatus(Boolean connected) {
      // connected must not be null, since passing it to the boolean parameter unboxes it.
      this.setPartnerExisting(connected);
      if (Boolean.TRUE.equals(connected)) {
         // Runs only when connected is TRUE; false leaves the role unchecked.
         this.connector.checkDeviceRole();
      }
   }

   public final boolean isDifferentDevice(LorvevelDevice device) {
      // The stored control's device, the connector and its device must all be non-null; an equal
      // target address returns false, so the cached control is reused.
      return !device.getTargetAddr().equals(this.connector.device.getTargetAddr());
   }

   public final void destroyManagers() {
      ReentrantLock lock = this.flowLock;
      LorvevelLogger log = this.logger;
      String tag = "LorvevelSDK";
      log.d(tag, "function = destroyMgr-begin");

      try {
         // Releases each existing control's managers but leaves the control fields set, so a later
         // getter with the same device address returns the same objects.
         if(lock.tryLock() || lock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
            Ab155xDeviceControl ab155xControl = this.ab155xDeviceControl;
            if(ab155xControl != null) {
               ab155xControl.mmiManager.destroy();
            }

            AB1562DeviceControl ab1562Control = this.ab1562DeviceControl;
            if(ab1562Control != null) {
               ab1562Control.mmiManager.destroy();
               this.ab1562DeviceControl.environmentDetectionManager.destroy();
            }

            AB1568DeviceControl ab1568Control = this.ab1568DeviceControl;
            if(ab1568Control != null) {
               // The AB1568 control's device channel is destroyed before its MMI and environment
               // detection managers.
               ab1568Control.deviceChannel.destroy();
               this.ab1568DeviceControl.mmiManager.destroy();
               this.ab1568DeviceControl.environmentDetectionManager.destroy();
            }

            DeviceControlImpl ab158xControl = this.ab158xDeviceControl;
            if(ab158xControl != null) {
               ab158xControl.ancTaskQueue.destroy();
               ab158xControl.deviceChannel.destroy();
               this.ab158xDeviceControl.agentCommands.destroy();
               this.ab158xDeviceControl.advancedControl.destroy();
            }

            LorvevelPEQControl peq = this.peqControl;
            if(peq != null) {
               // The PEQ control only releases its register config; the static register ids stay
               // as last set.
               peq.chipRegisterConfig.release();
            }

            CommonControl common = this.commonControl;
            if(common != null) {
               common.commonMgr.destroy();
            }
         }
      } catch (Exception e) {
         log.e(e);
      } finally {
         if (lock.isHeldByCurrentThread()) {
            lock.unlock();
         }
      }

      log.d(tag, "function = destroyMgr-end");
   }
}
