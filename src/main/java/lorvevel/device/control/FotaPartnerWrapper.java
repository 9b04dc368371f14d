package lorvevel.device.control;

import com.lorvevel.sdk.api.ota.FotaInfo;
import com.lorvevel.sdk.api.utils.FotaStatus;

import fota1562types.FotaPartition;
import role.FotaRole;

/**
 * The AB1562 FOTA control as a listener of its manager's extension listener manager: an error
 * ends the update (cancelled when the user cancelled it, failed otherwise); versions and FOTA
 * states read from the device are kept on the control.
 */
public final class FotaPartnerWrapper {
    public final AB1562FotaControl control;

    public FotaPartnerWrapper(AB1562FotaControl control) {
        this.control = control;
    }

    /** image and error are the ordinals of fota1562types.FotaImage and FotaPartition. */
    public void onError(int image, int error) {
        AB1562FotaControl fc = this.control;
        fc.logger.d("AB1562FotaControl", "function = onError: image " + image + ", error " + error);
        // a version read waiting in requestDFUInfo gets no info
        synchronized (fc.flowLock) {
            fc.flowLock.notifyAll();
        }
        if (fc.fotaSettings == null) {
            return;
        }
        FotaStatus status = error == FotaPartition.USER_CANCELLED.ordinal() ? FotaStatus.USER_CANCELLED : FotaStatus.STATUS_FAILED;
        fc.deviceRequest.isSessionReady = false;
        AB1562FotaControl.reportStatus(fc, fc.deviceRequest.fotaStatus = status);
    }

    public void onInfo(FotaRole role, String version) {
        control.logger.d("AB1562FotaControl", "function = onInfo: " + role + ", " + version);
        if (role == FotaRole.PARTNER) {
            control.partnerInfo = version;
        } else {
            control.agentInfo = version;
        }
    }

    /** The versions are read: requestDFUInfo gets the agent's and, when there is one, the partner's. */
    public void onInfoDone() {
        AB1562FotaControl fc = this.control;
        synchronized (fc.flowLock) {
            fc.hasPartner = fc.partnerInfo != null;
            if (fc.agentInfo != null) {
                fc.fotaInfo = new FotaInfo(fc.agentInfo, fc.partnerInfo);
            }
            fc.logger.d("AB1562FotaControl", "state = notify FlowLock");
            fc.flowLock.notifyAll();
        }
    }

    public void onState(FotaRole role, String code) {
        AB1562FotaControl fc = this.control;
        fc.logger.d("AB1562FotaControl", "function = onState: " + role + ", " + code);
        if (!fc.manager.dualMode) {
            fc.singleState.code = code;
        } else if (role == FotaRole.PARTNER) {
            fc.dualState.partnerCode = code;
        } else {
            fc.dualState.agentCode = code;
        }
    }
}
