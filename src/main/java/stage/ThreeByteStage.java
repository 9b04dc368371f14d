package stage;

import mmi.DeviceShareMgr;
import mmi.MmiManager;

/**
 * Sets the ANC filter (3590): the filter, the mode and the sync byte, each of the first two sent
 * only when its flag is set (0xFF otherwise, "keep").
 */
public class ThreeByteStage extends MmiStage {
    public boolean firstFlag;
    public boolean secondFlag;
    public byte firstByte;
    public byte secondByte;
    public byte thirdByte;

    public ThreeByteStage(MmiManager manager) {
        super(manager);
        this.checkResponse = true;
    }

    public ThreeByteStage(DeviceShareMgr manager) {
        super(manager);
        this.checkResponse = true;
    }

    @Override
    protected byte[] payload() {
        return new byte[]{this.firstFlag ? this.firstByte : (byte) 0xFF, this.secondFlag ? this.secondByte : (byte) 0xFF, this.thirdByte};
    }
}
