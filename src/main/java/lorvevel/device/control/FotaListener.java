package lorvevel.device.control;

import fota2.FotaError;
import role.FotaRole;

/**
 * What an AB1568 FOTA manager (FotaManager, RelayFotaManager, FotaManager2) tells the control
 * that owns it. type says which control target is: 0 AB1568FotaControl, anything else
 * AB1568RelayFotaControl. The managers call some events by two names; each pair is one event.
 */
public final class FotaListener {
    public final Object target;
    public final int type;

    public FotaListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    private AB1568FotaControl single() {
        return (AB1568FotaControl) target;
    }

    private AB1568RelayFotaControl relay() {
        return (AB1568RelayFotaControl) target;
    }

    public void onProgressChanged(int progress, FotaRole role) {
        if (type == 0) single().onProgress(progress, role); else relay().onProgress(progress, role);
    }

    public void onProgress(int progress, FotaRole role) {
        onProgressChanged(progress, role);
    }

    public void onFailed(FotaError error) {
        if (type == 0) single().onFailed(error); else relay().onFailed(error);
    }

    public void onError(FotaError error) {
        onFailed(error);
    }

    /** The image is written and checked; the device may commit it. */
    public void onProgramCompleted() {
        if (type == 0) single().onProgramCompleted(); else relay().onProgramCompleted();
    }

    /** The commit succeeded: the device reboots into the new firmware. */
    public void onCompleted() {
        if (type == 0) single().onCommitted(); else relay().onCommitted();
    }

    public void onCommitSucceeded() {
        onCompleted();
    }

    public void onCommitSuccess() {
        onCompleted();
    }

    /** The earbuds swapped agent and partner roles during a TWS update. */
    public void onRoleSwitched() {
        if (type == 0) single().onRoleSwitched(); else relay().onRoleSwitched();
    }

    public void onRhoDone() {
        onRoleSwitched();
    }

    /** The link dropped during a commit. */
    public void interrupt() {
        if (type == 0) single().onInterrupted(); else relay().onInterrupted();
    }
}
