package com.lorvevel.sdk.api.utils;

/** Role of one earbud or headset: a single device, or the master or slave of a TWS pair. */
public enum DeviceRole {
    UNKNOWN,
    MASTER,
    TWS_MASTER,
    TWS_SLAVE
}
