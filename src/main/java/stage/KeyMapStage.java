package stage;

import java.util.ArrayList;

import app.lorvevel.mmi.MmiListener;
import gesture.GestureInfo;
import mmi.DeviceShareMgr;
import mmi.MmiManager;
import store.GestureStore;

/**
 * MmiManager's read stages and key-map writes, by kind:
 * <ul>
 * <li>no kind: asks the agent for its partner (3328); MmiManager.checkPartner reads the answer;</li>
 * <li>0: the agent's audio channel (3284), data byte 0 = 1 when the agent is the right earbud;</li>
 * <li>1, 3, 6: a module status (2305, payload the module id; answer [module id LE, status,
 * value]): 1 ANC (state, gain), 3 touch state, 6 pass-through gain (hundredths, low byte first);</li>
 * <li>4, 5: the key map of agent / partner (NV KEY_MAP): (gesture id, action id) pairs, merged
 * into GestureStore.storedGestures;</li>
 * <li>7, 8: the voice-assistant index of agent / partner (NV VA_INDEX);</li>
 * <li>9, 10: write GestureStore.pendingGestures as the key map of agent / partner; 11, 12: the
 * same list as the peer key map (NV PEER_KEY_MAP);</li>
 * <li>13: the auto play/pause (in-ear detection) switch (NV AUTO_PAUSE).</li>
 * </ul>
 */
public class KeyMapStage extends MmiStage {
    public static final int KEY_MAP = 0xF2E7;
    public static final int PEER_KEY_MAP = 0xF2E8;
    public static final int VA_INDEX = 0xF2EA;
    public static final int AUTO_PAUSE = 0xF2E5;
    public static final int MODULE_ANC = 1;
    public static final int MODULE_TOUCH = 6;
    public static final int MODULE_PASS_THRU_GAIN = 7;

    public final int kind;

    /** The partner query. */
    public KeyMapStage(MmiManager manager) {
        this(manager, -1);
        this.raceId = 3328;
        this.raceType = 91;
    }

    public KeyMapStage(MmiManager manager, int kind) {
        super(manager);
        this.kind = kind;
        if (kind >= 9 && kind <= 12) {
            this.checkResponse = true;
        }
    }

    public KeyMapStage(DeviceShareMgr manager, int kind) {
        super(manager);
        this.kind = kind;
        if (kind >= 9 && kind <= 12) {
            this.checkResponse = true;
        }
    }

    @Override
    protected byte[] payload() {
        switch (this.kind) {
            case 1:
                return new byte[]{MODULE_ANC, 0};
            case 3:
                return new byte[]{MODULE_TOUCH, 0};
            case 6:
                return new byte[]{MODULE_PASS_THRU_GAIN, 0};
            case 4:
            case 5:
                return key(KEY_MAP, null);
            case 7:
            case 8:
                return key(VA_INDEX, null);
            case 13:
                return key(AUTO_PAUSE, null);
            case 9:
            case 10:
                return key(KEY_MAP, encode(GestureStore.pendingGestures));
            case 11:
            case 12:
                return key(PEER_KEY_MAP, encode(GestureStore.pendingGestures));
            default:
                return new byte[0];
        }
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        byte[] data = data(answer);
        byte role = role();
        if (this.kind == 1 || this.kind == 3 || this.kind == 6) {
            // A module status answer: module id in bytes 6..7, the status in byte 8, the value from 9.
            status = moduleStatus(answer);
        }
        if (this.shareMgr != null) {
            // DeviceShareMgr queues only the key-map writes.
            if (this.kind >= 9 && this.kind <= 12) {
                shareListeners().notifySetStatus(role, status);
            }
            return;
        }
        switch (this.kind) {
            case 0:
                if (status == 0 && data.length >= 1) {
                    for (MmiListener listener : listeners()) {
                        if (listener != null) {
                            listener.notifyAgentIsRight(data[0] == 1);
                        }
                    }
                }
                return;
            case 1:
                // data: module id high byte, status, ANC state, gain low, gain high
                if (status == 0 && data.length >= 5) {
                    short gain = (short) ((data[3] & 0xFF) | ((data[4] & 0xFF) << 8));
                    for (MmiListener listener : listeners()) {
                        if (listener != null) {
                            listener.notifyAncStatusGain(data[2], gain);
                        }
                    }
                }
                return;
            case 3:
                if (status == 0 && data.length >= 3) {
                    for (MmiListener listener : listeners()) {
                        if (listener != null) {
                            listener.notifyGameModeState(data[2]);
                        }
                    }
                }
                return;
            case 6:
                // data: module id high byte, status, gain low, gain high
                if (status == 0 && data.length >= 4) {
                    short gain = (short) ((data[2] & 0xFF) | ((data[3] & 0xFF) << 8));
                    for (MmiListener listener : listeners()) {
                        if (listener != null) {
                            listener.notifyPassThruGain(gain);
                        }
                    }
                }
                return;
            case 4:
            case 5: {
                if (status == 0) {
                    merge(decode(data));
                }
                listenerMgr().notifyMmiList(role, GestureStore.storedGestures);
                return;
            }
            case 7:
            case 8:
                if (status == 0 && data.length >= 1) {
                    for (MmiListener listener : listeners()) {
                        if (listener != null) {
                            listener.notifyGetVaIndex(role, data[0]);
                        }
                    }
                }
                return;
            case 9:
            case 10:
            case 11:
            case 12:
                listenerMgr().notifyMmiFinish(role, status);
                return;
            case 13:
                listenerMgr().notifyIrOnOff(status == 0 && data.length >= 1 ? data[0] : (byte) 0xFF);
                return;
            default:
                return;
        }
    }

    /** The status of a module answer (2305): byte 8, after the module id; 0xFF when too short. */
    public static byte moduleStatus(byte[] answer) {
        return answer.length > 8 ? answer[8] : (byte) 0xFF;
    }

    /** Adds the entries whose gesture id is not in the store yet, keeping the store's order. */
    public static void merge(ArrayList<GestureInfo> read) {
        for (GestureInfo info : read) {
            boolean known = false;
            for (Object stored : GestureStore.storedGestures) {
                if (((GestureInfo) stored).gestureId == info.gestureId) {
                    known = true;
                    break;
                }
            }
            if (!known) {
                GestureStore.storedGestures.add(info);
            }
        }
    }

    public static byte[] encode(ArrayList gestures) {
        byte[] out = new byte[gestures.size() * 2];
        for (int i = 0; i < gestures.size(); i++) {
            GestureInfo info = (GestureInfo) gestures.get(i);
            out[2 * i] = (byte) info.gestureId;
            out[2 * i + 1] = (byte) info.actionId;
        }
        return out;
    }

    public static ArrayList<GestureInfo> decode(byte[] data) {
        ArrayList<GestureInfo> out = new ArrayList<>();
        for (int i = 0; i + 1 < data.length; i += 2) {
            out.add(new GestureInfo(data[i] & 0xFF, data[i + 1] & 0xFF));
        }
        return out;
    }
}
