/*
 * Fans each notification out to every value in the listeners map, with each method casting the
 * values to the listener interface it needs: AncListener, MmiListener or ListenerEntry. Callers
 * set listeners and logger before any call, since the constructor leaves both null and every
 * method reads listeners. Iteration over the map's values is weakly consistent, so listeners added
 * or removed during a call may or may not be reached, and no ConcurrentModificationException is
 * thrown. Most methods log a fixed tag first, then pass their arguments unchanged to one callback,
 * whose name often differs from the method's.
 */
package fota;

import com.lorvevel.liblogger.LorvevelLogger;
import app.anc.AncListener;
import ancdata.AdaptiveAncStatus;
import ancdata.EnvDetectionData;
import constant.FotaError;
import constant.FotaStage;
import lorvevel.device.control.FotaAgentWrapper;
import util.ByteUtil;
import app.lorvevel.handler.ListenerManager;
import app.lorvevel.mmi.MmiListener;
import role.FotaRole;
import text.StringUtil;
import errorformat.FotaErrorFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public final class ListenerMgr {
    /**
     * Read only by onStopped: 1 selects MMI listeners and any other value selects ANC listeners.
     */
    public final int type;
    /**
     * A raw map whose values each method casts; keys are never read here, and a value of the wrong
     * interface type throws ClassCastException mid-loop, so listeners after it are not reached.
     */
    public ConcurrentHashMap listeners;
    public LorvevelLogger logger;

    public ListenerMgr(int i) {
        this.type = i;
    }

    /**
     * Each ANC listener gets onOutOfEarDetectionUpdated with the same data object.
     */
    public final void notifyEnvironmentDetectionInfo(EnvDetectionData envDetectionData) {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelAncListenerMgr", "notifyEnvironmentDetectionInfo");
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            AncListener ancListener = (AncListener) it.next();
            if (ancListener != null) {
                ancListener.onOutOfEarDetectionUpdated(envDetectionData);
            }
        }
    }

    /**
     * Both bytes go unchanged to onModuleStatus.
     */
    public final void notifyEnvironmentDetectionStatus(byte b, byte b2) {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelAncListenerMgr", "notifyEnvironmentDetectionStatus");
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            AncListener ancListener = (AncListener) it.next();
            if (ancListener != null) {
                ancListener.onModuleStatus(b, b2);
            }
        }
    }

    /**
     * The array is passed by reference, so every listener sees the same bytes, and a change made
     * by one is seen by those called after it.
     */
    public final void notifyFullAdaptiveAncPerformanceData(FotaRole fotaRole, byte b, byte[] bArr) {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelAncListenerMgr", "notifyFullAdaptiveAncPerformanceData");
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            AncListener ancListener = (AncListener) it.next();
            if (ancListener != null) {
                ancListener.onRawDataUpdate(fotaRole, b, bArr);
            }
        }
    }

    /**
     * Forwards to onUserTriggerEvent.
     */
    public final void notifyFullAdaptiveAncStatus(byte b, AdaptiveAncStatus adaptiveAncStatus) {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelAncListenerMgr", "notifyFullAdaptiveAncStatus");
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            AncListener ancListener = (AncListener) it.next();
            if (ancListener != null) {
                ancListener.onUserTriggerEvent(b, adaptiveAncStatus);
            }
        }
    }

    /**
     * Unlike its neighbours this method logs nothing before forwarding to onValueUpdate.
     */
    public final void notifyAncValue(int i, Object obj) {
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            AncListener ancListener = (AncListener) it.next();
            if (ancListener != null) {
                ancListener.onValueUpdate(i, obj);
            }
        }
    }

    /**
     * Forwards to onTriggerStatus.
     */
    public final void notifyAdaptiveEqDetectionStatus(byte b, byte b2) {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqDetectionStatus");
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            AncListener ancListener = (AncListener) it.next();
            if (ancListener != null) {
                ancListener.onTriggerStatus(b, b2);
            }
        }
    }

    /**
     * Forwards role and index to onSourceEvent.
     */
    public final void notifyAdaptiveEqIndex(FotaRole fotaRole, byte b) {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqIndex");
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            AncListener ancListener = (AncListener) it.next();
            if (ancListener != null) {
                ancListener.onSourceEvent(fotaRole, b);
            }
        }
    }

    /**
     * Forwards role and status to onSourceStatus.
     */
    public final void notifyAdaptiveEqOutOfEarDetectionStatus(FotaRole fotaRole, byte b) {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqOutOfEarDetectionStatus");
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            AncListener ancListener = (AncListener) it.next();
            if (ancListener != null) {
                ancListener.onSourceStatus(fotaRole, b);
            }
        }
    }

    /**
     * Forwards both bytes to onCoefUpdated.
     */
    public final void notifyAdaptiveEqSuspendUpdateStatus(byte b, byte b2) {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelAncListenerMgr", "notifyAdaptiveEqSuspendUpdateStatus");
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            AncListener ancListener = (AncListener) it.next();
            if (ancListener != null) {
                ancListener.onCoefUpdated(b, b2);
            }
        }
    }

    /**
     * Forwards both bytes to onPairUpdate.
     */
    public final void notifyWindDetectionStatus(byte b, byte b2) {
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelAncListenerMgr", "notifyWindDetectionStatus");
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            AncListener ancListener = (AncListener) it.next();
            if (ancListener != null) {
                ancListener.onPairUpdate(b, b2);
            }
        }
    }

    public final void onStopped(String str) {
        // The same string reaches onStopped on either interface; type chooses the cast and the log
        // tag.
        switch (this.type) {
            case 1:
                String strJ = StringUtil.concat("onStopped: ", str);
                LorvevelLogger lorvevelLogger = this.logger;
                lorvevelLogger.d("LorvevelMmiListenerMgr", strJ);
                ConcurrentHashMap concurrentHashMap = this.listeners;
                Iterator it = concurrentHashMap.values().iterator();
                while (it.hasNext()) {
                    MmiListener mmiListener = (MmiListener) it.next();
                    if (mmiListener != null) {
                        mmiListener.onStopped(str);
                    }
                }
                break;
            default:
                String strJ2 = StringUtil.concat("onStopped: ", str);
                LorvevelLogger lorvevelLogger2 = this.logger;
                lorvevelLogger2.d("LorvevelAncListenerMgr", strJ2);
                ConcurrentHashMap concurrentHashMap2 = this.listeners;
                Iterator it2 = concurrentHashMap2.values().iterator();
                while (it2.hasNext()) {
                    AncListener ancListener = (AncListener) it2.next();
                    if (ancListener != null) {
                        ancListener.onStopped(str);
                    }
                }
                break;
        }
    }

    /**
     * Fills in the message from FotaErrorFormatter.describe and delegates to the three-argument
     * form.
     */
    public final void notifyError2(FotaStage fotaStage, FotaError fotaError) {
        notifyError2(fotaStage, fotaError, FotaErrorFormatter.describe(fotaError));
    }

    /**
     * The message is only logged; listeners receive stage and error as enum ordinals.
     */
    public final void notifyError2(FotaStage fotaStage, FotaError fotaError, String str) {
        String strJ = StringUtil.concat("notifyAppListenerError: ", str);
        LorvevelLogger lorvevelLogger = this.logger;
        lorvevelLogger.d("LorvevelFotaListenerMgr", strJ);
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            ListenerEntry listenerEntry = (ListenerEntry) it.next();
            if (listenerEntry != null) {
                // Ordinals follow enum declaration order, so reordering FotaStage or FotaError
                // constants changes the numbers onError receives.
                int stageOrdinal = fotaStage.ordinal();
                int errorOrdinal = fotaError.ordinal();
                // Only kind 0 entries pass the error on; other kinds are skipped.
                switch (listenerEntry.kind) {
                    case 0: {
                        // forward the error to the FOTA extension listeners of the owning manager
                        ListenerManager exListenerMgr = ((RaceFotaManager) listenerEntry.target).fotaControl;
                        exListenerMgr.logger.d("LorvevelFotaExListenerMgr", "notifyError(), stageEnum= " + stageOrdinal + ", errorEnum= " + errorOrdinal);
                        Iterator exIt = exListenerMgr.listenerMap.values().iterator();
                        while (exIt.hasNext()) {
                            FotaAgentWrapper fotaExListener = (FotaAgentWrapper) exIt.next();
                            if (fotaExListener != null) {
                                fotaExListener.onError(stageOrdinal, errorOrdinal);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    public final void notifyFotaMessage(String str) {
        LorvevelLogger lorvevelLogger = this.logger;
        // The message goes to the log under the FOTA listener tag.
        lorvevelLogger.d("LorvevelFotaListenerMgr", str);
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            ListenerEntry listenerEntry = (ListenerEntry) it.next();
        }
    }

    public final void notifyFotaStatus(byte b, String str, int i) {
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            ListenerEntry listenerEntry = (ListenerEntry) it.next();
        }
    }

    /**
     * Forwards all three arguments to notifyDeviceName.
     */
    public final void notifyRoleChange(byte b, boolean z, String str) {
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            MmiListener mmiListener = (MmiListener) it.next();
            if (mmiListener != null) {
                mmiListener.notifyDeviceName(b, z, str);
            }
        }
    }

    public final void notifyIrOnOff(byte b) {
        LorvevelLogger lorvevelLogger = this.logger;
        // The byte is logged as hex before it reaches notifyAutoPause.
        lorvevelLogger.d("LorvevelMmiListenerMgr", "notifyIrOnOff: " + ByteUtil.byteToHex(b));
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            MmiListener mmiListener = (MmiListener) it.next();
            if (mmiListener != null) {
                mmiListener.notifyAutoPause(b);
            }
        }
    }

    /**
     * Each MMI listener gets notifyGetGestureInfo with b only.
     */
    public final void notifyMmiList(byte b, ArrayList list) {
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            MmiListener mmiListener = (MmiListener) it.next();
            if (mmiListener != null) {
                mmiListener.notifyGetGestureInfo(b);
            }
        }
    }

    /**
     * Forwards both bytes to notifyBattery.
     */
    public final void notifyMmiEvent(byte b, byte b2) {
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            MmiListener mmiListener = (MmiListener) it.next();
            if (mmiListener != null) {
                mmiListener.notifyBattery(b, b2);
            }
        }
    }

    public final void notifyMmiFinish(byte b, byte b2) {
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            MmiListener mmiListener = (MmiListener) it.next();
            if (mmiListener != null) {
                if (b2 == 0) {
                    mmiListener.notifySetKeyMap();
                } else {
                    mmiListener.notifySetKeyMap();
                }
            }
        }
    }

    public final void notifyMmiNoArgEvent(byte b, byte b2) {
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            MmiListener mmiListener = (MmiListener) it.next();
            if (mmiListener != null) {
                if (b2 == 0) {
                    mmiListener.notifySetVaIndex();
                } else {
                    mmiListener.notifySetVaIndex();
                }
            }
        }
    }

    /**
     * Forwards both ints to notifyUpdateDeviceStatus.
     */
    public final void notifyMmiValue(int i, int i2) {
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            MmiListener mmiListener = (MmiListener) it.next();
            if (mmiListener != null) {
                mmiListener.notifyUpdateDeviceStatus(i, i2);
            }
        }
    }

    public final void notifyMmiToggle(byte b, byte b2) {
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            MmiListener mmiListener = (MmiListener) it.next();
            if (mmiListener != null) {
                // b2 of zero sends true and any other value false, with b passed through; for
                // example b2 = 3 calls notifyReloadNv(false, b).
                if (b2 == 0) {
                    mmiListener.notifyReloadNv(true, b);
                } else {
                    mmiListener.notifyReloadNv(false, b);
                }
            }
        }
    }

    public final void notifyMmiVoidEvent(byte b, byte b2) {
        ConcurrentHashMap concurrentHashMap = this.listeners;
        Iterator it = concurrentHashMap.values().iterator();
        while (it.hasNext()) {
            MmiListener mmiListener = (MmiListener) it.next();
            if (mmiListener != null) {
                if (b2 == 0) {
                    mmiListener.notifySetAncPassThruGain();
                } else {
                    mmiListener.notifySetAncPassThruGain();
                }
            }
        }
    }
}
