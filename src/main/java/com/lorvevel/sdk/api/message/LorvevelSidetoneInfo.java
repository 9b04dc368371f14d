package com.lorvevel.sdk.api.message;

/** Sidetone (own voice in the earphones): on or off, and its level. */
public class LorvevelSidetoneInfo {
    private boolean state;
    private short level;

    public LorvevelSidetoneInfo(boolean state, short level) {
        this.state = state;
        this.level = level;
    }

    public boolean getState() {
        return state;
    }

    public short getLevel() {
        return level;
    }
}
