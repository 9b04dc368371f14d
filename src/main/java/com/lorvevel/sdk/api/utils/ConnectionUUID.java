package com.lorvevel.sdk.api.utils;

import java.util.UUID;

/**
 * The UUIDs a connection is opened with: the RFCOMM service UUID for SPP, or the GATT service, Tx
 * and Rx characteristic UUIDs for BLE and LE Audio. A UUID that was not given is null, and the
 * connector refuses a protocol whose UUIDs are missing.
 */
public class ConnectionUUID {
    private final UUID sppUUID;
    private UUID bleServiceUUID;
    private UUID bleTxUUID;
    private UUID bleRxUUID;

    /** UUIDs for an SPP connection. */
    public ConnectionUUID(UUID sppUUID) {
        this.sppUUID = sppUUID;
    }

    public UUID getSppUUID() {
        return this.sppUUID;
    }

    public UUID getBleServiceUUID() {
        return this.bleServiceUUID;
    }

    public UUID getBleTxUUID() {
        return this.bleTxUUID;
    }

    public UUID getBleRxUUID() {
        return this.bleRxUUID;
    }
}
