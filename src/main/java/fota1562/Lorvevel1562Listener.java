package fota1562;

import app.lorvevel.handler.ListenerManager;

import fota1562stage.Race1562Stage;
import fota1562types.DualState;
import fota1562types.FotaImage;
import fota1562types.FotaPartition;
import lorvevel.device.control.FotaPartnerWrapper;
import role.FotaRole;

/**
 * Hands what an AB1562 FOTA manager reports on to the control's listener manager (its
 * exListenerMgr, which holds the control's FotaPartnerWrapper): progress, transfer complete,
 * reboot, errors, and the versions and states the control keeps.
 */
public final class Lorvevel1562Listener {
    private static final String TAG = "Airoha1562FotaMgr";
    public final Lorvevel1562FotaMgr manager;

    public Lorvevel1562Listener(Lorvevel1562FotaMgr manager) {
        this.manager = manager;
    }

    private ListenerManager ex() {
        return manager.exListenerMgr;
    }

    public void onAllStagesSkipped() {
        manager.logger.d(TAG, "onAllStagesSkipped");
    }

    /**
     * The queue ended: a transfer or a commit is reported as transfer complete (the control
     * decides what that means for it), a version read hands the versions over, and a state read
     * after the commit's reboot reports the reboot.
     */
    public void onCompleted() {
        switch (manager.action) {
            case Lorvevel1562FotaMgr.ACTION_VERSION:
                for (Object w : ex().listenerMap.values()) {
                    if (w != null) {
                        ((FotaPartnerWrapper) w).onInfoDone();
                    }
                }
                return;
            case Lorvevel1562FotaMgr.ACTION_TRANSFER:
            case Lorvevel1562FotaMgr.ACTION_COMMIT:
                ex().notifyTransferCompleted();
                return;
            case Lorvevel1562FotaMgr.ACTION_QUERY:
                if (Race1562Stage.completed) {
                    Race1562Stage.completed = false;
                    manager.mNeedRestartProc = false;
                    manager.mDualState = DualState.UNKNOWN;
                    Lorvevel1562FotaMgr.appListenerPending = false;
                    ex().notifyDeviceRebooted();
                }
                return;
            default:
        }
    }

    public void onProgressChanged(FotaRole role, int progress) {
        ex().notifyProgressChanged(progress, role);
    }

    public void onError(FotaImage image, FotaPartition error, String detail) {
        Lorvevel1562FotaMgr.appListenerPending = false;
        ex().notifyPartitionError(error);
    }

    public void onVersion(FotaRole role, String version) {
        for (Object w : ex().listenerMap.values()) {
            if (w != null) {
                ((FotaPartnerWrapper) w).onInfo(role, version);
            }
        }
    }

    public void onState(FotaRole role, String code) {
        for (Object w : ex().listenerMap.values()) {
            if (w != null) {
                ((FotaPartnerWrapper) w).onState(role, code);
            }
        }
    }

    public void onAgentChannel(boolean isRightSide) {
        ex().notifyAgentChannelReceived(isRightSide);
    }
}
