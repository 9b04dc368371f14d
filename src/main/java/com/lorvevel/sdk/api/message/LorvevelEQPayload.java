/*
 * Describes one EQ curve as plain mutable fields. The nested band type carries the per-band IIR
 * values, and the curve keeps its bands as a list next to a separate band count. No setter copies
 * or validates, so arrays and lists are shared with the caller, and nothing keeps bandCount equal
 * to the list size.
 */
package com.lorvevel.sdk.api.message;

import java.util.List;

/**
 * One EQ curve: its index in the device's list, sample rate (and all rates the device supports),
 * the IIR bands, left/right/master gains, calibration, and whether the device may rescale it.
 */
public class LorvevelEQPayload {
    /** One IIR band: filter type, gain, centre frequency and Q. */
    public static class EQIDParam {
        /**
         * An int code for the filter type; its values are not defined in this class.
         */
        private int bandType;
        private float gainValue;
        private float frequency;
        private float qValue;

        public int getBandType() {
            return this.bandType;
        }

        public void setBandType(int bandType) {
            this.bandType = bandType;
        }

        public float getGainValue() {
            return this.gainValue;
        }

        public void setGainValue(float gainValue) {
            this.gainValue = gainValue;
        }

        public float getFrequency() {
            return this.frequency;
        }

        public void setFrequency(float frequency) {
            this.frequency = frequency;
        }

        public float getQValue() {
            return this.qValue;
        }

        public void setQValue(float qValue) {
            this.qValue = qValue;
        }
    }

    private int index;
    private int sampleRate;
    /**
     * Null until set; the setter stores the caller's array, not a copy.
     */
    private int[] allSampleRates;
    /**
     * Set on its own, so it can differ from the size of iirParams unless the caller keeps them
     * equal.
     */
    private int bandCount;
    private boolean autoRescale;
    private float leftGain;
    private float rightGain;
    private float masterGain;
    private float calibration;
    /**
     * Null until set, so callers must check before iterating.
     */
    private List<EQIDParam> iirParams;

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int[] getAllSampleRates() {
        return this.allSampleRates;
    }

    public void setAllSampleRates(int[] allSampleRates) {
        this.allSampleRates = allSampleRates;
    }

    public int getBandCount() {
        return this.bandCount;
    }

    public void setBandCount(int bandCount) {
        this.bandCount = bandCount;
    }

    public boolean getAutoRescale() {
        return this.autoRescale;
    }

    public void setAutoRescale(boolean autoRescale) {
        this.autoRescale = autoRescale;
    }

    public float getLeftGain() {
        return this.leftGain;
    }

    public void setLeftGain(float leftGain) {
        this.leftGain = leftGain;
    }

    public float getRightGain() {
        return this.rightGain;
    }

    public void setRightGain(float rightGain) {
        this.rightGain = rightGain;
    }

    public float getMasterGain() {
        return this.masterGain;
    }

    public void setMasterGain(float masterGain) {
        this.masterGain = masterGain;
    }

    public float getCalibration() {
        return this.calibration;
    }

    public void setCalibration(float calibration) {
        this.calibration = calibration;
    }

    public List<EQIDParam> getIirParams() {
        return this.iirParams;
    }

    /**
     * Keeps the caller's list; adding or removing bands later changes this payload as well.
     */
    public void setIirParams(List<EQIDParam> iirParams) {
        this.iirParams = iirParams;
    }
}
