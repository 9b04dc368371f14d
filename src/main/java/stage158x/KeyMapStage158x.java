package stage158x;

import app.renmezo.command.BaseRequest;
import mmi.MmiManager;
import stage.KeyMapStage;
import store.GestureStore;

/**
 * The 158x key-map writes (2561): kinds 6/7 write GestureStore.pendingGestures as the key map of
 * agent / partner, 8/9 as the peer key map; the status is checked.
 */
public class KeyMapStage158x extends BaseRequest {
    public final int kind;

    public KeyMapStage158x(MmiManager manager, int kind) {
        super(manager);
        this.kind = kind;
        this.checkResponse = true;
    }

    @Override
    protected byte[] payload() {
        int nvKey = this.kind >= 8 ? KeyMapStage.PEER_KEY_MAP : KeyMapStage.KEY_MAP;
        return key(nvKey, KeyMapStage.encode(GestureStore.pendingGestures));
    }
}
