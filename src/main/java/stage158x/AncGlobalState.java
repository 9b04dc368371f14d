package stage158x;

import mmi.MmiManager;
import stage.MmiStage;

/**
 * A stage of MmiManager's 158x queue (mode 2): the same command and answer rules as MmiStage,
 * under the scheduler key "AirohaMMI158x".
 */
public abstract class AncGlobalState extends MmiStage {
    protected AncGlobalState(MmiManager manager) {
        super(manager);
    }

    @Override
    public String getLockerKey() {
        return "AirohaMMI158x";
    }
}
