/*
 * Runs one of two actions on an owning manager, chosen by mode. Mode 0 starts a single-device
 * update: it opens the file at the owner's agentPath, copies the stored parameters into the owner
 * and into static fields of BaseStage, rebuilds the owner's stage queue as a fixed sequence with
 * skip links between stages, and starts it with runNextStage. Any other mode sets the owner's role
 * to agent and, unless a cancel is already pending, unlocks the transport scheduler and queues a
 * cancel stage. All state it touches lives on the owner or in BaseStage statics.
 */
package fota;

import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import constant.FotaError;
import constant.FotaStage;
import priority.TxPriority;
import params.FotaParams;
import role.FotaRole;
import stage.BaseStage;
import racestep.ComparePartitionStep;
import racestep.ErasePartitionStep;
import racestep.ResumeStep;
import racestep.WriteFlashStep;
import stage.SkipType;
import step.CommandStep;
import step.FinishStep;
import step.OpenFlashStep;
import twsstep.EraseStatusStep;

public final class FotaStartTask implements Runnable {
    /**
     * Selects the branch in run: 0 starts an update, every other value takes the cancel path.
     */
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
                String str = raceFotaManager.agentPath;
                // With no path set, the task ends here without logging or notifying anyone, and
                // the owner's queue is left as it was.
                if (str != null) {
                    // The parameters are read before stopPingTimerTask() and stored again after
                    // it.
                    FotaParams fotaParams = raceFotaManager.fotaParams;
                    raceFotaManager.skipQuery = false;
                    LorvevelLogger lorvevelLogger = raceFotaManager.logger;
                    lorvevelLogger.d("LorvevelRaceFotaMgr", "startSingleFota Ver:5.8.0.0");
                    lorvevelLogger.d("LorvevelRaceFotaMgr", "filePath:" + str);
                    raceFotaManager.stopPingTimerTask();
                    raceFotaManager.dualFota = false;
                    raceFotaManager.fotaParams = fotaParams;
                    raceFotaManager.batteryThreshold = fotaParams.batteryThreshold;
                    // fotaSize, flashAddress and, below, partitionIndex are static on BaseStage,
                    // so every stage shares them and each start overwrites them; they are set
                    // before any stage is queued.
                    BaseStage.fotaSize = fotaParams.size;
                    BaseStage.flashAddress = fotaParams.address;
                    try {
                        raceFotaManager.singleStream = new FileInputStream(new File(str));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        FotaStage fotaStage = FotaStage.None;
                        FotaError fotaError = FotaError.FOTA_BIN_FILE_NOT_FOUND;
                        // On a missing file the error goes out with stage None, and the task
                        // returns before resetQueue, so no stage of this run is queued or started.
                        raceFotaManager.callback.notifyError2(fotaStage, fotaError);
                        return;
                    }
                    raceFotaManager.skipQuery = false;
                    raceFotaManager.logger.d("LorvevelRaceFotaMgr", "startResumableEraseProgramFotaV2Storage Ver:5.8.0.0");
                    // Clearing the queue first keeps stages left from an earlier run from running
                    // ahead of this sequence.
                    raceFotaManager.resetQueue();
                    raceFotaManager.stageQueue.offer(new OpenFlashStep(raceFotaManager, false));
                    // This same ResumeStep object is offered again as the last entry, so one
                    // instance runs right after OpenFlashStep and again at the end, carrying any
                    // state it keeps between the two runs.
                    ResumeStep setupStage = new ResumeStep(raceFotaManager, 1);
                    raceFotaManager.stageQueue.offer(setupStage);
                    raceFotaManager.stageQueue.offer(new ResumeStep(raceFotaManager, 2));
                    EraseStatusStep getEraseStatusStage = new EraseStatusStep(raceFotaManager);
                    // Stage settings are assigned field by field after construction, so tag,
                    // raceId, respType, stageEnum and the counters must be set before the stage is
                    // offered.
                    getEraseStatusStage.index = 0;
                    getEraseStatusStage.completedCount = 0;
                    getEraseStatusStage.retryCount = 0;
                    getEraseStatusStage.tag = "12_GetEraseStatus";
                    getEraseStatusStage.raceId = 1075;
                    getEraseStatusStage.respType = 93;
                    getEraseStatusStage.stageEnum = FotaStage.GetEraseStatus;
                    ComparePartitionStep comparePartitionStage = new ComparePartitionStep(raceFotaManager, 0);
                    comparePartitionStage.completedCount = 0;
                    comparePartitionStage.retryCount = 0;
                    comparePartitionStage.tag = "13_ComparePartition";
                    comparePartitionStage.raceId = 1073;
                    comparePartitionStage.respType = 93;
                    comparePartitionStage.stageEnum = FotaStage.ComparePartition;
                    CommandStep commandStage = new CommandStep(raceFotaManager, 512);
                    ErasePartitionStep erasePartitionStage = new ErasePartitionStep(raceFotaManager);
                    erasePartitionStage.index = 0;
                    erasePartitionStage.completedCount = 0;
                    erasePartitionStage.tag = "14_ErasePartition";
                    erasePartitionStage.raceId = 1028;
                    erasePartitionStage.respType = 93;
                    erasePartitionStage.stageEnum = FotaStage.ErasePartition;
                    // The chained assignment sets the erase stage to Low and keeps that value in
                    // priority, which the write stage reuses, so both run at the same priority.
                    TxPriority priority = erasePartitionStage.priority = TxPriority.Low;
                    BaseStage.partitionIndex = 0;
                    CommandStep commandStage2 = new CommandStep(raceFotaManager, 513);
                    CommandStep commandStage3 = new CommandStep(raceFotaManager, 528);
                    WriteFlashStep writeFlashStage = new WriteFlashStep(raceFotaManager);
                    writeFlashStage.index = 0;
                    writeFlashStage.completedCount = 0;
                    writeFlashStage.tag = "15_WriteFlash";
                    writeFlashStage.raceId = 1026;
                    writeFlashStage.respType = 91;
                    writeFlashStage.stageEnum = FotaStage.WriteFlash;
                    writeFlashStage.priority = priority;
                    FinishStep finishStage = new FinishStep(raceFotaManager);
                    CommandStep commandStage4 = new CommandStep(raceFotaManager, 529);
                    // stages that may be skipped depending on the result of the status and compare queries
                    getEraseStatusStage.addSkipStage(SkipType.Compare_stages, comparePartitionStage);
                    // Example: a status result of CompareErase_stages skips compare, command 512
                    // and erase, so the run goes on at command 513; a compare result of All_stages
                    // skips everything through the write stage, leaving finish, command 529 and
                    // the final ResumeStep.
                    SkipType compareEraseType = SkipType.CompareErase_stages;
                    getEraseStatusStage.addSkipStage(compareEraseType, comparePartitionStage);
                    getEraseStatusStage.addSkipStage(compareEraseType, commandStage);
                    getEraseStatusStage.addSkipStage(compareEraseType, erasePartitionStage);
                    SkipType eraseType = SkipType.Erase_stages;
                    comparePartitionStage.addSkipStage(eraseType, commandStage);
                    comparePartitionStage.addSkipStage(eraseType, erasePartitionStage);
                    SkipType allType = SkipType.All_stages;
                    comparePartitionStage.addSkipStage(allType, commandStage);
                    comparePartitionStage.addSkipStage(allType, erasePartitionStage);
                    comparePartitionStage.addSkipStage(allType, commandStage2);
                    comparePartitionStage.addSkipStage(allType, commandStage3);
                    comparePartitionStage.addSkipStage(allType, writeFlashStage);
                    // Offer order is run order: status, compare, command 512, erase, commands 513
                    // and 528, write, finish, command 529, then the ResumeStep created above.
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
                    // Called only once every stage is queued, so the whole sequence is in place
                    // when the first stage, OpenFlashStep, begins.
                    raceFotaManager.runNextStage();
                }
                return;
            }
            default: {
                RaceFotaManager raceFotaManager2 = owner;
                try {
                    // The role is set before the pending check, so it changes even when no cancel
                    // is queued.
                    raceFotaManager2.currentRole = FotaRole.AGENT;
                    // A cancel that is already pending makes this branch do nothing beyond the
                    // role change, which keeps a second cancel stage out of the queue.
                    if (!raceFotaManager2.cancelPending) {
                        raceFotaManager2.transport.unlockScheduler("LorvevelFOTA");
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
