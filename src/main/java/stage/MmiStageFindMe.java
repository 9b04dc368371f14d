package stage;

import mmi.DeviceShareMgr;
import mmi.MmiManager;

/** The find-my-buds setting (11265): three bytes, the two behaviour bits and the channel. */
public class MmiStageFindMe extends MmiStage {
    public byte firstByte;
    public byte secondByte;
    public byte thirdByte;

    public MmiStageFindMe(MmiManager manager) {
        super(manager);
        this.checkResponse = true;
    }

    public MmiStageFindMe(DeviceShareMgr manager) {
        super(manager);
        this.checkResponse = true;
    }

    @Override
    protected byte[] payload() {
        return new byte[]{this.firstByte, this.secondByte, this.thirdByte};
    }
}
