package fota;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import constant.FotaError;
import constant.FotaStage;
import priority.TxPriority;
import params.FotaParams;
import racestage.CommandStage;
import racestage.FinishStage;
import racestage.InitStage;
import role.FotaRole;
import stage.BaseStage;
import stage.SkipType;
import storagestage.ComparePartitionStage;
import storagestage.ErasePartitionStage;
import storagestage.GetEraseStatusStage;
import storagestage.SetupStage;
import storagestage.WriteFlashStage;

/**
 * Mode 0 starts a single-device storage update from binFilePath. Any other mode connects the
 * transport and queues a cancel stage.
 */
public final class FotaStartTask implements Runnable {
    public final int mode;
    public final RaceFotaManager owner;

    public FotaStartTask(RaceFotaManager raceFotaManager, int i) {
        this.mode = i;
        this.owner = raceFotaManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0: {
                RaceFotaManager raceFotaManager = owner;
                String str = raceFotaManager.binFilePath;
                // With no file path the run ends without a log line or error notification.
                if (str != null) {
                    // The parameters are read before clearState() and stored again after it, so
                    // the reset cannot drop them.
                    FotaParams fotaParams = raceFotaManager.fotaParams;
                    raceFotaManager.skipQuery = false;
                    LorvevelLogger lorvevelLogger = raceFotaManager.logger;
                    lorvevelLogger.d("LorvevelRaceFotaMgr", "startSingleFota Ver:5.8.0.0");
                    lorvevelLogger.d("LorvevelRaceFotaMgr", "filePath:" + str);
                    raceFotaManager.clearState();
                    raceFotaManager.dualFota = false;
                    raceFotaManager.fotaParams = fotaParams;
                    raceFotaManager.batteryThreshold = fotaParams.batteryThreshold;
                    // These are static and shared by every stage. They must be set before any
                    // stage below is built or started.
                    BaseStage.fotaSize = fotaParams.size;
                    BaseStage.flashAddress = fotaParams.address;
                    try {
                        // The file is opened before any stage is queued. If it is missing, the
                        // error is reported with stage None and the queue is never started.
                        raceFotaManager.fotaInputStream = new FileInputStream(new File(str));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        FotaStage fotaStage = FotaStage.None;
                        FotaError fotaError = FotaError.FOTA_BIN_FILE_NOT_FOUND;
                        raceFotaManager.callback.notifyAppListenerError(fotaStage, fotaError);
                        return;
                    }
                    raceFotaManager.skipQuery = false;
                    raceFotaManager.logger.d("LorvevelRaceFotaMgr", "startResumableEraseProgramFotaV2Storage Ver:5.8.0.0");
                    // Must run before the offers below, which fill the queue it prepares.
                    raceFotaManager.prepareStages();
                    raceFotaManager.stageQueue.offer(new InitStage(raceFotaManager, false));
                    // This instance is kept because it is offered again as the last stage, so it
                    // runs both early and at the end.
                    SetupStage setupStage = new SetupStage(raceFotaManager, 1);
                    raceFotaManager.stageQueue.offer(setupStage);
                    raceFotaManager.stageQueue.offer(new SetupStage(raceFotaManager, 2));
                    GetEraseStatusStage getEraseStatusStage = new GetEraseStatusStage(raceFotaManager);
                    // Counters and identity fields are set here after construction. Each stage
                    // starts its run from zero.
                    getEraseStatusStage.requestCount = 0;
                    getEraseStatusStage.responseCount = 0;
                    getEraseStatusStage.retryCount = 0;
                    getEraseStatusStage.tag = "12_GetEraseStatus";
                    getEraseStatusStage.raceId = 1075;
                    getEraseStatusStage.raceType = 93;
                    getEraseStatusStage.fotaStage = FotaStage.GetEraseStatus;
                    ComparePartitionStage comparePartitionStage = new ComparePartitionStage(raceFotaManager, 0);
                    comparePartitionStage.responseCount = 0;
                    comparePartitionStage.retryCount = 0;
                    comparePartitionStage.tag = "13_ComparePartition";
                    comparePartitionStage.raceId = 1073;
                    comparePartitionStage.raceType = 93;
                    comparePartitionStage.fotaStage = FotaStage.ComparePartition;
                    CommandStage commandStage = new CommandStage(raceFotaManager, 512);
                    ErasePartitionStage erasePartitionStage = new ErasePartitionStage(raceFotaManager);
                    erasePartitionStage.requestCount = 0;
                    erasePartitionStage.responseCount = 0;
                    erasePartitionStage.tag = "14_ErasePartition";
                    erasePartitionStage.raceId = 1028;
                    erasePartitionStage.raceType = 93;
                    erasePartitionStage.fotaStage = FotaStage.ErasePartition;
                    // The same Low priority object is reused for the write stage below.
                    TxPriority priority = erasePartitionStage.priority = TxPriority.Low;
                    // Static partition index, reset to the first partition before the run.
                    BaseStage.partitionIndex = 0;
                    CommandStage commandStage2 = new CommandStage(raceFotaManager, 513);
                    CommandStage commandStage3 = new CommandStage(raceFotaManager, 528);
                    WriteFlashStage writeFlashStage = new WriteFlashStage(raceFotaManager);
                    writeFlashStage.requestCount = 0;
                    writeFlashStage.responseCount = 0;
                    writeFlashStage.tag = "15_WriteFlash";
                    writeFlashStage.raceId = 1026;
                    writeFlashStage.raceType = 91;
                    writeFlashStage.fotaStage = FotaStage.WriteFlash;
                    writeFlashStage.priority = priority;
                    FinishStage finishStage = new FinishStage(raceFotaManager);
                    CommandStage commandStage4 = new CommandStage(raceFotaManager, 529);
                    // stages that may be skipped depending on the result of the status and compare queries
                    getEraseStatusStage.addSkippableStage(SkipType.Compare_stages, comparePartitionStage);
                    SkipType compareEraseType = SkipType.CompareErase_stages;
                    getEraseStatusStage.addSkippableStage(compareEraseType, comparePartitionStage);
                    getEraseStatusStage.addSkippableStage(compareEraseType, commandStage);
                    getEraseStatusStage.addSkippableStage(compareEraseType, erasePartitionStage);
                    SkipType eraseType = SkipType.Erase_stages;
                    comparePartitionStage.addSkippableStage(eraseType, commandStage);
                    comparePartitionStage.addSkippableStage(eraseType, erasePartitionStage);
                    SkipType allType = SkipType.All_stages;
                    comparePartitionStage.addSkippableStage(allType, commandStage);
                    comparePartitionStage.addSkippableStage(allType, erasePartitionStage);
                    comparePartitionStage.addSkippableStage(allType, commandStage2);
                    comparePartitionStage.addSkippableStage(allType, commandStage3);
                    comparePartitionStage.addSkippableStage(allType, writeFlashStage);
                    raceFotaManager.stageQueue.offer(getEraseStatusStage);
                    raceFotaManager.stageQueue.offer(comparePartitionStage);
                    raceFotaManager.stageQueue.offer(commandStage);
                    raceFotaManager.stageQueue.offer(erasePartitionStage);
                    raceFotaManager.stageQueue.offer(commandStage2);
                    raceFotaManager.stageQueue.offer(commandStage3);
                    raceFotaManager.stageQueue.offer(writeFlashStage);
                    raceFotaManager.stageQueue.offer(finishStage);
                    raceFotaManager.stageQueue.offer(commandStage4);
                    raceFotaManager.stageQueue.offer(setupStage);
                    raceFotaManager.startStageQueue();
                }
                return;
            }
            default: {
                RaceFotaManager raceFotaManager2 = owner;
                try {
                    // The role is set even when a cancel is pending.
                    raceFotaManager2.currentRole = FotaRole.AGENT;
                    // When a cancel is already pending, neither connect nor the cancel stage
                    // happens.
                    if (!raceFotaManager2.cancelPending) {
                        raceFotaManager2.transport.connect("LorvevelFOTA");
                        raceFotaManager2.queueCancelStage();
                    }
                    return;
                } catch (Exception e2) {
                    raceFotaManager2.logger.e(e2);
                    return;
                }
            }
        }
    }
}
