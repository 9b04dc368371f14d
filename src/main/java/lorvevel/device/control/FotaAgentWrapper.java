package lorvevel.device.control;

import com.lorvevel.sdk.api.utils.FotaStatus;

import constant.FotaError;

/**
 * The AB155x FOTA control as a listener of its RACE manager's extension listener manager: an
 * error ends the update, reported as cancelled when the user cancelled it and as failed otherwise.
 */
public final class FotaAgentWrapper {
    public final AB155xFotaControl control;

    public FotaAgentWrapper(AB155xFotaControl control) {
        this.control = control;
    }

    /** stage and error are the ordinals of constant.FotaStage and constant.FotaError. */
    public void onError(int stage, int error) {
        AB155xFotaControl fc = this.control;
        fc.logger.d("AB155xFotaControl", "function = onError: stage " + stage + ", error " + error);
        FotaStatus status = error == FotaError.USER_CANCELLED.ordinal() ? FotaStatus.USER_CANCELLED : FotaStatus.STATUS_FAILED;
        fc.deviceRequest.isSessionReady = false;
        AB155xFotaControl.reportStatus(fc, fc.deviceRequest.fotaStatus = status);
    }
}
