package com.lorvevel.sdk.api.message;

/** The audio feature capability bitmap the device reports, byte 0 first; empty until read. */
public class LorvevelFeatureCapabilities {
    private byte[] capabilities;

    public LorvevelFeatureCapabilities(byte[] capabilities) {
        this.capabilities = capabilities;
    }

    public byte[] getCapabilities() {
        return this.capabilities;
    }
}
