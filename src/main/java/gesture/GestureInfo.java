package gesture;

/** One gesture of a key map: which touch gesture, and the action it triggers. */
public class GestureInfo {
    public int gestureId;
    public int actionId;

    public GestureInfo() {
    }

    public GestureInfo(int gestureId, int actionId) {
        this.gestureId = gestureId;
        this.actionId = actionId;
    }
}
