package link;

import app.lorvevel.uuid.GattUuids;

import java.util.UUID;

/**
 * A GATT link: the service and the characteristics written to (tx) and notified from (rx), by
 * default the headset's (GattUuids), as a ClassicLink's default is the serial port service.
 */
public final class BleLink extends ConnectParams {
    public LinkMode linkMode = LinkMode.AUTO;
    public UUID serviceUuid = GattUuids.SERVICE;
    public UUID txUuid = GattUuids.TX;
    public UUID rxUuid = GattUuids.RX;

    public BleLink(String address) {
        this(address, LinkType.GATT_LE, 512);
    }

    public BleLink(String address, LinkType linkType, int maxPacketSize) {
        super(address, linkType, maxPacketSize);
    }
}
