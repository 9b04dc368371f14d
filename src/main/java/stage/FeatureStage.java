package stage;

import app.lorvevel.mmi.MmiListener;
import mmi.MmiManager;

/** Turns a feature (smart switch, 4353) on or off; the answer reports the new state. */
public class FeatureStage extends MmiStage {
    public boolean enabled;

    public FeatureStage(MmiManager manager) {
        super(manager);
        this.checkResponse = true;
    }

    @Override
    protected byte[] payload() {
        return new byte[]{(byte) (this.enabled ? 1 : 0)};
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        if (status != 0) {
            return;
        }
        for (MmiListener listener : listeners()) {
            if (listener != null) {
                listener.notifyGameModeChanged(this.enabled);
            }
        }
    }
}
