/*
 * One class stands in for eight update states, chosen by stateId. The constructor gives each state
 * its log name, enter runs that state's entry action on the shared FotaManager2, and
 * processMessage handles that state's events. Only messages whose what is 16 and whose obj is a
 * FotaEvent constant change state, and each transition stores the id that BaseState.exit will post
 * before it calls transitionTo. Every state except IdleState sends Finish to idleState with id 0.
 * The transitions chain Idle, AgentQuery, AgentFota, ConnectLeaPartner, PartnerQuery and
 * PartnerFota, and end in AgentCommitState.
 */
package app.fota.state;

import android.os.Message;

import com.lorvevel.liblogger.LorvevelLogger;

import fota2.FotaManager2;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import link.BleLink;

import lorvevel.gatt.LorvevelGattManager;

public final class ConfigurableState extends BaseState {

    /**
     * Valid ids run from 0 to 7. Id 0 is AgentFotaState, and id 7 is ReconnectionState, which is
     * handled by the default branches of enter and processMessage.
     */
    public final int stateId;

    /**
     * The same machine the superclass keeps; all state-specific code reads the machine's flags and
     * manager through this field.
     */
    public final FotaStateMachine machine3;

    /**
     * machine3 is final, so every branch must assign it for the constructor to compile; the
     * branches differ only in stateName.
     */
    public ConfigurableState(FotaStateMachine m, int id) {
        super(m);
        this.stateId = id;
        switch (id) {
            case 1:
                this.machine3 = m;
                this.stateName = "AgentQueryState";
                break;
            case 2:
                this.machine3 = m;
                this.stateName = "ConnectLeaPartnerState";
                break;
            case 3:
                this.machine3 = m;
                this.stateName = "FinalState";
                break;
            case 4:
                this.machine3 = m;
                this.stateName = "IdleState";
                break;
            case 5:
                this.machine3 = m;
                this.stateName = "PartnerFotaState";
                break;
            case 6:
                this.machine3 = m;
                this.stateName = "PartnerQueryState";
                break;
            case 7:
                this.machine3 = m;
                this.stateName = "ReconnectionState";
                break;
            default:
                this.machine3 = m;
                stateName = "AgentFotaState";
                break;
        }
    }


    @Override
    public void enter(){
        switch (this.stateId){
            // AgentFotaState: dual devices start a fresh update from filePath, while single
            // devices continue the update already in progress.
            case 0:
                super.enter();
                ((LorvevelGattManager) machine3.manager.device.physical).setConnectionPriority2(2);
                ((LorvevelGattManager) machine3.manager.device.physical).setConnectionPriority2(0);
                FotaManager2 fotaManager = machine3.manager;
                // The agent is the target here; PartnerFotaState sets this flag to true before it
                // continues the update.
                fotaManager.isPartnerTarget = false;
                if (machine3.isDualDevice) {
                    LorvevelLogger fotaLogger = fotaManager.logger;
                    ReentrantLock fotaLock = fotaManager.fotaLock;
                    try {
                        // tryLock() takes the lock at once if it is free; otherwise the thread
                        // waits up to 5000 ms. If both calls fail, no update starts and nothing is
                        // reported. An interrupt during the wait lands in the catch block and is
                        // only logged.
                        if (fotaLock.tryLock() || fotaLock.tryLock(5000L, TimeUnit.MILLISECONDS)) {
                            String filePath = fotaManager.filePath;
                            if (filePath != null) {
                                // The flag is set before startFota is called, so it stays true
                                // even if startFota throws, because the catch block only logs.
                                fotaManager.isFotaStarted = true;
                                fotaManager.startFota(filePath, fotaManager.fotaConfig, FotaManager2.defaultFotaOption);
                            } else {
                                fotaLogger.d("LorvevelLeaFotaMgr", "state = Both mFilePath and mBinayFile are null!");
                            }
                        }
                    } catch (Exception e) {
                        fotaLogger.e(e);
                    } finally {
                        // ReentrantLock.unlock throws IllegalMonitorStateException when the thread
                        // does not hold the lock, which is the case when both tryLock calls
                        // failed.
                        if (fotaLock.isHeldByCurrentThread()) {
                            fotaLock.unlock();
                        }
                    }
                } else {
                    // Single devices skip the lock and the filePath check entirely.
                    fotaManager.continueFota();
                }
                break;
            // AgentQueryState sets connection priority to 2 and then 0, the same pair the other
            // update states use, and then asks for the device state. processMessage expects the
            // reply as an AgentQuery event.
            case 1:
                super.enter();
                ((LorvevelGattManager) machine3.manager.device.physical).setConnectionPriority2(2);
                ((LorvevelGattManager) machine3.manager.device.physical).setConnectionPriority2(0);
                if (machine3.isDualDevice) {
                    machine3.manager.queryTwsState();
                } else {
                    machine3.manager.querySingleState();
                }
                break;
            // ConnectLeaPartnerState links to the partner device while holding partnerConnectLock,
            // and waits at most 3000 ms to get that lock.
            case 2:
                super.enter();
                FotaManager2 partnerManager = machine3.manager;
                ReentrantLock connectLock = partnerManager.partnerConnectLock;
                String tag = "LorvevelLeaFotaMgr";
                try {
                    // If the lock is not obtained, enter returns with no link attempt and no
                    // error. The finally block still runs but finds nothing to unlock.
                    if (!connectLock.tryLock() && !connectLock.tryLock(3000L, TimeUnit.MILLISECONDS)) {
                        return;
                    }

                    partnerManager.logger.d(tag, "function = connectLeaPartnerDevice");
                    HashMap listeners = new HashMap();
                    listeners.put(tag, partnerManager.partnerListener);
                    // An existing link to partnerAddress is reused. A new BLE link is opened only
                    // when none is connected, with partnerListener registered under the log
                    // tag.
                    if (partnerManager.connectionFactory.isConnected(partnerManager.partnerAddress)) {
                        partnerManager.partnerLink = partnerManager.connectionFactory.getTransport(partnerManager.partnerAddress);
                        // (up and initialized already, as a stopped update left it: nothing else tells the state)
                        partnerManager.dispatchEvent(fota.FotaEvent.PartnerConnect);
                    } else {
                        partnerManager.partnerLink = partnerManager.connectionFactory.connect(new BleLink(partnerManager.partnerAddress), listeners);
                    }

                    // A null link from either branch is reported as ABNORMALLY_DISCONNECTED, while
                    // exceptions from the factory are only logged.
                    if (partnerManager.partnerLink == null) {
                        partnerManager.notifyError(fota2.FotaError.ABNORMALLY_DISCONNECTED);
                    }
                } catch (Exception e) {
                    partnerManager.logger.e(e);
                } finally {
                    if (connectLock.isHeldByCurrentThread()) {
                        connectLock.unlock();
                    }
                }
                break;
            // FinalState repeats the device query, dual or single as in AgentQueryState, but
            // leaves the connection priority as it is.
            case 3:
                super.enter();
                this.pendingMessageId = -1;
                if (this.machine3.isDualDevice) {
                    this.machine3.manager.queryTwsState();
                } else {
                    this.machine3.manager.querySingleState();
                }
                break;
            // IdleState: dual devices are set back to the AGENT role, so the agent is the target
            // when Initialize starts the next run.
            case 4:
                super.enter();
                if (this.machine3.isDualDevice) {
                    this.machine3.manager.setTargetRole(role.FotaRole.AGENT);
                }
                break;
            // PartnerFotaState: isPartnerTarget is set before continueFota, so the continued
            // update runs with the partner as the target.
            case 5:
                super.enter();
                ((LorvevelGattManager) this.machine3.manager.device.physical).setConnectionPriority2(2);
                ((LorvevelGattManager) this.machine3.manager.device.physical).setConnectionPriority2(0);
                this.machine3.manager.isPartnerTarget = true;
                this.machine3.manager.continueFota();
                break;
            // PartnerQueryState: the role switches to PARTNER before the priority change and
            // before querySingleState, which is called even on dual devices.
            case 6:
                super.enter();
                this.machine3.manager.setTargetRole(role.FotaRole.PARTNER);
                ((LorvevelGattManager) this.machine3.manager.device.physical).setConnectionPriority2(2);
                ((LorvevelGattManager) this.machine3.manager.device.physical).setConnectionPriority2(0);
                this.machine3.manager.querySingleState();
                break;
            // ReconnectionState (id 7) runs only the base entry; all of its work happens in
            // processMessage.
            default:
                super.enter();
                break;
        }
    }

    @Override
    public final boolean processMessage(Message message) {
        switch (this.stateId) {

            case 0:
                synchronized (this) {
                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "AgentFotaState message: " + message.what);
                    // Once a transition has set a positive id, messages that arrive before exit
                    // are deferred, and the state machine replays them in the next state.
                    if (this.pendingMessageId > 0) {
                        this.machine3.deferMessage(message);
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "AgentFotaState _exitMsgID:" + this.pendingMessageId);
                        return true;
                    }

                    int what = message.what;
                    // Dual devices raise the priority to 2, without resetting it to 0, and go to
                    // ConnectLeaPartnerState with id 3. Single devices go straight to
                    // AgentCommitState with id 6.
                    if (what == 16 && message.obj == fota.FotaEvent.AgentFota) {
                        if (this.machine3.isDualDevice) {
                            ((LorvevelGattManager) this.machine3.manager.device.physical).setConnectionPriority2(2);
                            this.pendingMessageId = 3;
                            this.machine3.transitionTo(this.machine3.connectLeaPartnerState);
                        } else {
                            this.pendingMessageId = 6;
                            this.machine3.transitionTo(this.machine3.agentCommitState);
                        }
                    } else if (what == 16 && message.obj == fota.FotaEvent.PartnerFota) {
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "mIsTwsResume:" + this.machine3.isTwsResume);
                        this.machine3.isTwsResume = true;
                        this.pendingMessageId = 6;
                        this.machine3.transitionTo(this.machine3.agentCommitState);
                    } else if (what == 16 && message.obj == fota.FotaEvent.Finish) {
                        this.pendingMessageId = 0;
                        this.machine3.transitionTo(this.machine3.idleState);
                    }

                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "AgentFotaState msg HANDLED");
                }
                break;

            // AgentQueryState: an AgentQuery reply leads to AgentFotaState with id 2. An AgentFota
            // event skips ahead to the partner link, but only on dual devices and without the
            // priority change; single devices ignore it here.
            case 1:
                synchronized (this) {
                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "AgentQueryState message: " + message.what);
                    if (this.pendingMessageId > 0) {
                        this.machine3.deferMessage(message);
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "AgentQueryState _exitMsgID:" + this.pendingMessageId);
                        return true;
                    }

                    int what = message.what;
                    if (what == 16 && message.obj == fota.FotaEvent.AgentQuery) {
                        this.pendingMessageId = 2;
                        this.machine3.transitionTo(this.machine3.agentFotaState);
                    } else if (what == 16 && message.obj == fota.FotaEvent.AgentFota) {
                        if (this.machine3.isDualDevice) {
                            this.pendingMessageId = 3;
                            this.machine3.transitionTo(this.machine3.connectLeaPartnerState);
                        }
                    } else if (what == 16 && message.obj == fota.FotaEvent.Finish) {
                        this.pendingMessageId = 0;
                        this.machine3.transitionTo(this.machine3.idleState);
                    }

                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "AgentQueryState msg HANDLED");
                }
                break;

            // ConnectLeaPartnerState: a PartnerConnect event leads to PartnerQueryState with id 4.
            // When enter reuses an existing link, it dispatches this event itself.
            case 2:
                synchronized (this) {
                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "ConnectLeaPartnerState message: " + message.what);
                    if (this.pendingMessageId > 0) {
                        this.machine3.deferMessage(message);
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "ConnectLeaPartnerState _exitMsgID:" + this.pendingMessageId);
                        return true;
                    }

                    int what = message.what;
                    if (what == 16 && message.obj == fota.FotaEvent.PartnerConnect) {
                        this.pendingMessageId = 4;
                        this.machine3.transitionTo(this.machine3.partnerQueryState);
                    } else if (what == 16 && message.obj == fota.FotaEvent.Finish) {
                        this.pendingMessageId = 0;
                        this.machine3.transitionTo(this.machine3.idleState);
                    }

                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "ConnectLeaPartnerState msg HANDLED");
                }
                break;

            // FinalState reacts only to Finish.
            case 3:
                synchronized (this) {
                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "FinalState message: " + message.what);
                    if (this.pendingMessageId > 0) {
                        this.machine3.deferMessage(message);
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "FinalState _exitMsgID:" + this.pendingMessageId);
                        return true;
                    }

                    if (message.what == 16 && message.obj == fota.FotaEvent.Finish) {
                        this.pendingMessageId = 0;
                        this.machine3.transitionTo(this.machine3.idleState);
                    }

                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "FinalState msg HANDLED");
                }
                break;

            // IdleState ignores Finish and every other event. Only Initialize starts a run, which
            // goes to AgentQueryState with id 1.
            case 4:
                synchronized (this) {
                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "IdleState message: " + message.what);
                    if (this.pendingMessageId > 0) {
                        this.machine3.deferMessage(message);
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "IdleState _exitMsgID:" + this.pendingMessageId);
                        return true;
                    }

                    if (message.what == 16 && message.obj == fota.FotaEvent.Initialize) {
                        this.pendingMessageId = 1;
                        this.machine3.transitionTo(this.machine3.agentQueryState);
                    }

                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "IdleState msg HANDLED");
                }
                break;

            // PartnerFotaState: a PartnerFota event raises the priority to 2 and leads to
            // AgentCommitState with id 6, the same id the agent paths use.
            case 5:
                synchronized (this) {
                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "PartnerFotaState message: " + message.what);
                    if (this.pendingMessageId > 0) {
                        this.machine3.deferMessage(message);
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "PartnerFotaState _exitMsgID:" + this.pendingMessageId);
                        return true;
                    }

                    int what = message.what;
                    if (what == 16 && message.obj == fota.FotaEvent.PartnerFota) {
                        ((LorvevelGattManager) this.machine3.manager.device.physical).setConnectionPriority2(2);
                        this.pendingMessageId = 6;
                        this.machine3.transitionTo(this.machine3.agentCommitState);
                    } else if (what == 16 && message.obj == fota.FotaEvent.Finish) {
                        this.pendingMessageId = 0;
                        this.machine3.transitionTo(this.machine3.idleState);
                    }

                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "PartnerFotaState msg HANDLED");
                }
                break;

            // PartnerQueryState: a PartnerQuery event leads to PartnerFotaState with id 4, the
            // same id ConnectLeaPartnerState posts.
            case 6:
                synchronized (this) {
                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "PartnerQueryState message: " + message.what);
                    if (this.pendingMessageId > 0) {
                        this.machine3.deferMessage(message);
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "PartnerQueryState _exitMsgID:" + this.pendingMessageId);
                        return true;
                    }

                    int what = message.what;
                    if (what == 16 && message.obj == fota.FotaEvent.PartnerQuery) {
                        this.pendingMessageId = 4;
                        this.machine3.transitionTo(this.machine3.partnerFotaState);
                    } else if (what == 16 && message.obj == fota.FotaEvent.Finish) {
                        this.pendingMessageId = 0;
                        this.machine3.transitionTo(this.machine3.idleState);
                    }

                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "PartnerQueryState msg HANDLED");
                }
                break;

            // ReconnectionState keeps two flags on the machine. AgentReconnect sets
            // isAgentReconnect and clears isPartnerExisting, and single devices then go to
            // FinalState with id 8. Dual devices wait for CheckConnectedRolePass, which moves on
            // only when isPartnerExisting is true again and isAgentReconnect and
            // checkConnectedRolePass are both set.
            default:
                synchronized (this) {
                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState message: " + message.what);
                    if (this.pendingMessageId > 0) {
                        this.machine3.deferMessage(message);
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState _exitMsgID:" + this.pendingMessageId);
                        return true;
                    }

                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState mIsPartnerExisting:" + this.machine3.isPartnerExisting);
                    int what = message.what;
                    if (what == 16 && message.obj == fota.FotaEvent.AgentReconnect) {
                        this.machine3.isAgentReconnect = true;
                        this.machine3.isPartnerExisting = false;
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState mIsAgentReconnect = true");
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState reset mIsPartnerExisting = false");
                        if (!this.machine3.isDualDevice) {
                            this.pendingMessageId = 8;
                            this.machine3.transitionTo(this.machine3.finalState);
                        }
                    } else if (what == 16 && message.obj == fota.FotaEvent.AgentDisconnect) {
                        this.machine3.isAgentReconnect = false;
                        this.machine3.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState mIsAgentReconnect = false");
                    } else if (what == 16 && message.obj == fota.FotaEvent.CheckConnectedRolePass) {
                        if (this.machine3.isDualDevice && this.machine3.isPartnerExisting && this.machine3.isAgentReconnect && this.machine3.checkConnectedRolePass) {
                            this.pendingMessageId = 8;
                            this.machine3.transitionTo(this.machine3.finalState);
                        }
                    } else if (what == 16 && message.obj == fota.FotaEvent.Finish) {
                        this.pendingMessageId = 0;
                        this.machine3.transitionTo(this.machine3.idleState);
                    }

                    this.machine3.logger.d("LorvevelLeaFotaStateMachine", "ReconnectionState msg HANDLED");
                }
                break;
        }
        return true;
    }
}
