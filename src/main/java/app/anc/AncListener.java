/*
 * Callback contract for ANC device events; implementations are registered with
 * AncManager.addListener under a tag, and AncManager calls back on every registered listener when
 * it decodes a matching device notification.
 */
package app.anc;

import ancdata.AdaptiveAncStatus;
import ancdata.EnvDetectionData;
import ancdata.TriggerCoef;

import role.FotaRole;

/*  Interface for receiving notifications about ANC (Active Noise Cancellation) state changes.  */
public interface AncListener {

    void onCoefUpdated(byte userTriggerUpdateWriteConfirm, byte value);
    void onValueUpdate(int moduleID, Object updateValue);
    void onDataUpdate(byte moduleID, byte[] updateValue);
    void onLevelUpdate(byte moduleID, short updateValue);
    void onModuleStatus(byte moduleID, byte updateValue);
    void onPairStatus(byte moduleID, byte updateValue);
    void onPairUpdate(byte moduleID, byte updateValue);
    void onSourceStatus(FotaRole role, byte updateValue);
    void onTripleStatus(byte role, byte moduleID, byte updateValue);
    void onTriggerStatus(byte moduleID, byte updateValue);

    void onOutOfEarDetectionUpdated(EnvDetectionData searchModeSet);

    /**
     * AncManager passes moduleID 302 when a command-3607 notification carries bytes 0,3 at offsets
     * 6-7, and 303 when they are 0,0; errorReason is byte 8 of that packet, sign-extended from a
     * byte.
     */
    void onEventStatus(int moduleID, int errorReason);
    void onResponseTimeout();
    void onRawDataUpdate(FotaRole role, byte setEarDetectionFunction, byte[] updateValue);


    void OnRespSuccess(String ancMode);

    void onStopped(String errorCode);

    void onUserTriggerEvent(byte userTriggerStatus, AdaptiveAncStatus tunePhase);
    void onSourceEvent(FotaRole role, byte updateValue);
    void onTriggerCoefChanged(TriggerCoef trigger_coefs);

    void onStateReset();
}
