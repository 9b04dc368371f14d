package stage;

import app.lorvevel.mmi.MmiListener;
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
        for (MmiListener listener : listeners()) {
            if (listener != null) {
                listener.notifyCustomCommandResp(answer);
            }
        }
    }
}
