package com.lorvevel.sdk.api.message;

/**
 * ANC / pass-through settings. The UI side is {@link #getFilter()} (a {@link UI_ANC_FILTER}
 * ordinal) with its {@link #getGain()}; the device side is the device filter number with the ANC
 * gain and the pass-through gain the device keeps separately, the NV record they are saved in,
 * and the filter and sync modes.
 */
public class LorvevelAncSettings {
    /** The filters a user picks from, in the order of their device filter numbers 0 to 7. */
    public enum UI_ANC_FILTER {
        OFF,
        ANC1,
        ANC2,
        ANC3,
        ANC4,
        PassThrough1,
        PassThrough2,
        PassThrough3
    }

    private int filter;
    private double gain;
    private int ancPassthruFilter;
    private double ancGain;
    private double passthruGain;
    private boolean saveOrNot;
    private int ancMode;
    private int syncMode;
    /** The device's ANC NV record as last read; before any read, a record whose flags byte is 0. */
    private byte[] ancData = new byte[1];

    public int getFilter() {
        return this.filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public double getGain() {
        return this.gain;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    public int getAncPassthruFilter() {
        return this.ancPassthruFilter;
    }

    public void setAncPassthruFilter(int ancPassthruFilter) {
        this.ancPassthruFilter = ancPassthruFilter;
    }

    public double getAncGain() {
        return this.ancGain;
    }

    public void setAncGain(double ancGain) {
        this.ancGain = ancGain;
    }

    public double getPassthruGain() {
        return this.passthruGain;
    }

    public void setPassthruGain(double passthruGain) {
        this.passthruGain = passthruGain;
    }

    /**
     * The gain that belongs to a UI filter ordinal: the ANC gain for ANC1 to ANC4, the
     * pass-through gain for PassThrough1 to PassThrough3, 0.0 for OFF or an unknown ordinal.
     */
    public double queryGain(int uiFilter) {
        if (uiFilter >= UI_ANC_FILTER.ANC1.ordinal() && uiFilter <= UI_ANC_FILTER.ANC4.ordinal()) {
            return this.ancGain;
        }
        if (uiFilter >= UI_ANC_FILTER.PassThrough1.ordinal() && uiFilter <= UI_ANC_FILTER.PassThrough3.ordinal()) {
            return this.passthruGain;
        }
        return 0.0;
    }

    public boolean getSaveOrNot() {
        return this.saveOrNot;
    }

    public void setSaveOrNot(boolean saveOrNot) {
        this.saveOrNot = saveOrNot;
    }

    public int getAncMode() {
        return this.ancMode;
    }

    public void setAncMode(int ancMode) {
        this.ancMode = ancMode;
    }

    public int getSyncMode() {
        return this.syncMode;
    }

    public byte[] getAncData() {
        return this.ancData;
    }

    public void setAncData(byte[] ancData) {
        this.ancData = ancData;
    }
}
