/*
 * The commit step of the update. Entering it calls commit on the manager, after which it waits for
 * disconnect events before moving to reconnectionState, or returns to idleState on Finish.
 */
package app.fota.state;

import android.os.Message;

import lorvevel.gatt.LorvevelGattManager;

public final class AgentCommitState extends BaseState {
	public final FotaStateMachine battery;
	/**
	 * These flags are set by disconnect events and are not cleared by enter, so they keep their
	 * values across later entries of this instance.
	 */
	public boolean agentDisconnected = false;
	public boolean partnerDisconnected = false;

	public AgentCommitState(FotaStateMachine battery) {
		super(battery);
		this.battery = battery;
		this.stateName = "AgentCommitState";
	}

	@Override
	public final void enter() {
		super.enter();
		FotaStateMachine fotaStateMachine = this.battery;
		if (fotaStateMachine.isDualDevice) {
			// The agent becomes the target, and connection priority is set to 2 and then 0 (the
			// pair the query and update states also use) before commit.
			fotaStateMachine.manager.setTargetRole(role.FotaRole.AGENT);
			((LorvevelGattManager) fotaStateMachine.manager.device.physical).setConnectionPriority2(2);
			((LorvevelGattManager) fotaStateMachine.manager.device.physical).setConnectionPriority2(0);
			fotaStateMachine.manager.isPartnerTarget = false;
			fotaStateMachine.manager.commit();
			return;
		}
		fotaStateMachine.manager.commit();
	}

	@Override
	public final synchronized boolean processMessage(Message message) {
		this.battery.logger.d("LorvevelLeaFotaStateMachine", "AgentCommitState message: " + message.what + ", obj: " + message.obj);
		// A positive pendingMessageId means a transition is already under way, so the message is
		// deferred to the next state.
		if (this.pendingMessageId > 0) {
			this.battery.deferMessage(message);
			this.battery.logger.d("LorvevelLeaFotaStateMachine", "AgentCommitState _exitMsgID:" + this.pendingMessageId);
			return true;
		}
		int what = message.what;
		if (what == 16 && message.obj == fota.FotaEvent.AgentDisconnect) {
			this.agentDisconnected = true;
		} else if (what == 16 && message.obj == fota.FotaEvent.PartnerDisconnect) {
			this.partnerDisconnected = true;
		}
		FotaStateMachine fotaStateMachine = this.battery;
		// Dual mode needs both sides disconnected, unless isTwsResume is set, in which case the
		// agent alone is enough. Single mode needs only the agent. Id 7 is posted on exit.
		if ((fotaStateMachine.isDualDevice && this.agentDisconnected && this.partnerDisconnected) || ((fotaStateMachine.isDualDevice && fotaStateMachine.isTwsResume && this.agentDisconnected) || (!fotaStateMachine.isDualDevice && this.agentDisconnected))) {
			this.pendingMessageId = 7;
			FotaStateMachine fotaStateMachine2 = this.battery;
			fotaStateMachine2.transitionTo(fotaStateMachine2.reconnectionState);
		}
		if (message.what == 16) {
			if (message.obj == fota.FotaEvent.Finish) {
				this.pendingMessageId = 0;
				FotaStateMachine fotaStateMachine3 = this.battery;
				fotaStateMachine3.transitionTo(fotaStateMachine3.idleState);
			}
		}
		this.battery.logger.d("LorvevelLeaFotaStateMachine", "AgentCommitState msg HANDLED");
		return true;
	}
}
