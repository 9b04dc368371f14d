package fota1562types;

/** Which earbud of an AB1562 pair the phone is connected to during a FOTA update. */
public enum DeviceRole {
    UNKNOWN,
    AGENT,
    PARTNER
}
