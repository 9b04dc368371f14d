package com.lorvevel.sdk.api.utils;

/** Kind of product; earbuds over BLE or LE Audio need a role check before they are ready. */
public enum DeviceType {
    UNKNOWN("UNKNOWN"),
    EARBUDS("EARBUDS"),
    HEADSET("HEADSET"),
    SPEAKER("SPEAKER"),
    DONGLE("DONGLE");

    private final String name;

    DeviceType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
