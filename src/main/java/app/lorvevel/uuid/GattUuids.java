package app.lorvevel.uuid;

import java.util.UUID;

/**
 * GATT UUIDs the LE link uses: the headset's control service, the characteristic the phone writes
 * (TX) and the one the headset notifies on (RX), which a link opened without UUIDs of its own gets
 * (see link.BleLink), and the notification descriptor.
 */
public final class GattUuids {
    public static final UUID SERVICE = UUID.fromString("ffc4b2d9-70ad-4215-a54a-87e532761cca");
    public static final UUID TX = UUID.fromString("8582c6cc-8f35-4d09-b6fd-fc390c902413");
    public static final UUID RX = UUID.fromString("3e6e7f3b-6492-490e-ad97-556074588c2a");
    /** The Client Characteristic Configuration descriptor (0x2902), written to turn on notifications. */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private GattUuids() {
    }
}
