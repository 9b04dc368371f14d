package com.lorvevel.sdk.api.message;

/**
 * Share mode (or pairing mode) of the device: the state byte the device reports, or the outcome
 * of a set.
 */
public class LorvevelShareModeInfo {
    /** Outcome of setting the share mode. */
    public enum ShareModeState {
        STATE_SET_SUCCESS
    }

    private final byte state;
    private final ShareModeState shareModeState;

    public LorvevelShareModeInfo(byte state) {
        this.state = state;
        this.shareModeState = null;
    }

    public LorvevelShareModeInfo(ShareModeState shareModeState) {
        this.state = 0;
        this.shareModeState = shareModeState;
    }

    public byte getState() {
        return this.state;
    }

    public ShareModeState getShareModeState() {
        return this.shareModeState;
    }
}
