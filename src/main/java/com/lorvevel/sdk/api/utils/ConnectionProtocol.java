package com.lorvevel.sdk.api.utils;

/** How the SDK reaches a device: classic RFCOMM (SPP), BLE GATT, or GATT over LE Audio. */
public enum ConnectionProtocol {
    PROTOCOL_SPP(0, "SPP"),
    PROTOCOL_BLE(1, "BLE"),
    PROTOCOL_LEA(2, "LEA");

    private final int value;
    private final String name;

    ConnectionProtocol(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }
}
