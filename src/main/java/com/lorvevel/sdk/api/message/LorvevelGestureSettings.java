/*
 * Both ids are set once by the constructor and have no setters, so changing a mapping means
 * building a new instance.
 */
package com.lorvevel.sdk.api.message;

/** One key (gesture) and the action it triggers. */
public class LorvevelGestureSettings {
    private int gestureId;
    private int actionId;

    public LorvevelGestureSettings(int gestureId, int actionId) {
        this.gestureId = gestureId;
        this.actionId = actionId;
    }

    public int getGestureId() {
        return this.gestureId;
    }

    public int getActionId() {
        return this.actionId;
    }
}
