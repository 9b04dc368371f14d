package app.lorvevel.mmi;

/**
 * What an MMI manager (MmiManager mode 0, through its ListenerMgr) and its stages report to the
 * device control that registered with addListener. Roles are FotaRole ids (0 agent, 4 partner).
 */
public interface MmiListener {
    void onStopped(String reason);

    void onResponseTimeout();

    /** A stage got a successful answer; stageName is the stage's stageName. */
    void OnRespSuccess(String stageName);

    void notifyPartnerExisting(boolean existing);

    void notifyAgentIsRight(boolean agentIsRight);

    void notifyFwVersion(byte role, String version);

    void notifyFwInfo(byte role, String vid, String pid);

    /** The key map of role was read into GestureStore.storedGestures. */
    void notifyGetGestureInfo(byte role);

    void notifyBattery(byte role, byte level);

    void notifySetKeyMap();

    void notifyFlowIdle();

    void notifyFlowCheckV();

    void notifyIdleState();

    void notifyAncOffDone();

    void notifyGameModeState(byte status);

    void notifyReloadNv(boolean status, byte role);

    void notifySetAncPassThruGain();

    void notifySetAncPassThruPureGainOnly(short gain);

    void notifyPassThruGain(short gain);

    void notifyGameModeChanged(boolean enable);

    void notifyAutoPause(byte status);

    void notifyUpdateDeviceStatus(int notifyId, int status);

    void notifyUpdateDeviceData(int notifyId, Object content);

    void notifyDeviceName(byte role, boolean isPublicName, String deviceName);

    void notifyGetVaIndex(byte role, byte vaIndex);

    void notifySetVaIndex();

    void notifyCustomCommandResp(byte[] data);

    void notifyLeakageDetectionStatus(byte status, byte[] data);

    void notifyAncStatusGain(byte ancState, short gain);

    void notifyAncStatusWithGain(byte ancState, short gain, byte mode);

    void notifyAncData(byte[] ancData);
}
