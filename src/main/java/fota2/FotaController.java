package fota2;

import app.fota2.FotaStage;
import app.fota2.FotaStage2;
import app.fota2.StageType;
import fota.LongPacketTimer;
import host.Transport;
import image.FotaImage;
import role.FotaRole;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * What an AB1568 FOTA stage (app.fota2.FotaStage) needs from the manager that runs it:
 * FotaManager (single / TWS) and RelayFotaManager (dual-chip relay). The two managers name
 * several of the same operations differently; each such pair is one operation here, and the
 * default of each name forwards to the other one, so a manager implements either name.
 */
public interface FotaController extends LongPacketTimer.Owner {
    /** The stage the manager runs now, or null. */
    FotaStage2 getCurrentStage();

    /** No answer came for a background batch: the current stage sends again. */
    @Override
    default void onBatchTimeout() {
        FotaStage2 stage = getCurrentStage();
        if (stage != null) {
            ((FotaStage) stage).requestSend();
        }
    }

    // ---- link ----
    default Transport getDevice() { return getConnection(); }
    default Transport getConnection() { return getDevice(); }
    /** The link the stages queue their packets on. */
    default Transport getHost() { return getDevice(); }

    // ---- run settings (one FotaImage per role) ----
    default FotaImage getAgentSession() { return getAgentState(); }
    default FotaImage getAgentState() { return getAgentSession(); }
    default FotaImage getPartnerSession() { return getPartnerState(); }
    default FotaImage getPartnerState() { return getPartnerSession(); }
    default FotaImage getNormalModeSettings() { return getAgentSession(); }
    default FotaImage getFastModeSettings() { return getAgentSession(); }
    /** Whether the device marks a busy status (high bit of the status byte) in its answers. */
    default boolean isBusyCheckSupported() { FotaImage s = getAgentSession(); return s != null && s.busyCheck; }
    /** How many commands may be in flight in background (long-packet) mode. */
    default int getMaxCmdCount() { FotaImage s = getAgentSession(); return s == null ? 1 : s.maxCmdCount; }

    // ---- image streams ----
    default InputStream getAgentInputStream() { return getInputStream(); }
    default InputStream getInputStream() { return getAgentInputStream(); }
    default InputStream getPartnerInputStream() { return getRelayStream(); }
    default InputStream getRelayStream() { return getPartnerInputStream(); }

    // ---- locks and timers ----
    default ReentrantLock getPingLock() { return getStateLock(); }
    default ReentrantLock getStateLock() { return getPingLock(); }
    default boolean startRespTimer() { return startRespTimer2(); }
    default boolean startRespTimer2() { return startRespTimer3(); }
    default boolean startRespTimer3() { return startRespTimer(); }
    void startLongPacketTimer();
    void stopLongPacketTimer();

    // ---- background (long-packet) mode: the device is busy and commands go out in batches ----
    boolean isLongPacketMode();
    void setLongPacketMode(boolean enabled);
    default boolean isBackgroundMode() { return isLongPacketMode(); }
    default void setBackgroundMode(boolean enabled) { setLongPacketMode(enabled); }
    default void startBackgroundTimer() { startLongPacketTimer(); }
    default void stopBackgroundTimer() { stopLongPacketTimer(); }

    // ---- stage bookkeeping ----
    default StageType getStageType() { return getPendingStage(); }
    default StageType getPendingStage() { return getStageType(); }
    default void setStageType(StageType type) { setPendingStage(type); }
    default void setPendingStage(StageType type) { setStageType(type); }
    int getStageIndex();
    void setStageIndex(int index);
    default int getStageCount() { return getProgress(); }
    default int getProgress() { return getStageCount(); }
    default void setStageCount(int count) { setProgress(count); }
    default void setProgress(int count) { setStageCount(count); }
    default int getMaxCmdRetries() { return getRetryCount(); }
    default int getRetryCount() { return getMaxCmdRetries(); }
    default void setMaxCmdRetries(int count) { setRetryCount(count); }
    default void setRetryCount(int count) { setMaxCmdRetries(count); }
    default int getPacketSize() { return getDeviceBattery(); }
    default int getDeviceBattery() { return getPacketSize(); }
    default void setPacketSize(int size) { setDeviceBattery(size); }
    default void setDeviceBattery(int size) { setPacketSize(size); }
    default int getFirmwareVersion() { return getRetryLimit(); }
    default int getRetryLimit() { return getFirmwareVersion(); }
    default byte getTxInterval() { return getCmdVersion(); }
    default byte getCmdVersion() { return getTxInterval(); }
    default void setTxInterval(byte value) { setCmdVersion(value); }
    default void setCmdVersion(byte value) { setTxInterval(value); }
    default int getBatteryThreshold() { return getBatteryThrd2(); }
    default int getBatteryThrd2() { return getBatteryThreshold(); }
    void setActiveRole(FotaRole role);
    boolean isAgentRight();
    boolean isFotaEnabled();
    default void setIsFlashOperationAllowed(boolean allowed) { setFlashOperationAllowed(allowed); }
    default void setFlashOperationAllowed(boolean allowed) { setIsFlashOperationAllowed(allowed); }

    // ---- what the stages report ----
    default void handleQueriedStates2(byte[] state) { onAgentStateQueried(state); }
    default void onAgentStateQueried(byte[] state) { handleQueriedStates2(state); }
    default void handleTwsQueriedStates2(byte[] agent, byte[] partner) { onDualStatesQueried(agent, partner); }
    default void onDualStatesQueried(byte[] agent, byte[] partner) { handleTwsQueriedStates2(agent, partner); }
    default void notifyAgentInfo(byte[] info) { notifyAgentMessage(info); }
    default void notifyAgentMessage(byte[] info) { notifyAgentInfo(info); }
    default void notifyPartnerInfo(byte[] info) { notifyPartnerMessage(info); }
    default void notifyPartnerMessage(byte[] info) { notifyPartnerInfo(info); }
    default void notifyAgentRightChanged(boolean right) { notifyAgentIsRight2(right); }
    default void notifyAgentIsRight2(boolean right) { notifyAgentRightChanged(right); }
    default void notifyBatteryStatus2(byte role, int level) { notifyBatteryStatus3(role, level); }
    default void notifyBatteryStatus3(byte role, int level) { notifyBatteryStatus2(role, level); }
    default void notifyTransmitInterval2(byte interval, short delayMs) { notifyTransmitInterval3(interval, delayMs); }
    default void notifyTransmitInterval3(byte interval, short delayMs) { notifyTransmitInterval2(interval, delayMs); }
    default void notifyErrorMessage(String error) { reportError(error); }
    default void reportError(String error) { notifyErrorMessage(error); }
    void notifyErrorCode(FotaError error);
    void notifyError(FotaError error);
}
