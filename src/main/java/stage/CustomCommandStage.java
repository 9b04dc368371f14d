package stage;

import app.lorvevel.mmi.MmiListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;
import lorvevel.device.control.MmiFlowWrapper;
import mmi.DeviceShareMgr;
import mmi.MmiManager;
import packet.CommandPacket;

/**
 * A raw command from the app: sent with its own type byte (packetType) and id; the answer of type
 * raceType with that id goes back whole to notifyCustomCommandResp.
 */
public class CustomCommandStage extends MmiStage {
    public boolean isCustom;
    public byte packetType;
    public byte[] payload;

    public CustomCommandStage(MmiManager manager) {
        super(manager);
    }

    public CustomCommandStage(DeviceShareMgr manager) {
        super(manager);
    }

    @Override
    protected byte[] payload() {
        return this.payload;
    }

    @Override
    public byte[] getData() {
        return new CommandPacket(this.payload, this.packetType, this.raceId).toBytes();
    }

    @Override
    protected void onResponse(byte[] answer, byte status) {
        if (this.shareMgr != null) {
            LorvevelBaseMsg msg = new LorvevelBaseMsg();
            msg.setMessageId(LorvevelMessageID.SEND_CUSTOM_CMD);
            msg.setMsgContent(answer);
            for (MmiFlowWrapper wrapper : shareWrappers()) {
                if (wrapper != null) {
                    wrapper.onRead(LorvevelStatusCode.STATUS_SUCCESS, msg);
                }
            }
            return;
        }
        for (MmiListener listener : listeners()) {
            if (listener != null) {
                listener.notifyCustomCommandResp(answer);
            }
        }
    }
}
