package link;

/**
 * What a host needs to open a link to one device: its address, the link type, the largest chunk
 * that one write may carry, and for LE the MAC of the related (classic) device.
 */
public abstract class ConnectParams {
    public final String address;
    public final LinkType linkType;
    public final int maxPacketSize;
    public String relatedDeviceMac;

    protected ConnectParams(String address, LinkType linkType, int maxPacketSize) {
        this.address = address;
        this.linkType = linkType;
        this.maxPacketSize = maxPacketSize;
    }
}
