package com.lorvevel.sdk.api.message;

/** Ear-tip sealing (fit) result of the left and right earbud as reported by the device. */
public class LorvevelSealingInfo {
    private byte leftSealing;
    private byte rightSealing;

    public byte getLeftSealing() {
        return this.leftSealing;
    }

    public void setLeftSealing(byte leftSealing) {
        this.leftSealing = leftSealing;
    }

    public byte getRightSealing() {
        return this.rightSealing;
    }

    public void setRightSealing(byte rightSealing) {
        this.rightSealing = rightSealing;
    }
}
