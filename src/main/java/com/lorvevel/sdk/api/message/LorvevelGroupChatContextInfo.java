package com.lorvevel.sdk.api.message;

/** The security context of a group chat: group identity address and its type, IV, session key diversifier, IRK, group key, access address and group name (at most 32 bytes). */
public class LorvevelGroupChatContextInfo {
    private int groupIdaType;
    private byte[] groupIda;
    private byte[] giv;
    private byte[] gskd;
    private byte[] groupIrk;
    private byte[] groupKey;
    private int aaPrime;
    private byte[] groupName;

    public LorvevelGroupChatContextInfo(int groupIdaType, byte[] groupIda, byte[] giv, byte[] gskd, byte[] groupIrk, byte[] groupKey, int aaPrime, byte[] groupName) {
        this.groupIdaType = groupIdaType;
        this.groupIda = groupIda;
        this.giv = giv;
        this.gskd = gskd;
        this.groupIrk = groupIrk;
        this.groupKey = groupKey;
        this.aaPrime = aaPrime;
        this.groupName = groupName;
    }

    public int getGroupIdaType() {
        return this.groupIdaType;
    }

    public byte[] getGroupIda() {
        return this.groupIda;
    }

    public byte[] getGiv() {
        return this.giv;
    }

    public byte[] getGskd() {
        return this.gskd;
    }

    public byte[] getGroupIrk() {
        return this.groupIrk;
    }

    public byte[] getGroupKey() {
        return this.groupKey;
    }

    public int getAaPrime() {
        return this.aaPrime;
    }

    public byte[] getGroupName() {
        return this.groupName;
    }
}
