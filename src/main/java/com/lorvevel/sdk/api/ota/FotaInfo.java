package com.lorvevel.sdk.api.ota;

/**
 * Firmware versions read before an update: the first device's version, and for a dual (TWS)
 * update the second device's version, null otherwise.
 */
public class FotaInfo {
    private final String fwVersion;
    private final String secondFwVersion;

    public FotaInfo(String fwVersion, String secondFwVersion) {
        this.fwVersion = fwVersion;
        this.secondFwVersion = secondFwVersion;
    }

    public String getFwVersion() {
        return this.fwVersion;
    }
}
