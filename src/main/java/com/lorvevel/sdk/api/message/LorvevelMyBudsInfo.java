package com.lorvevel.sdk.api.message;

/** Find-my-buds state: which earbud (channel) plays the alert and how (behavior). */
public class LorvevelMyBudsInfo {
    private int targetDeviceChannel;
    private int behavior;

    public int getTargetDeviceChannel() {
        return this.targetDeviceChannel;
    }

    public void setTargetDeviceChannel(int targetDeviceChannel) {
        this.targetDeviceChannel = targetDeviceChannel;
    }

    public int getBehavior() {
        return this.behavior;
    }

    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }
}
