package app.fota2;

/** One queued step of an AB1568 update, as the manager's stage queue holds it. */
public interface FotaStage2 {
    boolean isCompleted();

    boolean isErrorOccurred();
}
