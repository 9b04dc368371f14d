package fota;

import step.PingCounterStep;

import java.util.TimerTask;

/** The timers of a RACE update: kind 0 the keep-alive ping, kind 1 the response timeout. */
public final class FotaTimerTask extends TimerTask {
    public final RaceFotaManager owner;
    public final int kind;

    public FotaTimerTask(RaceFotaManager owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                PingCounterStep.ping(owner);
                break;
            default:
                owner.logger.d("LorvevelRaceFotaMgr", "response timeout");
                RaceFotaManager.retryAction(owner);
                break;
        }
    }
}
