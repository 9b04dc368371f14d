package com.lorvevel.sdk.api.message;

/** An LE Audio broadcast source to sync to: its address (byte 0 first as written, sent reversed), address type and advertising SID. */
public class LorvevelRenmeZoBroadcastSource {
    private byte[] addr;
    private int addrType;
    private int advertisingSid;

    public LorvevelRenmeZoBroadcastSource(byte[] addr, int addrType, int advertisingSid) {
        this.addr = addr;
        this.addrType = addrType;
        this.advertisingSid = advertisingSid;
    }

    public byte[] getAddr() {
        return this.addr;
    }

    public int getAddrType() {
        return this.addrType;
    }

    public int getAdvertisingSid() {
        return this.advertisingSid;
    }
}
