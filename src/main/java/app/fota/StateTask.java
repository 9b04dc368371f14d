/*
 * Runs one of several unrelated deferred actions, chosen by kind, on a target whose type depends
 * on that kind, with argument carrying the value the action needs. Kinds 1 and 2 take a state
 * value for FotaManager or RelayFotaManager and either report programming completion, settle a
 * pending commit, or open the image file and queue a fixed sequence of stages before polling
 * starts. Kind 3 does similar work on FotaManager2 by dispatching FotaEvent values instead of
 * building stages. The other kinds deliver a TaskHolder callback result, smooth-scroll a
 * RecyclerView, fan out EmojiCompat init results, cancel a foreground notification or stop a
 * ServiceHandler.
 */
package app.fota;

import holder.TaskHolder;

import holder.TaskHolder.Callback;


import lorvevel.device.control.FotaListener;

import androidx.core.util.Preconditions;

import fota2.FotaError;

import fota2.FotaManager;

import fota2.FotaManager2;

import fota2.RelayFotaManager;

import model.SingleAction;

import fota.FotaEvent;

import role.FotaRole;

import image.FotaImage;

import app.fota2.FotaStage;

import app.fota2.FotaStartStage;

import app.fota2.QueryStage;

import app.fota2.StageType;

import step.ByteStep;

import step.CompareStep;

import step.EraseStep;

import step.ProgramStep;

import step.ResetStep;

import step.TwsAgentStage;

import androidx.emoji2.text.EmojiCompat;

import logging.LogUtil;

import service.ServiceHandler;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.impl.foreground.SystemForegroundService;

import com.lorvevel.liblogger.LorvevelLogger;
import com.google.android.material.datepicker.i_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * All fields are set at construction and never change after that, except error, which only the
 * list constructor sets. The target must have the type that run casts it to for the given kind, or
 * run throws ClassCastException.
 */
public final class StateTask implements Runnable {
    /**
     * Branch selector for run. Values 0 to 6 pick a case, and every other value, negative ones
     * included, falls through to the ServiceHandler stop.
     */
    public final int kind;
    public final Object target;
    /**
     * Per-kind value: a callback result, a state code compared against 529 and 257, a scroll
     * position, an init status where only 1 means success, a notification id, or an id passed to
     * stop.
     */
    public final int argument;
    /**
     * Set only by the list constructor and passed to each onFailed call. It stays null for tasks
     * built with the three-argument constructor.
     */
    private Throwable error;

    /**
     * The parameter order is argument, kind, target, which differs from the field order. Swapping
     * the two int arguments silently selects a different branch in run.
     */
    public StateTask(int argument, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Builds a kind 5 task. A null list fails the androidx check with a NullPointerException
     * carrying the given message. The list is then copied, so later changes to the caller's list
     * do not change which callbacks run.
     */
    public StateTask(List list, int state, Throwable error) {
        kind = 5;
        Preconditions.checkNotNull(list, "initCallbacks cannot be null");
        target = new ArrayList(list);
        argument = state;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Kind 0 reads the holder's callback when the task runs, not when it was built. A
                // callback cleared in between is skipped without error.
                Callback cb = (Callback) ((TaskHolder) target).callback;
                if (cb != null) {
                    cb.onResult(argument);
                }
                return;
            case 1:
                // The value 529 goes straight to the else branch at the end of this case. Every
                // other value is logged and then passes through the StartFota check below.
                if (argument != 529) {
                    StringBuilder ct;
                    LorvevelLogger logger = ((FotaManager) target).logger;
                    logger.d("AirohaFotaMgr1568", "state = mActingSingleAction: " + ((FotaManager) target).pendingDualAction);
                    LorvevelLogger logger2 = ((FotaManager) target).logger;
                    ct = new StringBuilder("state = mIsDoingCommit: ");
                    LogUtil.logState(ct, ((FotaManager) target).doingCommit, logger2, "AirohaFotaMgr1568");
                    FotaManager fotaManager = (FotaManager) target;
                    SingleAction action3 = SingleAction.StartFota;
                    // If the manager is already in StartFota, this case only logs. A repeated
                    // trigger therefore never opens a second stream or rebuilds the stage queue.
                    if (action3 != fotaManager.pendingDualAction) {
                        // A commit in progress takes priority over starting. Polling, the commit
                        // flag, the path and the action are all reset to idle values before any
                        // listener is told the outcome, so a listener sees the manager already
                        // back at UNKNOWN.
                        if (((FotaManager) target).doingCommit) {
                            ((FotaManager) target).pollingActive = false;
                            ((FotaManager) target).doingCommit = false;
                            ((FotaManager) target).pendingCommitId = null;
                            ((FotaManager) target).pendingDualAction = SingleAction.UNKNOWN;
                            LorvevelLogger logger3 = ((FotaManager) target).logger;
                            ct = new StringBuilder("state = mActingSingleAction: ");
                            ct.append(((FotaManager) target).pendingDualAction);
                            logger3.d("AirohaFotaMgr1568", ct.toString());
                            ((FotaManager) target).notifyBusy = false;
                            // Only 257 counts as commit success. For example, an argument of 258
                            // skips the listener loop and reaches notifyError with COMMIT_FAIL.
                            // Null entries in the listener list are skipped.
                            if (argument == 257) {
                                Iterator it = ((List) ((FotaManager) target).listeners).iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }
                                    FotaListener listener = (FotaListener) it.next();
                                    if (listener != null) {
                                        listener.onCommitSucceeded();
                                    }
                                }
                            } else {
                                ((FotaManager) target).notifyError(FotaError.COMMIT_FAIL);
                            }
                        } else {
                            // The action is marked StartFota before both checks below. It
                            // therefore stays StartFota even when the start is skipped because
                            // flash is not allowed or the path is null.
                            fotaManager.pendingDualAction = action3;
                            if (!((FotaManager) target).flashOperationAllowed) {
                                LorvevelLogger logger4 = ((FotaManager) target).logger;
                                ct = new StringBuilder("state = mIsFlashOperationAllowed: ");
                                LogUtil.logState(ct, ((FotaManager) target).flashOperationAllowed, logger4, "AirohaFotaMgr1568");
                            } else if (((FotaManager) target).pendingCommitId != null) {
                                FotaImage request = ((FotaManager) target).agentSession;
                                // The block size comes from the static BLOCK_SIZE, not from the
                                // image request, while the other three limits come from the
                                // request.
                                int size = FotaManager.BLOCK_SIZE;
                                FotaManager fotaManager2 = (FotaManager) target;
                                FotaManager fotaManager3 = (FotaManager) target;
                                fotaManager2.stageQueued = false;
                                fotaManager3.logger.d("AirohaFotaMgr1568", "state = startSingleFotaExt Ver: 5.8.0.0");
                                fotaManager3.agentSession = request;
                                // These FotaStage fields are static. The values set here apply to
                                // every FotaStage, including stages queued by another manager, and
                                // they are written before any stage below is constructed.
                                FotaStage.sleepDelayMs = request.sleepDelayMs;
                                FotaStage.prePollCount = request.prePollCount;
                                FotaStage.maxBufferSize = size;
                                FotaStage.retryLimit = request.retryLimit;
                                // The stream is opened before renewStageQueue2. A missing file
                                // therefore jumps to the catch block before the queue is renewed
                                // or any stage is offered.
                                try {
                                    fotaManager3.agentInputStream = new FileInputStream(new File(fotaManager3.pendingCommitId));
                                    fotaManager3.logger.d("AirohaFotaMgr1568", "function = startResumableEraseProgramFotaV2StorageExt()");
                                    fotaManager3.renewStageQueue2();
                                    // Stages are offered in this order: query 1, start, query 0,
                                    // compare, erase, query 3, program 512, the TWS agent stage,
                                    // program 513, program 528, reset, byte step, program 529 and
                                    // query 2. startPollStageQueue is called only after the last
                                    // one has been offered.
                                    fotaManager3.stageQueue.offer(new QueryStage(fotaManager3, 1));
                                    fotaManager3.stageQueue.offer(new FotaStartStage(fotaManager3, false));
                                    fotaManager3.stageQueue.offer(new QueryStage(fotaManager3, 0));
                                    FotaStage fotaStage = new CompareStep(fotaManager3);
                                    FotaStage eraseStep = new EraseStep(fotaManager3);
                                    ProgramStep programStep = new ProgramStep(fotaManager3, 512, 0);
                                    TwsAgentStage fotaStage2 = new TwsAgentStage(fotaManager3);
                                    ProgramStep programStep2 = new ProgramStep(fotaManager3, 513, 0);
                                    ProgramStep programStep3 = new ProgramStep(fotaManager3, 528, 0);
                                    ResetStep fotaStage3 = new ResetStep(fotaManager3);
                                    ByteStep byteStep = new ByteStep(fotaManager3, (byte) 0);
                                    ProgramStep programStep4 = new ProgramStep(fotaManager3, 529, 0);
                                    QueryStage queryStage = new QueryStage(fotaManager3, 2);
                                    // The compare and erase stages get links to the same erase,
                                    // program, TWS agent and reset objects that are also offered
                                    // to the queue. Each link is filed under a StageType key, so
                                    // these objects are shared rather than duplicated. The byte
                                    // step, program 529 and the final query are queued but
                                    // registered nowhere.
                                    fotaStage.registerStage(StageType.Compare_stages, eraseStep);
                                    fotaStage.registerStage(StageType.CompareErase_stages, eraseStep);
                                    fotaStage.registerStage(StageType.CompareErase_stages, programStep);
                                    fotaStage.registerStage(StageType.CompareErase_stages, fotaStage2);
                                    eraseStep.registerStage(StageType.Erase_stages, programStep);
                                    eraseStep.registerStage(StageType.Erase_stages, fotaStage2);
                                    eraseStep.registerStage(StageType.All_stages, programStep);
                                    eraseStep.registerStage(StageType.All_stages, fotaStage2);
                                    eraseStep.registerStage(StageType.All_stages, programStep2);
                                    eraseStep.registerStage(StageType.All_stages, programStep3);
                                    eraseStep.registerStage(StageType.All_stages, fotaStage3);
                                    fotaManager3.stageQueue.offer(fotaStage);
                                    fotaManager3.stageQueue.offer(eraseStep);
                                    fotaManager3.stageQueue.offer(new QueryStage(fotaManager3, 3));
                                    fotaManager3.stageQueue.offer(programStep);
                                    fotaManager3.stageQueue.offer(fotaStage2);
                                    fotaManager3.stageQueue.offer(programStep2);
                                    fotaManager3.stageQueue.offer(programStep3);
                                    fotaManager3.stageQueue.offer(fotaStage3);
                                    fotaManager3.stageQueue.offer(byteStep);
                                    fotaManager3.stageQueue.offer(programStep4);
                                    fotaManager3.stageQueue.offer(queryStage);
                                    fotaManager3.startPollStageQueue();
                                } catch (FileNotFoundException e) {
                                    fotaManager3.logger.e(e);
                                    fotaManager3.reportError(e.getMessage());
                                    fotaManager3.notifyErrorCode(FotaError.EXCEPTION);
                                }
                            } else {
                                ((FotaManager) target).logger.d("AirohaFotaMgr1568", "state = Both mFilePath and mBinayFile are null");
                            }
                        }
                    }
                } else {
                    ((FotaManager) target).startPingTimerTask2();
                    // Runs after the ping timer has been started. Each non-null listener then gets
                    // onProgramCompleted.
                    for (FotaListener listener2 : (List<FotaListener>) ((FotaManager) target).listeners) {
                        if (listener2 != null) {
                            listener2.onProgramCompleted();
                        }
                    }
                }
                return;
            case 2:
                // Same flow as kind 1, applied to RelayFotaManager. committing, pendingFilePath,
                // dualActionMachine, fotaInProgress and renewStageQueue3 take the place of the
                // FotaManager fields. On commit this branch does not touch a notifyBusy flag.
                if (argument != 529) {
                    StringBuilder ct2;
                    LorvevelLogger logger5 = ((RelayFotaManager) target).logger;
                    FotaRole action4 = RelayFotaManager.activeRole;
                    logger5.d("AirohaFotaMgr1568Relay", "state = mActingSingleAction: " + ((RelayFotaManager) target).dualActionMachine);
                    LorvevelLogger logger6 = ((RelayFotaManager) target).logger;
                    ct2 = new StringBuilder("state = mIsDoingCommit: ");
                    LogUtil.logState(ct2, ((RelayFotaManager) target).committing, logger6, "AirohaFotaMgr1568Relay");
                    RelayFotaManager relayFotaManager = (RelayFotaManager) target;
                    SingleAction action6 = SingleAction.StartFota;
                    // An action already at StartFota means this branch only logs, exactly as in
                    // kind 1.
                    if (action6 != relayFotaManager.dualActionMachine) {
                        if (((RelayFotaManager) target).committing) {
                            ((RelayFotaManager) target).fotaInProgress = false;
                            ((RelayFotaManager) target).committing = false;
                            ((RelayFotaManager) target).pendingFilePath = null;
                            ((RelayFotaManager) target).dualActionMachine = SingleAction.UNKNOWN;
                            LorvevelLogger logger7 = ((RelayFotaManager) target).logger;
                            ct2 = new StringBuilder("state = mActingSingleAction: ");
                            ct2.append(((RelayFotaManager) target).dualActionMachine);
                            logger7.d("AirohaFotaMgr1568Relay", ct2.toString());
                            // Only 257 is success: each non-null listener gets onCommitSucceeded.
                            // Any other value other than 529 leads to notifyError with
                            // COMMIT_FAIL.
                            if (argument == 257) {
                                for (FotaListener listener3 : (List<FotaListener>) ((RelayFotaManager) target).listeners) {
                                    if (listener3 != null) {
                                        listener3.onCommitSucceeded();
                                    }
                                }
                            } else {
                                ((RelayFotaManager) target).notifyError(FotaError.COMMIT_FAIL);
                            }
                        } else {
                            // Set before the flash and path checks, so it remains StartFota if
                            // either check stops the start.
                            relayFotaManager.dualActionMachine = action6;
                            if (!((RelayFotaManager) target).flashOperationAllowed) {
                                LorvevelLogger logger8 = ((RelayFotaManager) target).logger;
                                ct2 = new StringBuilder("state = mIsFlashOperationAllowed: ");
                                LogUtil.logState(ct2, ((RelayFotaManager) target).flashOperationAllowed, logger8, "AirohaFotaMgr1568Relay");
                            } else if (((RelayFotaManager) target).pendingFilePath != null) {
                                FotaImage request2 = ((RelayFotaManager) target).agentStatus;
                                // The buffer size comes from the static chunkSize, while the
                                // delay, poll count and retry limit come from the image request.
                                int size2 = RelayFotaManager.chunkSize;
                                RelayFotaManager relayFotaManager2 = (RelayFotaManager) target;
                                RelayFotaManager relayFotaManager3 = (RelayFotaManager) target;
                                relayFotaManager2.dualQueryDone = false;
                                relayFotaManager3.logger.d("AirohaFotaMgr1568Relay", "state = startSingleFotaExt Ver: 5.8.0.0");
                                relayFotaManager3.agentStatus = request2;
                                // Writes the same static FotaStage fields that kind 1 writes.
                                // Whichever manager starts last sets the values that every stage
                                // then sees.
                                FotaStage.sleepDelayMs = request2.sleepDelayMs;
                                FotaStage.prePollCount = request2.prePollCount;
                                FotaStage.maxBufferSize = size2;
                                FotaStage.retryLimit = request2.retryLimit;
                                try {
                                    // The file is opened before renewStageQueue3, so a missing
                                    // file skips the queue renewal and every offer below.
                                    relayFotaManager3.relayStream = new FileInputStream(new File(relayFotaManager3.pendingFilePath));
                                    relayFotaManager3.logger.d("AirohaFotaMgr1568Relay", "function = startResumableEraseProgramFotaV2StorageExt()");
                                    relayFotaManager3.renewStageQueue3();
                                    relayFotaManager3.stageQueue.offer(new QueryStage(relayFotaManager3, 1));
                                    relayFotaManager3.stageQueue.offer(new FotaStartStage(relayFotaManager3, false));
                                    relayFotaManager3.stageQueue.offer(new QueryStage(relayFotaManager3, 0));
                                    FotaStage fotaStage4 = new CompareStep(relayFotaManager3);
                                    FotaStage eraseStep2 = new EraseStep(relayFotaManager3);
                                    ProgramStep programStep5 = new ProgramStep(relayFotaManager3, 512, 0);
                                    TwsAgentStage fotaStage5 = new TwsAgentStage(relayFotaManager3);
                                    ProgramStep programStep6 = new ProgramStep(relayFotaManager3, 513, 0);
                                    ProgramStep programStep7 = new ProgramStep(relayFotaManager3, 528, 0);
                                    ResetStep fotaStage6 = new ResetStep(relayFotaManager3);
                                    ByteStep byteStep2 = new ByteStep(relayFotaManager3, (byte) 0);
                                    ProgramStep programStep8 = new ProgramStep(relayFotaManager3, 529, 0);
                                    QueryStage queryStage2 = new QueryStage(relayFotaManager3, 2);
                                    // Registrations and queue order match kind 1 exactly, built
                                    // from this manager's own stage objects.
                                    fotaStage4.registerStage(StageType.Compare_stages, eraseStep2);
                                    fotaStage4.registerStage(StageType.CompareErase_stages, eraseStep2);
                                    fotaStage4.registerStage(StageType.CompareErase_stages, programStep5);
                                    fotaStage4.registerStage(StageType.CompareErase_stages, fotaStage5);
                                    eraseStep2.registerStage(StageType.Erase_stages, programStep5);
                                    eraseStep2.registerStage(StageType.Erase_stages, fotaStage5);
                                    eraseStep2.registerStage(StageType.All_stages, programStep5);
                                    eraseStep2.registerStage(StageType.All_stages, fotaStage5);
                                    eraseStep2.registerStage(StageType.All_stages, programStep6);
                                    eraseStep2.registerStage(StageType.All_stages, programStep7);
                                    eraseStep2.registerStage(StageType.All_stages, fotaStage6);
                                    relayFotaManager3.stageQueue.offer(fotaStage4);
                                    relayFotaManager3.stageQueue.offer(eraseStep2);
                                    relayFotaManager3.stageQueue.offer(new QueryStage(relayFotaManager3, 3));
                                    relayFotaManager3.stageQueue.offer(programStep5);
                                    relayFotaManager3.stageQueue.offer(fotaStage5);
                                    relayFotaManager3.stageQueue.offer(programStep6);
                                    relayFotaManager3.stageQueue.offer(programStep7);
                                    relayFotaManager3.stageQueue.offer(fotaStage6);
                                    relayFotaManager3.stageQueue.offer(byteStep2);
                                    relayFotaManager3.stageQueue.offer(programStep8);
                                    relayFotaManager3.stageQueue.offer(queryStage2);
                                    relayFotaManager3.startPollStageQueue();
                                } catch (FileNotFoundException e2) {
                                    relayFotaManager3.logger.e(e2);
                                    relayFotaManager3.reportError(e2.getMessage());
                                    relayFotaManager3.notifyErrorCode(FotaError.EXCEPTION);
                                }
                            } else {
                                ((RelayFotaManager) target).logger.d("AirohaFotaMgr1568Relay", "state = Both mFilePath and mBinayFile are null");
                            }
                        }
                    }
                } else {
                    ((RelayFotaManager) target).startPingTimer();
                    // Listeners are notified only after startPingTimer has been called. Null
                    // entries are skipped.
                    for (FotaListener listener4 : (List<FotaListener>) ((RelayFotaManager) target).listeners) {
                        if (listener4 != null) {
                            listener4.onProgramCompleted();
                        }
                    }
                }
                return;
            case 3:
                // Kind 3 has no StartFota check. A value other than 529 first settles any commit.
                // Otherwise, if flash is allowed, it compares the connected device address,
                // ignoring case, against agentAddress and then partnerAddress. If both addresses
                // are equal, AgentQuery wins; if neither matches, nothing is dispatched.
                if (argument != 529) {
                    if (((FotaManager2) target).doingCommit) {
                        ((FotaManager2) target).pollingActive = false;
                        ((FotaManager2) target).doingCommit = false;
                        ((FotaManager2) target).pendingCommitId = null;
                        ((FotaManager2) target).pendingDualAction = SingleAction.UNKNOWN;
                        LorvevelLogger logger9 = ((FotaManager2) target).logger;
                        FotaRole action7 = FotaManager2.activeRole;
                        StringBuilder ct3 = new StringBuilder("state = mActingSingleAction: ");
                        ct3.append(((FotaManager2) target).pendingDualAction);
                        logger9.d("LorvevelLeaFotaMgr", ct3.toString());
                        // 257 means success, and any other value sends COMMIT_FAIL. Finish is
                        // dispatched after either outcome, once all state has been reset.
                        if (argument == 257) {
                            Iterator it2 = ((List) ((FotaManager2) target).listeners).iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    break;
                                }
                                FotaListener listener5 = (FotaListener) it2.next();
                                if (listener5 != null) {
                                    listener5.onCommitSucceeded();
                                }
                            }
                        } else {
                            ((FotaManager2) target).notifyError(FotaError.COMMIT_FAIL);
                        }
                        ((FotaManager2) target).dispatchEvent(FotaEvent.Finish);
                    } else if (!((FotaManager2) target).flashOperationAllowed) {
                        // When flash is not allowed, this branch only logs and dispatches no
                        // event.
                        LorvevelLogger logger10 = ((FotaManager2) target).logger;
                        FotaRole action8 = FotaManager2.activeRole;
                        StringBuilder ct4 = new StringBuilder("state = mIsFlashOperationAllowed: ");
                        LogUtil.logState(ct4, ((FotaManager2) target).flashOperationAllowed, logger10, "LorvevelLeaFotaMgr");
                    } else if (((FotaManager2) target).device.connectParams.address.equalsIgnoreCase(((FotaManager2) target).agentAddress)) {
                        ((FotaManager2) target).dispatchEvent(FotaEvent.AgentQuery);
                    } else if (((FotaManager2) target).device.connectParams.address.equalsIgnoreCase(((FotaManager2) target).partnerAddress)) {
                        ((FotaManager2) target).dispatchEvent(FotaEvent.PartnerQuery);
                    }
                } else {
                    // For 529, the event depends only on isPartnerTarget, not on the device
                    // address. Listeners get onProgramCompleted after the event has been
                    // dispatched.
                    if (((FotaManager2) target).isPartnerTarget) {
                        ((FotaManager2) target).dispatchEvent(FotaEvent.PartnerFota);
                    } else {
                        ((FotaManager2) target).dispatchEvent(FotaEvent.AgentFota);
                    }
                    Iterator it3 = ((List) ((FotaManager2) target).listeners).iterator();
                    while (it3.hasNext()) {
                        FotaListener listener6 = (FotaListener) it3.next();
                        if (listener6 != null) {
                            listener6.onProgramCompleted();
                        }
                    }
                }
                return;
            case 4:
                // For kind 4, argument is the adapter position to scroll to, applied to the
                // RecyclerView read from the target.
                RecyclerView recyclerView = ((i_2) target).h;
                // While layout is suppressed, the scroll request is dropped, not deferred.
                if (!recyclerView.isLayoutSuppressed()) {
                    RecyclerView.LayoutManager recyclerLayoutManager = recyclerView.getLayoutManager();
                    // Without a LayoutManager, the scroll is logged as an error and skipped
                    // instead of throwing.
                    if (recyclerLayoutManager == null) {
                        Log.e("RecyclerView", "Cannot smooth scroll without a LayoutManager set. Call setLayoutManager with a non-null argument.");
                        return;
                    }
                    recyclerView.smoothScrollToPosition(argument);
                    return;
                }
                return;
            case 5:
                // Any status other than 1 counts as failure. Every copied callback gets onFailed
                // with the stored error, which is whatever the constructor received.
                if (argument != 1) {
                    Iterator it4 = ((ArrayList) target).iterator();
                    while (it4.hasNext()) {
                        ((EmojiCompat.InitCallback) it4.next()).onFailed(error);
                    }
                    return;
                }
                // Status 1 is success: each callback in the copied list gets onInitialized.
                Iterator it5 = ((ArrayList) target).iterator();
                while (it5.hasNext()) {
                    ((EmojiCompat.InitCallback) it5.next()).onInitialized();
                }
                return;
            // For kind 6, argument is passed as the id to
            // SystemForegroundService.cancelNotification.
            case 6:
                ((SystemForegroundService) target).cancelNotification(argument);
                return;
            // Every kind not listed above ends here. A wrong kind value therefore reaches this
            // cast and throws ClassCastException unless the target happens to be a ServiceHandler.
            default:
                ((ServiceHandler) target).stop(argument);
                return;
        }
    }
}
