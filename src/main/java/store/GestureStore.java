package store;

import java.util.ArrayList;

/**
 * The gesture caches shared by the device controls and the key-map stages: storedGestures is the
 * key map last read from (or confirmed by) the device, agent and partner entries together;
 * pendingGestures is the list a set or reset is about to write.
 */
public final class GestureStore {
    public static ArrayList storedGestures = new ArrayList();
    public static ArrayList pendingGestures = new ArrayList();

    private GestureStore() {
    }
}
