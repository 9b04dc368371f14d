package app.fota2;

/**
 * Work a stage starts on its own thread while fewer than FotaStage.prePollCount commands are
 * waiting for an answer (kind 0): the stage asks the link for its next send, so the pipeline
 * of commands stays full.
 */
public final class DeviceInfo implements Runnable {
    public final FotaStage stage;
    public final int kind;

    public DeviceInfo(FotaStage stage, int kind) {
        this.stage = stage;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0 && !stage.stopped) {
            stage.requestSend();
        }
    }
}
