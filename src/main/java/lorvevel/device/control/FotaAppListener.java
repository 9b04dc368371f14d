package lorvevel.device.control;

/**
 * The device facts an AB1568 FOTA manager learns while querying (versions, which earbud is the
 * agent), passed to the owning control: type 0 AB1568FotaControl, anything else
 * AB1568RelayFotaControl.
 */
public final class FotaAppListener {
    public final Object target;
    public final int type;

    public FotaAppListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    /** role is FotaRole's id (0 agent, 1 partner); info the firmware version text. */
    public void onDeviceInfoReceived(byte role, String info) {
        if (type == 0) ((AB1568FotaControl) target).onDeviceInfo(role, info); else ((AB1568RelayFotaControl) target).onDeviceInfo(role, info);
    }

    public void onMessage(byte role, String info) {
        onDeviceInfoReceived(role, info);
    }

    public void onAgentIsRightChanged(boolean agentRight) {
        if (type == 0) ((AB1568FotaControl) target).agentRight = agentRight; else ((AB1568RelayFotaControl) target).agentRight = agentRight;
    }

    public void onAgentRight(boolean agentRight) {
        onAgentIsRightChanged(agentRight);
    }
}
