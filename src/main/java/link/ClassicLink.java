package link;

import java.util.UUID;

/**
 * An RFCOMM link, by default to the standard Serial Port Profile service.
 */
public final class ClassicLink extends ConnectParams {
    public UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public ClassicLink(String address) {
        this(address, LinkType.SPP, 1100);
    }

    public ClassicLink(String address, LinkType linkType, int maxPacketSize) {
        super(address, linkType, maxPacketSize);
    }
}
