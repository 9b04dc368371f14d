package com.lorvevel.sdk.api.message;

/** Conversation denoising as read from the device: on or off, EQ mode and pass-through gain level. */
public class LorvevelConversationDenoisingSetting {
    private boolean switchOn;
    private byte eqMode;
    private byte ptGainLevel;

    public LorvevelConversationDenoisingSetting(boolean switchOn, byte eqMode, byte ptGainLevel) {
        this.switchOn = switchOn;
        this.eqMode = eqMode;
        this.ptGainLevel = ptGainLevel;
    }

    public boolean getSwitchOn() {
        return this.switchOn;
    }

    public byte getEqMode() {
        return this.eqMode;
    }

    public byte getPtGainLevel() {
        return this.ptGainLevel;
    }
}
