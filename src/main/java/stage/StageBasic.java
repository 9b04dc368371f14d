package stage;

import java.util.ArrayList;

import app.packet.Header;
import com.lorvevel.sdk.api.message.LorvevelAncSettings;
import com.lorvevel.sdk.api.message.LorvevelAncStatusMsg;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import lorvevel.device.control.MmiFlowWrapper;
import mmi.DeviceShareMgr;

import java.util.LinkedList;

/**
 * The AB1562 read stages of DeviceShareMgr, by kind (the control sets id and type); a module
 * status answer (2305) is [module id LE, status, value]:
 * <ul>
 * <li>no kind: asks the agent for its partner (3328); the answer lists two-byte entries, the one
 * starting with 5 is the partner; reported through notifyPartnerExisting;</li>
 * <li>0: ANC off (3590); the gain stage queued after it reports;</li>
 * <li>1: ANC module status (2305, module 1): filter and gain to notifyAncStatus;</li>
 * <li>2: the agent's audio channel (3284): data byte 0 = 1 when the agent is the right bud;</li>
 * <li>4: the smart switch module status (2305, module 6) to notifyGameModeState;</li>
 * <li>5, 6: the key actions in RAM of agent / partner (2571): (gesture id, action id) pairs merged
 * into GestureStore.storedGestures, then notifyGetKeyMap;</li>
 * <li>7: the link history (11398, sub-command 0): the raw list is answered as LINK_HISTORY;</li>
 * <li>8: the pairing mode (11398, sub-command 1) to notifyPairingModeState;</li>
 * <li>9: the pass-through gain (2305, module 7): stored, then the ANC settings are answered;</li>
 * <li>10: the share mode (5121) to notifyShareModeState;</li>
 * <li>11, 12: the voice-assistant index of agent / partner (NV VA_INDEX) to notifyGetVaIndex;</li>
 * <li>15: the touch switch (NV TOUCH) to notifyTouchOnOff;</li>
 * <li>16: the auto play/pause switch (11281) to notifyIrOnOff.</li>
 * </ul>
 */
public class StageBasic extends MmiStage {
    /** NV key of the touch on/off switch. */
    public static final int TOUCH_KEY = 0xF2E6;
    public static final int MODULE_GAME_MODE = 6;

    public final int kind;

    /** The partner query. */
    public StageBasic(DeviceShareMgr manager) {
        this(manager, -1);
        this.stageName = "MmiStageGetPartner";
        this.raceId = 3328;
        this.raceType = 91;
    }

    public StageBasic(DeviceShareMgr manager, int kind) {
        super(manager);
        this.kind = kind;
    }

    @Override
    protected byte[] payload() {
        switch (this.kind) {
            case 0:
                return new byte[]{0};
            case 1:
                return new byte[]{KeyMapStage.MODULE_ANC, 0};
            case 4:
                return new byte[]{MODULE_GAME_MODE, 0};
            case 9:
                return new byte[]{KeyMapStage.MODULE_PASS_THRU_GAIN, 0};
            case 7:
                return new byte[]{0};
            case 8:
                return new byte[]{1};
            case 11:
            case 12:
                return key(KeyMapStage.VA_INDEX, null);
            case 15:
                return key(TOUCH_KEY, null);
            default:
                return new byte[0];
        }
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        byte[] data = data(answer);
        byte role = role();
        if (this.kind == 1 || this.kind == 4 || this.kind == 9) {
            status = KeyMapStage.moduleStatus(answer);
        }
        switch (this.kind) {
            case -1: {
                Header found = findPartner(answer, 6);
                this.shareMgr.partner = found;
                shareListeners().notifyPartnerExisting(found != null);
                return;
            }
            case 1:
                // data: module id high byte, status, filter, gain low, gain high
                if (status == 0 && data.length >= 5) {
                    short gain = (short) ((data[3] & 0xFF) | ((data[4] & 0xFF) << 8));
                    shareListeners().notifyAncStatus(data[2], gain);
                }
                return;
            case 2:
                if (status == 0 && data.length >= 1) {
                    for (MmiFlowWrapper wrapper : shareWrappers()) {
                        if (wrapper != null) {
                            wrapper.onAgentIsRight(data[0] == 1);
                        }
                    }
                }
                return;
            case 4:
                if (status == 0 && data.length >= 3) {
                    shareListeners().notifyGameModeState(data[2] != 0);
                }
                return;
            case 5:
            case 6:
                if (status == 0) {
                    KeyMapStage.merge(KeyMapStage.decode(data));
                }
                shareListeners().notifyGetKeyMap(role);
                return;
            case 7: {
                LorvevelBaseMsg msg = new LorvevelBaseMsg();
                msg.setMessageId(LorvevelMessageID.LINK_HISTORY);
                msg.setMsgContent(data);
                report(status == 0 ? LorvevelStatusCode.STATUS_SUCCESS : LorvevelStatusCode.STATUS_FAIL, msg);
                return;
            }
            case 8:
                if (status == 0 && data.length >= 1) {
                    shareListeners().notifyPairingModeState(data[0]);
                }
                return;
            case 9:
                // data: module id high byte, status, gain low, gain high (hundredths)
                if (status == 0 && data.length >= 4) {
                    short gain = (short) ((data[2] & 0xFF) | ((data[3] & 0xFF) << 8));
                    for (MmiFlowWrapper wrapper : shareWrappers()) {
                        if (wrapper != null) {
                            LorvevelAncSettings settings = wrapper.control.ancSettings;
                            settings.setPassthruGain(gain / 100.0);
                            LinkedList<LorvevelAncSettings> list = new LinkedList<>();
                            list.add(settings);
                            wrapper.onRead(LorvevelStatusCode.STATUS_SUCCESS, new LorvevelAncStatusMsg(list));
                        }
                    }
                }
                return;
            case 10:
                if (status == 0 && data.length >= 1) {
                    shareListeners().notifyShareModeState(data[0]);
                }
                return;
            case 11:
            case 12:
                shareListeners().notifyGetVaIndex(role, status == 0 && data.length >= 1, data.length >= 1 ? data[0] : 0);
                return;
            case 15:
                shareListeners().notifyTouchOnOff(status == 0 && data.length >= 1 ? data[0] : (byte) -1);
                return;
            case 16:
                shareListeners().notifyIrOnOff(status == 0 && data.length >= 1 ? data[0] : (byte) 0xFF);
                return;
            default:
                return;
        }
    }

    private void report(LorvevelStatusCode code, LorvevelBaseMsg msg) {
        for (MmiFlowWrapper wrapper : shareWrappers()) {
            if (wrapper != null) {
                wrapper.onRead(code, msg);
            }
        }
    }

    /** The entry starting with 5 among the two-byte entries from offset on; null if none. */
    public static Header findPartner(byte[] packet, int offset) {
        ArrayList<Header> entries = new ArrayList<>();
        for (int i = offset; i < packet.length - 1; i += 2) {
            Header header = new Header();
            header.firstByte = packet[i];
            header.secondByte = packet[i + 1];
            entries.add(header);
        }
        for (Header header : entries) {
            if (header.firstByte == 5) {
                return header;
            }
        }
        return null;
    }
}
