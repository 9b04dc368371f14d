package com.lorvevel.sdk.api.message;

import ancdata.TriggerCoef;

/**
 * The user-triggered ANC calibration's settings: whether ANC is on while it runs (the start), and
 * the coefficients written back to the earbuds (the update).
 */
public class LorvevelAncUserTriggerSettings {
    private final boolean enable;
    private final TriggerCoef coef;

    public LorvevelAncUserTriggerSettings(boolean enable, TriggerCoef coef) {
        this.enable = enable;
        this.coef = coef;
    }

    public boolean isEnable() {
        return enable;
    }

    public TriggerCoef getCoef() {
        return coef;
    }
}
