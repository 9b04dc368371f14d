package com.lorvevel.sdk.api.message;

/** One NV key of the device: whether it comes from the other side than the agent, its id and its value. */
public class LorvevelNvkeyInfo {
    private boolean relay;
    private short nvkeyId;
    private byte[] nvkeyValue;

    public LorvevelNvkeyInfo(boolean relay, short nvkeyId, byte[] nvkeyValue) {
        this.relay = relay;
        this.nvkeyId = nvkeyId;
        this.nvkeyValue = nvkeyValue;
    }

    public boolean getRelay() {
        return this.relay;
    }

    public short getNvkeyId() {
        return this.nvkeyId;
    }

    public byte[] getNvkeyValue() {
        return this.nvkeyValue;
    }
}
