/*
 * Pairs a target object with a kind tag and casts the target by that kind: kind 0 holds a
 * RaceFotaManager, every other kind an AB155xFotaControl. onInfo gathers agent and partner info
 * strings on the control object and, once enough are present, builds a FotaInfo and wakes a thread
 * waiting on its flowLock.
 */
package fota;

import com.lorvevel.sdk.api.ota.FotaInfo;
import constant.FotaError;
import lorvevel.device.control.AB155xFotaControl;
import role.FotaRole;

public final class ListenerEntry {
    public final int kind;
    public final Object target;

    /**
     * The kind must match the target's class, or the casts in interrupt, markDone and onInfo throw
     * ClassCastException.
     */
    public ListenerEntry(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    private final void onCancel() {
    }

    private final void onProgressChanged(int i, int i2) {
    }

    private final void onComplete() {
    }

    private final void onFailed() {
    }

    private final void onAvailabilityChanged(boolean z) {
    }

    private final void onStatusText(byte b, String str) {
    }

    public final void onAllStagesSkipping() {
    }

    public final void onAllStagesSkipped() {
    }

    public final void interrupt() {
        switch (kind) {
            case 0:
                ((RaceFotaManager) target).fotaControl.notifyFotaError(FotaError.INTERRUPTED);
                break;
            default:
                break;
        }
    }

    public final void markDone() {
        switch (kind) {
            case 0:
                break;
            default:
                ((AB155xFotaControl) target).done = true;
                break;
        }
    }

    public final void onInfo(byte b, String str) {
        switch (kind) {
            case 0:
                break;
            default:
                // The string goes to agentInfo when b is the agent id with partnerIsFirst false,
                // or the partner id with partnerIsFirst true; any other b fills partnerInfo.
                // Example: partnerIsFirst true and b equal to the partner id stores it in
                // agentInfo.
                if ((b != FotaRole.AGENT.getId() || ((AB155xFotaControl) target).partnerIsFirst) && (b != FotaRole.PARTNER.getId() || !((AB155xFotaControl) target).partnerIsFirst)) {
                    ((AB155xFotaControl) target).partnerInfo = str;
                } else {
                    ((AB155xFotaControl) target).agentInfo = str;
                }
                // With one device, the waiter is woken at once with FotaInfo(str, null), whichever
                // slot took the string.
                if (!((AB155xFotaControl) target).dual) {
                    // notify must run while holding flowLock's monitor, and it wakes only one
                    // waiting thread.
                    synchronized (((AB155xFotaControl) target).flowLock) {
                        ((AB155xFotaControl) target).fotaInfo = new FotaInfo(str, null);
                        ((AB155xFotaControl) target).logger.d("AB155xFotaControl", "state = notify FlowLock");
                        ((AB155xFotaControl) target).flowLock.notify();
                    }
                    return;
                }
                // With two devices, nothing is signalled until both strings are set;
                // partnerIsFirst decides which one goes first in the FotaInfo.
                if (((AB155xFotaControl) target).agentInfo != null && ((AB155xFotaControl) target).partnerInfo != null) {
                    synchronized (((AB155xFotaControl) target).flowLock) {
                        if (((AB155xFotaControl) target).partnerIsFirst) {
                            ((AB155xFotaControl) target).fotaInfo = new FotaInfo(((AB155xFotaControl) target).partnerInfo, ((AB155xFotaControl) target).agentInfo);
                        } else {
                            ((AB155xFotaControl) target).fotaInfo = new FotaInfo(((AB155xFotaControl) target).agentInfo, ((AB155xFotaControl) target).partnerInfo);
                        }
                        ((AB155xFotaControl) target).logger.d("AB155xFotaControl", "state = notify FlowLock");
                        ((AB155xFotaControl) target).flowLock.notify();
                    }
                    return;
                }
                break;
        }
    }
}
