package app.lorvevel.uuid;

import java.util.UUID;

/**
 * GATT UUIDs the LE link uses.
 */
public final class GattUuids {
    /** The Client Characteristic Configuration descriptor (0x2902), written to turn on notifications. */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private GattUuids() {
    }
}
