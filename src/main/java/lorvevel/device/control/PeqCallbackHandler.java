/*
 * Reacts to completion, error and timeout events from the PEQ stage machinery and turns them into
 * results for whichever SDK flow is running, through the shared LorvevelPEQControl. Completion
 * events either reload the chip data store and reply with EQ settings, or take the chip config's
 * request lock, prepare the data store and queue further stages before calling startFlow again.
 * The UI-data callbacks fill the manager's eqSettings and eqSettingsList that later completion
 * events report. The backup callback rebuilds the NV buffer from a stored backup, swaps in one sub
 * content and queues the stages that write it back. Nearly every callback does nothing, or only
 * logs, when the SDK has no running flow.
 */
package lorvevel.device.control;

import audio.SampleRate;
import app.lorvevel.handler.ChipRegisterConfig;
import app.lorvevel.handler.PeqCommand;
import app.lorvevel.handler.PeqDeviceRole;
import peqdata.PeqDataStore;
import peqdata.PeqSubContent;
import peqdata.PeqUiData;
import peqdata.PeqUiExtData;
import peqstage.PeqPathType;
import peqstage.PeqStage;
import peqstage.PeqStageControl;
import peqstage.PeqStageGetPath;
import peqstage.PeqStageLoadUiExtData;
import peqstage.PeqStageLoadUiExtDataRelay;
import peqstage.PeqStageSelectIndex;
import peqstage.PeqStageSetPath;
import peqstage.PeqStageUpdateNvKey;
import util.ByteUtil;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.message.LorvevelEQSettings;
import com.lorvevel.sdk.api.message.LorvevelEQStatusMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Handles callbacks from the PEQ subsystem.
 * <p>
 * Each callback logs its state and reports the result of the running flow
 * through the associated {@link LorvevelPEQControl}.
 * </p>
 */
public final class PeqCallbackHandler {

    /**
     * Shared state for every callback: logger and tag, the SDK's running flow, the chip register
     * config with its data store and lock, and the EQ fields (eqSettings, eqSettingsList,
     * runningIndex, peqNvOffset and others) that these callbacks read and overwrite.
     */
    public final LorvevelPEQControl peqManager;

    /**
     * Constructs a new {@code PeqCallbackHandler} for the given PEQ manager.
     *
     * @param peqManager the manager used for state, logging and result reporting
     */
    public PeqCallbackHandler(final LorvevelPEQControl peqManager) {
        // Stored as given; each callback dereferences it at once, so it must not be null.
        this.peqManager = peqManager;
    }

    /**
     * Callback: a PEQ action has completed successfully.
     * <p>
     * Depending on the completed action, reports the result of the running flow
     * or queues the next stages.
     * </p>
     *
     * @param action the peq command that was completed
     */
    public final void onActionCompleted(final PeqCommand action) {
        // Checks run in this order: a null action returns before the running flow is read, and
        // neither early return notifies any result.
        peqManager.logger.d(peqManager.tag, "function = OnActionCompleted");
        if (action == null) {
            peqManager.logger.d(peqManager.tag, "state = action is null");
            return;
        }
        peqManager.logger.d(peqManager.tag, "state = OnActionCompleted: " + action);
        // Without a running flow there is no request to answer, so no result is sent for any
        // action.
        if (peqManager.lorvevelSdk.runningFlow == null) {
            peqManager.logger.d(peqManager.tag, "state = " + "mLorvevelSDK.mRunningFlow is null");
            return;
        }

        switch (action) {
            case GetEqSetting:
                // Reloads the data store before copying the sub-content count and running index,
                // so later lookups in this case use fresh chip data.
                peqManager.chipRegisterConfig.reloadData();
                peqManager.subContentCount = peqManager.chipRegisterConfig.peqData.subContents.size();
                peqManager.runningIndex = peqManager.chipRegisterConfig.peqData.runningIndex;
                switch (peqManager.lorvevelSdk.runningFlow.flowType) {
                    case GET_ALL_EQ_SETTINGS:
                        LorvevelPEQControl.reportAllEqSettings(peqManager);
                        break;

                    case GET_RUNNING_EQ_SETTINGS:
                        // runningIndex is 1-based while getSubContent takes a 0-based position, so
                        // a running index of 2 looks up position 1.
                        PeqSubContent subContent = peqManager.chipRegisterConfig.peqData.getSubContent(peqManager.runningIndex - 1);
                        if (subContent == null){
                            // no sub content, respond with the running index itself
                            LorvevelEQSettings nvEQSetting = peqManager.getEqSettings(peqManager.runningIndex);
                            List<LorvevelEQSettings> listEQSetting = new LinkedList<>();
                            listEQSetting.add(nvEQSetting);
                            LorvevelBaseMsg sMsgRsp = new LorvevelEQStatusMsg(listEQSetting);
                            sMsgRsp.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                            peqManager.notifyResult(LorvevelStatusCode.STATUS_SUCCESS, sMsgRsp);
                            break;
                        }

                        // Indexes above 100 are the 101..104 range that onLoadBackupPeqSubContent
                        // assigns to NV ids nvIdBase+28..nvIdBase+31; such an entry is handed to a
                        // LoadSubContentThread with its nvId, and no result is notified from here.
                        if (subContent.index > 100) {
                            // sub content outside the UI range, load it in the background
                            new LoadSubContentThread(peqManager, subContent.nvId).start();
                            break;
                        }

                        // For an ordinary sub content its own index, not the running index,
                        // selects the settings that are reported as RUNNING_PEQ_STATUS.
                        LorvevelEQSettings nvEQSetting = peqManager.getEqSettings(subContent.index);
                        List<LorvevelEQSettings> listEQSetting = new LinkedList<>();
                        listEQSetting.add(nvEQSetting);
                        LorvevelBaseMsg sMsgRsp = new LorvevelEQStatusMsg(listEQSetting);
                        sMsgRsp.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                        peqManager.notifyResult(LorvevelStatusCode.STATUS_SUCCESS, sMsgRsp);
                        break;

                    default:
                        break;
                }
                break;

            case ResetPEQSetting:
                // A plain base message with no payload; only the message id and the success code
                // tell the caller that the reset finished.
                LorvevelBaseMsg msgRsp2 = new LorvevelBaseMsg();
                msgRsp2.setMessageId(LorvevelMessageID.REPLACE_EQ_STATUS);
                peqManager.notifyResult(LorvevelStatusCode.STATUS_SUCCESS, msgRsp2);
                break;

            case ReplacePEQSetting:
                ChipRegisterConfig chipRegisterConfig = peqManager.chipRegisterConfig;
                int peqNvOffset = peqManager.peqNvOffset;
                PeqDeviceRole role = peqManager.getDeviceRole();

                PeqDataStore mPeqDataStore = chipRegisterConfig.peqData;
                ReentrantLock mRequestLock = chipRegisterConfig.requestLock;
                // Only NV offsets 0 to 3 are accepted; any other value is logged and the flow gets
                // no result from this case.
                if (peqNvOffset >= 0 && peqNvOffset <= 3) {
                    try {
                        // tryLock() first takes the lock without waiting if it is free; otherwise
                        // the second call waits up to 5000 ms. If both fail nothing is queued or
                        // started, and the finally block sees the lock not held.
                        if (mRequestLock.tryLock() || mRequestLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                            // Sets the follow-up command to ReadUiExtData, which this same switch
                            // handles in its own case.
                            chipRegisterConfig.currentAction = PeqCommand.ReadUiExtData;
                            // clear flag before running
                            mPeqDataStore.clearFlags();

                            // Get target nv content
                            mPeqDataStore.selectNv(peqNvOffset);

                            // A CLIENT role gets the relay variant of the load stage, named and
                            // flagged as relay; every other role gets the direct load stage. Both
                            // read at data position 0 of the selected NV key.
                            if (role == PeqDeviceRole.CLIENT) {
                                PeqStage stage = new PeqStageLoadUiExtDataRelay(chipRegisterConfig, mPeqDataStore.nvKey, 0);
                                stage.name = "PeqStageLoadUiExtDataRelay";
                                stage.isRelay = true;
                                mPeqDataStore.stageQueue.offer(stage);
                            } else {
                                mPeqDataStore.stageQueue.offer(new PeqStageLoadUiExtData(
                                        chipRegisterConfig,
                                        mPeqDataStore.nvKey,
                                        0
                                ));
                            }
                            // Called while the lock is still held, after the stage is queued, so
                            // the flow starts with the new stage in the queue.
                            chipRegisterConfig.startFlow();
                        }
                    } catch (Exception e) {
                        chipRegisterConfig.logger.e(e);
                    } finally {
                        // Unlocks only when this thread holds the lock, so a timed-out tryLock or
                        // an exception before locking does not make unlock throw.
                        if (mRequestLock.isHeldByCurrentThread()) {
                            mRequestLock.unlock();
                        }
                    }
                } else {
                    chipRegisterConfig.logger.d("LorvevelPeqMgr", "peqNvOffset should be 0~3");
                }
                break;

            case ReadUiExtData:
                ChipRegisterConfig configurator = peqManager.chipRegisterConfig;
                PeqUiExtData peqUiExtData = configurator.peqData.uiExtData;
                // Overwrites the loaded extension data's index with the UI index held by the
                // manager before that object is handed to updateUiExtData.
                peqUiExtData.index = peqManager.peqUiIndex;

                int peqNvId = peqManager.peqNvOffset;
                PeqDeviceRole agentOrClient = peqManager.getDeviceRole();

                PeqDataStore peqDataStore = configurator.peqData;
                ReentrantLock requestLock = configurator.requestLock;
                // Same 0 to 3 range rule and lock pattern as ReplacePEQSetting; here the next
                // command is UpdateUiExtData and updateUiExtData prepares the stages instead of a
                // direct queue offer.
                if (peqNvId >= 0 && peqNvId <= 3) {
                    try {
                        if (requestLock.tryLock() || requestLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                            configurator.currentAction = PeqCommand.UpdateUiExtData;
                            // clear flag before running
                            peqDataStore.clearFlags();

                            peqDataStore.selectNv(peqNvId);
                            configurator.updateUiExtData(
                                    peqNvId,
                                    peqUiExtData,
                                    agentOrClient
                            );
                            configurator.startFlow();
                        }
                    } catch (Exception e) {
                        configurator.logger.e(e);
                    } finally {
                        if (requestLock.isHeldByCurrentThread()) {
                            requestLock.unlock();
                        }
                    }
                } else {
                    configurator.logger.d("LorvevelPeqMgr", "peqNvOffset should be 0~3");
                }
                break;

            case UpdateUiExtData:
                // get UI position index by UI category id
                int i_UI_index = -1;
                // Both searches match on category id and keep the first position found; a category
                // that is not in the list leaves its position at -1.
                int objCurrentIndex = peqManager.currentCategoryId;
                for (int i = 0; i < peqManager.eqSettingsList.size(); ++i) {
                    if (peqManager.eqSettingsList.get(i).getCategoryId() == objCurrentIndex) {
                        i_UI_index = i;
                        break;
                    }
                }

                int newIndex = peqManager.newCategoryId;
                int i_newIndex = -1;
                for (int i = 0; i < peqManager.eqSettingsList.size(); ++i) {
                    if (peqManager.eqSettingsList.get(i).getCategoryId() == newIndex) {
                        i_newIndex = i;
                        break;
                    }
                }

                // replace PEQ UI obj
                LorvevelEQSettings lEQSettings1 = peqManager.eqSettingsList.get(i_UI_index);
                LorvevelEQSettings lEQSettings2 = peqManager.eqSettingsList.get(i_newIndex);
                // The moved entry inherits status 1 from the entry it replaces; a status of 0 at
                // the destination leaves the moved entry's status as it was.
                if (lEQSettings2.getStatus() == 1){
                    lEQSettings1.setStatus(1);
                }
                // Payload indexes are 1-based, so a destination at list position 2 is given index
                // 3.
                lEQSettings1.getEqPayload().setIndex(i_newIndex+1);

                // set overwrites the destination slot, dropping the entry that was there, and
                // remove then deletes the source slot, so the list shrinks by one. For source 0
                // and destination 2 the moved entry ends up at position 1 once remove shifts the
                // later entries down.
                peqManager.eqSettingsList.set(i_newIndex, lEQSettings1);
                // Remove the index which UI set destination, its obj already move to dst index
                peqManager.eqSettingsList.remove(i_UI_index);

                List<LorvevelEQSettings> list = new LinkedList<>();
                list.addAll(peqManager.eqSettingsList);

                LorvevelBaseMsg msgRsp = new LorvevelBaseMsg();
                // The reply carries only the message id RESET_EQ_STATUS; the rebuilt
                // eqSettingsList is not put into the message.
                msgRsp.setMessageId(LorvevelMessageID.RESET_EQ_STATUS);
                peqManager.notifyResult(LorvevelStatusCode.STATUS_SUCCESS, msgRsp);
                break;

            case SetPEQGroupIdx:
            case UpdateAndSave:
                // Both commands reload chip data and then report the manager's current eqSettings
                // as a single-element PEQ_INFO list.
                peqManager.chipRegisterConfig.reloadData();
                peqManager.subContentCount = peqManager.chipRegisterConfig.peqData.subContents.size();
                peqManager.runningIndex = peqManager.chipRegisterConfig.peqData.runningIndex;
                List<LorvevelEQSettings> savedSettingsList = new LinkedList<>();
                savedSettingsList.add(peqManager.eqSettings);
                LorvevelBaseMsg peqInfoMsg = new LorvevelEQStatusMsg(savedSettingsList);
                peqInfoMsg.setMessageId(LorvevelMessageID.PEQ_INFO);
                peqManager.notifyResult(LorvevelStatusCode.STATUS_SUCCESS, peqInfoMsg);
                break;

            // The default label sits before LoadUiData, but Java matches by label, so LoadUiData
            // still reaches its own case.
            default:
                break;

            case LoadUiData:
                // GET_ALL replies through reportAllEqSettings with the list built by
                // onLoadPeqUiData; GET_RUNNING replies with the single running eqSettings. Any
                // other flow type sends nothing.
                switch (peqManager.lorvevelSdk.runningFlow.flowType) {
                    case GET_ALL_EQ_SETTINGS:
                        LorvevelPEQControl.reportAllEqSettings(peqManager);
                        break;

                    case GET_RUNNING_EQ_SETTINGS:
                        List<LorvevelEQSettings> listEQSettings = new LinkedList<>();
                        listEQSettings.add(peqManager.eqSettings);
                        LorvevelBaseMsg runningMsgRsp = new LorvevelEQStatusMsg(listEQSettings);
                        if (peqManager.lorvevelSdk.runningFlow.flowType == FlowType.SET_EQ_SETTINGS) {
                            runningMsgRsp.setMessageId(LorvevelMessageID.PEQ_INFO);
                        } else {
                            runningMsgRsp.setMessageId(LorvevelMessageID.RUNNING_PEQ_STATUS);
                        }
                        peqManager.notifyResult(LorvevelStatusCode.STATUS_SUCCESS, runningMsgRsp);
                        break;
                }
                break;
        }
    }

    /**
     * Callback: a PEQ action has failed.
     * <p>
     * Reports a failure for the running flow, with its message id if a flow is running.
     * </p>
     *
     * @param action the peq command that failed
     */
    public final void onActionError(final PeqCommand action) {
        peqManager.logger.d(peqManager.tag, "function = OnActionError: " + action);
        // Stays null when no flow is running, so a failure is still notified but without a message
        // id.
        LorvevelBaseMsg aBaseMsg = null;
        if (peqManager.lorvevelSdk.runningFlow == null) {
            peqManager.logger.d(peqManager.tag, "state = mRunningFlow is null");
        } else {
            peqManager.logger.d(peqManager.tag, "state = FlowRequest: " + peqManager.lorvevelSdk.runningFlow.flowType);
            aBaseMsg = new LorvevelBaseMsg();
            aBaseMsg.setMessageId(peqManager.lorvevelSdk.runningFlow.messageId);
        }
        // Unlike the other callbacks, this always notifies, whether or not a flow is running.
        peqManager.notifyResult(LorvevelStatusCode.STATUS_FAIL, aBaseMsg);
    }

    /**
     * Callback: a timeout occurred while waiting for a response from the chip.
     * <p>
     * Reports a timeout for the running flow.
     * </p>
     *
     * @param from description of the operation that timed out
     */
    public final void onResponseTimeout(final String from) {
        com.lorvevel.libcommon.CommonUtils.logConcatenated(peqManager.logger, "function = onResponseTimeout: ", from, peqManager.tag);
        // With no running flow the timeout is only logged and no status is notified.
        if (peqManager.lorvevelSdk.runningFlow == null) {
            peqManager.logger.d(peqManager.tag, "state = mRunningFlow is null");
            return;
        }

        LorvevelBaseMsg aBaseMsg = new LorvevelBaseMsg();
        // Echoes the running flow's message id so the caller can match the timeout to its request.
        aBaseMsg.setMessageId(peqManager.lorvevelSdk.runningFlow.messageId);
        peqManager.logger.d(peqManager.tag, "state = FlowRequest: " + peqManager.lorvevelSdk.runningFlow.flowType);

        peqManager.notifyResult(LorvevelStatusCode.STATUS_TIMEOUT, aBaseMsg);
    }

    /**
     * Callback for loaded PEQ UI data.
     * <p>
     * Builds the EQ settings from the UI data; for a get-all flow they are appended
     * to the settings list, otherwise they become the running settings.
     * </p>
     *
     * @param lorvevelPeqUiData the loaded UI data
     */
    public final void onLoadPeqUiData(final PeqUiData lorvevelPeqUiData) {
        peqManager.logger.d(peqManager.tag, "function = OnLoadPeqUiData");
        FlowRequest aRunningFlow = peqManager.lorvevelSdk.runningFlow;
        if (aRunningFlow == null) {
            peqManager.logger.d(peqManager.tag, "state = mRunningFlow is null");
            return;
        }
        // A null UI-data object fails the running flow with no message; this check comes after the
        // running-flow check.
        if (lorvevelPeqUiData == null) {
            peqManager.notifyResult(LorvevelStatusCode.STATUS_FAIL, null);
            return;
        }

        if (aRunningFlow.flowType == FlowType.GET_ALL_EQ_SETTINGS) {
            // The new entry's index is one past the current list size, so with two entries already
            // collected it gets index 3 and is appended as the third.
            int index = peqManager.eqSettingsList.size() + 1;
            peqManager.eqSettings = LorvevelPEQControl.createEqSettings(peqManager, index, lorvevelPeqUiData);
            peqManager.eqSettingsList.add(peqManager.eqSettings);
        } else {
            // For every other flow type the data becomes the running settings, indexed by
            // runningIndex and marked with status 1, and the list is left alone.
            peqManager.eqSettings = LorvevelPEQControl.createEqSettings(peqManager, peqManager.runningIndex, lorvevelPeqUiData);
            peqManager.eqSettings.setStatus(1);
        }
    }

    /**
     * Callback for loaded PEQ UI extension data.
     * <p>
     * Copies category id, index, sample rate, band count and gain into the current EQ settings.
     * </p>
     *
     * @param lorvevelPeqUiExtData the loaded UI extension data
     */
    public final void onLoadPeqUiExtData(final PeqUiExtData lorvevelPeqUiExtData) {
        peqManager.logger.d(peqManager.tag, "function = OnLoadPeqUiExtData");
        if (peqManager.lorvevelSdk.runningFlow == null) {
            peqManager.logger.d(peqManager.tag, "state = mRunningFlow is null");
            return;
        }
        if (lorvevelPeqUiExtData == null) {
            peqManager.notifyResult(LorvevelStatusCode.STATUS_FAIL, null);
            return;
        }

        // Writes into whatever eqSettings onLoadPeqUiData last set, so the UI data for a setting
        // must arrive before its extension data.
        peqManager.eqSettings.setCategoryId(lorvevelPeqUiExtData.categoryId);
        peqManager.eqSettings.getEqPayload().setIndex(lorvevelPeqUiExtData.index);
        peqManager.eqSettings.getEqPayload().setSampleRate(lorvevelPeqUiExtData.sampleRate);
        // The list of all sample rates comes from the value as stored, before the fallback below
        // can replace it.
        int[] allSampleRateArray = LorvevelPEQControl.getAllSampleRates(peqManager.eqSettings.getEqPayload().getSampleRate());
        peqManager.eqSettings.getEqPayload().setAllSampleRates(allSampleRateArray);
        // A rate below the R8 value is replaced: the default is 44.1 kHz, but with exactly three
        // entries in the rate list the first one that is neither 44.1 kHz nor 48 kHz is taken. Any
        // other list length keeps 44.1 kHz.
        if (lorvevelPeqUiExtData.sampleRate <SampleRate.R8.getSampleRateValue()){
            int setSampleRate = SampleRate.R441.getSampleRateValue();

            // with three rates, use the one that is neither 44.1 kHz nor 48 kHz
            if (allSampleRateArray.length == 3) {
                for (int value : allSampleRateArray) {
                    if (value != SampleRate.R441.getSampleRateValue() && value != SampleRate.R48.getSampleRateValue()) {
                        setSampleRate =  value;
                        break;
                    }
                }
            }

            peqManager.eqSettings.getEqPayload().setSampleRate(setSampleRate);
        }

        peqManager.eqSettings.getEqPayload().setBandCount(lorvevelPeqUiExtData.bandCount);
        // The stored gain is in hundredths and goes to both channels alike; a stored gain of 250
        // becomes 2.5f left and right.
        peqManager.eqSettings.getEqPayload().setLeftGain((float)(lorvevelPeqUiExtData.gain/100.0));
        peqManager.eqSettings.getEqPayload().setRightGain((float)(lorvevelPeqUiExtData.gain/100.0));

        // ext data have no calibration field
        peqManager.eqSettings.getEqPayload().setCalibration(0f);

        peqManager.logger.d(peqManager.tag, "state = CategoryId: " + peqManager.eqSettings.getCategoryId());
        peqManager.logger.d(peqManager.tag, "state = BandCount: " + peqManager.eqSettings.getEqPayload().getBandCount());
        peqManager.logger.d(peqManager.tag, "state = LeftGain: " + peqManager.eqSettings.getEqPayload().getLeftGain());
    }

    /**
     * Callback for a loaded PEQ backup.
     * <p>
     * Replaces the selected sub content of the NV buffer with the one from the backup
     * and queues the stages that write it back.
     * </p>
     */
    public final void onLoadBackupPeqSubContent() {
        // The running flow is read before the log line; without one the method returns before
        // touching the lock or the data store.
        FlowRequest runningFlow = peqManager.lorvevelSdk.runningFlow;
        peqManager.logger.d(peqManager.tag, "function = OnLoadBackupPeqSubContent");
        if (runningFlow == null) {
            peqManager.logger.d(peqManager.tag, "state = mRunningFlow is null");
            return;
        }

        ChipRegisterConfig chipRegisterConfig = peqManager.chipRegisterConfig;
        int peqNvIdFromUI = peqManager.peqNvIdFromUi;
        PeqDeviceRole agentOrClient = peqManager.getDeviceRole();

        ReentrantLock mRequestLock = chipRegisterConfig.requestLock;
        PeqDataStore peqDataStore = chipRegisterConfig.peqData;
        try {
            // Same non-blocking-then-5000-ms lock attempt as the completion handlers; if the lock
            // is not taken, the else branch returns and no stage is queued.
            if (mRequestLock.tryLock() || mRequestLock.tryLock(5000, TimeUnit.MILLISECONDS)) {
                chipRegisterConfig.currentAction = PeqCommand.ResetPEQSetting;

                // clear flag before running
                if (peqDataStore.stageQueue != null) {
                    peqDataStore.clearFlags();
                }
                // step 1: log backup db record
                String backupHex = ByteUtil.toHexString("", peqDataStore.backup);
                peqDataStore.logger.d("getBackup: ", backupHex);

                // ***step 2: validate backup exist***:
                if (peqDataStore.backup == null || peqDataStore.backup.length == 0) {
                    // Returning inside the try still runs the finally block, so the lock is
                    // released and no stages are queued or started.
                    return;
                }

                List<PeqSubContent> peqSubContentList = new LinkedList<>();
                List<byte[]> peqContentList = new LinkedList<>();
                List<byte[]> listPeqRawData = new LinkedList<>();

                final int BACKUP_HEADER_SIZE = 2;
                int i = BACKUP_HEADER_SIZE;//offset 2 bytes: sub-band number
                // The record count comes from the first two backup bytes, passed to ByteUtil.toInt
                // as byte 1 then byte 0; each record read below uses the same pairing.
                int subbandNumber = ByteUtil.toInt(peqDataStore.backup[1], peqDataStore.backup[0]);
                int index = 0;
                while (index < subbandNumber) {
                    PeqSubContent sPeqSubContent = new PeqSubContent();

                    // Read 2 bytes as stage number
                    int iStageNumber = ByteUtil.toInt(peqDataStore.backup[i + 1], peqDataStore.backup[i + 0]);

                    // NV id of the sub content, stored at offset 4
                    byte[] Array = new byte[2];
                    // The high-offset byte is passed first, matching the byte order of the header
                    // and stage-count reads.
                    Array[0] = peqDataStore.backup[i + 5];
                    Array[1] = peqDataStore.backup[i + 4];
                    int _id = ByteUtil.toInt(Array[0], Array[1]);
                    int _peqid =_id - ChipRegisterConfig.nvIdBase;
                    // Example: _id equal to nvIdBase+29 gives _peqid 29, so nvId becomes 1 and
                    // index 102; any other id gets nvId 0 and the next 1-based list position as
                    // index.
                    if (_id == (ChipRegisterConfig.nvIdBase + 28)
                            || _id == (ChipRegisterConfig.nvIdBase + 29)
                            || _id == (ChipRegisterConfig.nvIdBase + 30)
                            || _id == (ChipRegisterConfig.nvIdBase + 31)) {
                        // NV ids base+28..base+31 map to indexes 101..104
                        sPeqSubContent.nvId = _peqid - 28;
                        sPeqSubContent.index = _peqid + 73;
                    } else {
                        sPeqSubContent.nvId = 0;
                        sPeqSubContent.index = peqSubContentList.size() + 1;
                    }

                    // A record holds 2 bytes of stage count plus 4 bytes per stage, so a stage
                    // count of 3 gives a 14-byte record and the next record starts 14 bytes later.
                    int iBackupSubbandSize = (iStageNumber * 4) + 2;
                    int startIndex = i;
                    int endIndex = i + iBackupSubbandSize;
                    int length = endIndex - startIndex;
                    byte[] importData = new byte[length];
                    // The whole record, including its stage-count bytes, is copied so it can later
                    // be spliced into the rebuilt buffer unchanged.
                    System.arraycopy(peqDataStore.backup, startIndex, importData, 0, length);//copy from backup

                    peqContentList.add(importData);
                    peqSubContentList.add(
                            sPeqSubContent
                    );
                    i += iBackupSubbandSize;
                    ++index;
                }  // end while

                // step 3: parse local data, then replace the selected sub content with the backup one
                byte[] getBuffer = peqDataStore.getNvBuffer();
                // The current NV buffer is split into records by the same header and record-size
                // rules as the backup.
                int subbandNumber_rsp = ByteUtil.toInt( getBuffer[1], getBuffer[0] );
                int offset_rsp = BACKUP_HEADER_SIZE;//offset 2 bytes: sub-band number

                index = 0;
                while (index < subbandNumber_rsp) {
                    // Read 2 bytes as stage number
                    int iStageNumber = ByteUtil.toInt(getBuffer[offset_rsp + 1], getBuffer[offset_rsp + 0]);
                    int iBackupSubbandSize_rsp = (iStageNumber * 4) + 2;

                    int startIndex_rsp = offset_rsp;
                    int endIndex_rsp = offset_rsp + iBackupSubbandSize_rsp;
                    int length_rsp = endIndex_rsp - startIndex_rsp;
                    byte[] importData_rsp = new byte[length_rsp];
                    System.arraycopy(getBuffer, startIndex_rsp, importData_rsp, 0, length_rsp);//copy from local buffer

                    listPeqRawData.add(importData_rsp);
                    offset_rsp += iBackupSubbandSize_rsp;
                    ++index;
                }  // end while

                LinkedList<PeqSubContent> subContents = peqDataStore.subContents;
                // peqNvIdFromUI is 1-based; a value of 2 replaces list position 1 in both the
                // sub-content list and the raw record list. A value outside either list throws,
                // which the catch turns into onActionError.
                subContents.set(peqNvIdFromUI-1, peqSubContentList.get(peqNvIdFromUI-1));
                peqDataStore.subContents = subContents;
                listPeqRawData.set(peqNvIdFromUI-1, peqContentList.get(peqNvIdFromUI-1));

                // Replace buffer to queue object
                int totalLength = 2; // 2 bytes for size
                for (byte[] _data : listPeqRawData) {
                    totalLength += _data.length;
                }
                byte[] combined = new byte[totalLength];
                // The record count is written into the first header byte as a cast byte, and the
                // second header byte is set to zero.
                combined[0] = (byte) listPeqRawData.size();
                combined[1] = (byte) (0x00);

                int offset_init = 2;
                for (byte[] _data : listPeqRawData) {
                    System.arraycopy(_data, 0, combined, offset_init, _data.length);
                    offset_init += _data.length;
                }

                // After the new buffer is stored, the first two done flags are reset to 0.
                peqDataStore.setNvBuffer(combined);
                peqDataStore.doneFlags[0] = 0;
                peqDataStore.doneFlags[1] = 0;
            } else {
                return;
            }

            ConcurrentLinkedQueue<PeqStage> queue = peqDataStore.stageQueue;
            // The stages depend on the role: every role other than CLIENT queues the get-path and
            // control(10) stages, and every role other than AGENT queues control(0), set-path and
            // the NV-key update. A role that is neither gets both groups in that order.
            if (agentOrClient != PeqDeviceRole.CLIENT) {
                queue.offer(new PeqStageGetPath(chipRegisterConfig, PeqPathType.SavePeqPath));
                queue.offer(new PeqStageControl(chipRegisterConfig, 10));
            }
            if (agentOrClient != PeqDeviceRole.AGENT) {
                queue.offer(new PeqStageControl(chipRegisterConfig, 0));

                queue.offer(new PeqStageSetPath(chipRegisterConfig, PeqPathType.SavePeqPath));

                queue.offer(new PeqStageUpdateNvKey(chipRegisterConfig));
            }

            // Every role ends with control stages 3 and 5 and then selects the sub content picked
            // in the UI, passed as a byte.
            queue.offer(new PeqStageControl(chipRegisterConfig, 3));
            queue.offer(new PeqStageControl(chipRegisterConfig, 5));

            queue.offer(new PeqStageSelectIndex(chipRegisterConfig, (byte) peqNvIdFromUI));

            // The flow starts only after all stages are queued and while the lock is still held.
            chipRegisterConfig.startFlow();

        } catch (Exception e) {
            // Any exception, including an out-of-range index while parsing or replacing, is logged
            // and reported through the callback's onActionError with the current action, which was
            // set to ResetPEQSetting once the lock was taken.
            chipRegisterConfig.logger.e(e);
            chipRegisterConfig.callback.onActionError(chipRegisterConfig.currentAction);
        } finally {
            if (mRequestLock.isHeldByCurrentThread()) {
                mRequestLock.unlock();
            }
        }

    }
}
