package link;

import java.util.UUID;

/**
 * A GATT link: the service and the characteristics written to (tx) and notified from (rx).
 */
public final class BleLink extends ConnectParams {
    public LinkMode linkMode = LinkMode.AUTO;
    public UUID serviceUuid;
    public UUID txUuid;
    public UUID rxUuid;

    public BleLink(String address) {
        this(address, LinkType.GATT_LE, 512);
    }

    public BleLink(String address, LinkType linkType, int maxPacketSize) {
        super(address, linkType, maxPacketSize);
    }
}
