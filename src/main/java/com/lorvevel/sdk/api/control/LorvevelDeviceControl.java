/*
 * Declares the device API of one chip family, as callers see it once a link is up. Two calls
 * manage global listeners for the device's own notifications, one returns the family's MMI
 * manager, and the rest are feature calls. Every feature call ends with a LorvevelDeviceListener
 * that receives that call's own answer. The features cover RenmeZo broadcast (BIS) reception, DSP
 * suspend and resume, ANC user-trigger calibration, group chat, NVKEY access, adaptive EQ and ANC,
 * detection switches, gestures, game audio, battery, find-my-buds and device information.
 */
package com.lorvevel.sdk.api.control;

import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncUserTriggerSettings;
import com.lorvevel.sdk.api.message.LorvevelCmdSettings;
import com.lorvevel.sdk.api.message.LorvevelEarCanalCompensationInfo;
import com.lorvevel.sdk.api.message.LorvevelFullAdaptiveAncInfo;
import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;
import com.lorvevel.sdk.api.message.LorvevelNvkeyInfo;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoBroadcastSource;
import com.lorvevel.sdk.api.message.LorvevelRenmeZoSubGroup;
import com.lorvevel.sdk.api.message.LorvevelSidetoneInfo;

import java.util.List;

/**
 * The device API of one chip family. Each call queues a request and answers later through the
 * given listener (which may be null when the caller wants no answer); a chip that lacks a feature
 * logs "Not support" and does not answer. Global listeners get the device's own notifications
 * through {@link LorvevelDeviceListener#onChanged}.
 */
public interface LorvevelDeviceControl {
    /**
     * A global listener is not tied to any one call, so it keeps getting notifications until it is
     * passed to unregisterGlobalListener.
     */
    void registerGlobalListener(LorvevelDeviceListener listener);

    /**
     * Takes the same listener object that was registered, so a caller has to keep its reference to
     * be able to remove it.
     */
    void unregisterGlobalListener(LorvevelDeviceListener listener);

    /** The chip family's MMI manager. */
    Object getLorvevelMmiMgr();

    /**
     * The broadcast code is passed as raw bytes, and this signature fixes no length for it.
     * Sources and subgroups are passed as their own message types.
     */
    void getRenmeZoBisState(LorvevelDeviceListener mListener);
    void selectRenmeZoBroadcastSource(LorvevelRenmeZoBroadcastSource broadcastSource, LorvevelDeviceListener mListener);
    void stopRenmeZoBis(LorvevelDeviceListener mListener);
    void resetRenmeZoBis(LorvevelDeviceListener mListener);
    void setRenmeZoBroadcastCode(byte[] bytes, LorvevelDeviceListener mListener);
    /**
     * suspendDsp and resumeDsp take the same boolean parameter, suspendLive_Or_resumePt, so one
     * flag form serves both directions.
     */
    void suspendDsp(boolean suspendLive_Or_resumePt, LorvevelDeviceListener mListener);
    void resumeDsp(boolean suspendLive_Or_resumePt, LorvevelDeviceListener mListener);
    /**
     * Only start and update carry LorvevelAncUserTriggerSettings; stop and restore take nothing
     * but the listener.
     */
    void updateAncUserTriggerCoef(LorvevelAncUserTriggerSettings param, LorvevelDeviceListener mListener);
    void startAncUserTrigger(LorvevelAncUserTriggerSettings param, LorvevelDeviceListener mListener);
    void stopAncUserTrigger(LorvevelDeviceListener mListener);
    void restoreAncUserTriggerCoef(LorvevelDeviceListener mListener);
    /**
     * The scan takes an int row, unlike the other BIS calls, which take either no parameter or a
     * source, subgroup or code.
     */
    void scanRenmeZoBroadcastSource(int row, LorvevelDeviceListener mListener);
    void checkGroupChatCapability(LorvevelDeviceListener mListener);
    /**
     * Group chat entries are addressed by icId. Setting the active entry also takes a second id,
     * activeIcId, and adding an entry also takes a lineNumber and its context info.
     */
    void deleteGroupChatInfo(int icId, LorvevelDeviceListener mListener);
    void setGroupChatInfoActiveSwitchStatus(int icId, int activeIcId, LorvevelDeviceListener mListener);
    void getGroupChatContextInfo(int icId, LorvevelDeviceListener mListener);
    void addGroupChatInfo(int icId, int lineNumber, LorvevelGroupChatContextInfo GroupChatContextInfo, LorvevelDeviceListener mListener);
    void getLinkHistory(LorvevelDeviceListener mListener);
    void setNvkeyInfo(LorvevelNvkeyInfo nvkeyInfo, LorvevelDeviceListener mListener);
    /**
     * nvkeyId is a Java short, so ids above 0x7FFF must be passed as negative values; for example,
     * (short) 0x8000 is -32768.
     */
    void getNvkeyInfo(boolean isRelay, short nvkeyId, LorvevelDeviceListener mListener);
    void setSmartSwitchStatus(int status, LorvevelDeviceListener mListener);
    void getSmartSwitchStatus(LorvevelDeviceListener mListener);
    void getFullAdaptiveAncPerformance(int anc_type, LorvevelDeviceListener mListener);
    /**
     * Java picks the overload by argument type: an int argument selects the index form, and a
     * LorvevelRenmeZoSubGroup selects the full description.
     */
    void playRenmeZoBisSubGroup(LorvevelRenmeZoSubGroup subGroupInfo, LorvevelDeviceListener mListener);
    void playRenmeZoBisSubGroup(int subgroup_index, LorvevelDeviceListener mListener);
    void setGroupChatSwitchStatus(int switchStatus, LorvevelDeviceListener mListener);
    void getGroupChatSwitchStatus(LorvevelDeviceListener mListener);
    void getGroupChatListInfo(LorvevelDeviceListener mListener);
    void getAdvancedPassthroughStatus(LorvevelDeviceListener mListener);
    void getAdaptiveEqInfo(LorvevelDeviceListener mListener);
    void setFullAdaptiveAncStatus(int status, LorvevelFullAdaptiveAncInfo info, LorvevelDeviceListener mListener);
    void getFullAdaptiveAncStatus(LorvevelDeviceListener mListener);
    /**
     * The gesture list is a raw List, so the compiler checks none of its element types; a wrong
     * element only shows up when the list is used.
     */
    void setDynamicLRGestureStatus(List gestureList, LorvevelDeviceListener mListener);
    void getDynamicLRStatus(LorvevelDeviceListener mListener);
    void getDynamicLRGestureStatus(int side, LorvevelDeviceListener mListener);
    void setDynamicLRStatus(int status, LorvevelDeviceListener mListener);
    void setAncPtInEarDetection(int param, LorvevelDeviceListener mListener);
    void setConversationDenoisingEqMode(int param, LorvevelDeviceListener mListener);
    void setConversationDenoisingPtGainLevel(int param, LorvevelDeviceListener mListener);
    void setConversationDenoisingSwitchOn(LorvevelDeviceListener mListener);
    void getConversationDenoisingSetting(LorvevelDeviceListener mListener);
    /**
     * deviceCount is passed separately from the deviceAddr array, and nothing in this signature
     * ties it to deviceAddr.length.
     */
    void setDeviceLink(byte[] deviceAddr, int deviceCount, LorvevelDeviceListener mListener);
    void getAudioFeatureCapability(LorvevelDeviceListener mListener);
    void getPairingModeState(LorvevelDeviceListener mListener);
    void setPairingModeState(int status, LorvevelDeviceListener mListener);
    void getAutoPowerOffStatus(LorvevelDeviceListener mListener);
    void setAutoPowerOffStatus(int status, LorvevelDeviceListener mListener);
    void setEnvironmentDetectionStatus(int status, LorvevelDeviceListener mListener);
    void getEnvironmentDetectionInfo(LorvevelDeviceListener mListener);
    void getEnvironmentDetectionStatus(LorvevelDeviceListener mListener);
    void setWindDetectionStatus(int status, LorvevelDeviceListener mListener);
    void getWindDetectionStatus(LorvevelDeviceListener mListener);
    void setEarCanalCompensationStatus(LorvevelEarCanalCompensationInfo earCanalCompensationInfo, LorvevelDeviceListener mListener);
    void getEarCanalCompensationStatus(LorvevelDeviceListener mListener);
    void getWindInfo(LorvevelDeviceListener mListener);
    void setAdvancedPassthroughStatus(int status, LorvevelDeviceListener mListener);
    void getAdaptiveEqDetectionStatus(LorvevelDeviceListener mListener);
    void setAdaptiveEqDetectionStatus(int status, LorvevelDeviceListener mListener);
    void getAdaptiveEqDetectionRuntimeStatus(LorvevelDeviceListener mListener);
    void setAdaptiveEqOutOfEarDetectionStatus(int status, LorvevelDeviceListener mListener);
    void getAdaptiveEqOutOfEarDetectionStatus(LorvevelDeviceListener mListener);
    void setAdaptiveEqSuspendedUpdateStatus(int status, LorvevelDeviceListener mListener);
    void getAdaptiveEqSuspendUpdateStatus(LorvevelDeviceListener mListener);
    void getTouchStatus(LorvevelDeviceListener mListener);
    void setTouchStatus(int touchIndex, LorvevelDeviceListener mListener);
    /**
     * Unlike the other ANC settings, the gain is a double rather than an int level.
     */
    void setPureAncGain(double gain, LorvevelDeviceListener mListener);
    void setMultiAIStatus(int index, LorvevelDeviceListener mListener);
    void getMultiAIStatus(LorvevelDeviceListener mListener);
    void setGameChatMixRatio(int value, LorvevelDeviceListener mListener);
    void getGameChatMixRatio(LorvevelDeviceListener mListener);
    void setGameMicVolume(int value, LorvevelDeviceListener mListener);
    void getGameMicVolume(LorvevelDeviceListener mListener);
    void setDeviceName(String name, LorvevelDeviceListener mListener);
    void getDeviceInfo(LorvevelDeviceListener mListener);
    void getAncSetting(LorvevelDeviceListener mListener);
    /**
     * setToAnc is passed together with the settings, so a single call carries both the settings
     * and that flag.
     */
    void setAncSetting(LorvevelAncSettings settings, boolean setToAnc, LorvevelDeviceListener mListener);
    void getGestureStatus(int gesture, LorvevelDeviceListener mListener);
    /**
     * Like setDynamicLRGestureStatus, this takes a raw List, whose element types go unchecked at
     * compile time.
     */
    void setGestureStatus(List gestureList, LorvevelDeviceListener mListener);
    void resetGestureStatus(int gesture, LorvevelDeviceListener mListener);
    void getShareModeState(LorvevelDeviceListener mListener);
    /**
     * shareState is a byte, so an int above 127 needs a cast and wraps around; for example, (byte)
     * 200 is -56.
     */
    void setShareMode(byte shareState, LorvevelDeviceListener mListener);
    void setAutoPlayPauseStatus(boolean status, LorvevelDeviceListener mListener);
    void getAutoPlayPauseStatus(LorvevelDeviceListener mListener);
    void getBatteryInfo(LorvevelDeviceListener mListener);
    /**
     * Two separate ints, the channel and the behavior, go together in one request.
     */
    void setFindMyBuds(int deviceChannel, int behavior, LorvevelDeviceListener mListener);
    void getFindMyBuds(LorvevelDeviceListener mListener);
    void getRunningOTAInfo(LorvevelDeviceListener mListener);
    void getSidetoneState(LorvevelDeviceListener mListener);
    void setSidetoneState(LorvevelSidetoneInfo info, LorvevelDeviceListener mListener);
    void getSealingStatus(LorvevelDeviceListener mListener);
    /**
     * Unlike getSealingStatus, this variant takes a String condition.
     */
    void getSealingStatusWithMusic(String condition, LorvevelDeviceListener mListener);
    void getTwsConnectStatus(LorvevelDeviceListener mListener);
    /**
     * The whole command is passed as one LorvevelCmdSettings object instead of typed fields, so
     * this interface checks none of its content.
     */
    void sendCustomCommand(LorvevelCmdSettings cmdSettings, LorvevelDeviceListener mListener);}
