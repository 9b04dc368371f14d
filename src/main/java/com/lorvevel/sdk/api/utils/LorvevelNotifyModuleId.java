package com.lorvevel.sdk.api.utils;

/**
 * Module ids of the device status notifications (race id 0x0901). The id is little-endian in
 * bytes 6 and 7 of the notification, and {@link #getValue()} is what the device controls compare
 * it with.
 */
public enum LorvevelNotifyModuleId {
    NOTIFY_UNKNOWN(0),
    NOTIFY_ANC_STATUS(1),
    NOTIFY_AGENT_BATTERY(2),
    NOTIFY_PARTNER_BATTERY(3),
    NOTIFY_BOX_BATTERY(4),
    NOTIFY_AWS_STATE(5),
    NOTIFY_TOUCH_STATE(6);

    private final int value;

    LorvevelNotifyModuleId(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
