package result;

import stage.AncStageUserTrigger;

/** Ties the trigger state machine to the stage that started it; finishFlow reports through owner. */
public final class TriggerResultHandler {
    public final AncStageUserTrigger owner;

    public TriggerResultHandler(AncStageUserTrigger owner) {
        this.owner = owner;
    }
}
