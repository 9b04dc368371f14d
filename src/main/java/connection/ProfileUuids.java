package connection;

import java.util.UUID;

/** The profile UUID a device control names for its link: the serial port profile. */
public final class ProfileUuids {
    public static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private ProfileUuids() {
    }
}
