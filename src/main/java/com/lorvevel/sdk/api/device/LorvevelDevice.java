/*
 * Holds one device's connection target and the values read back from it, as plain fields with
 * getters and setters. No setter validates or cross-checks its input, so each field holds whatever
 * was last set, and null until then. The one exception to the zero defaults is the battery level,
 * which starts at -1. Array-free: every field is a String, an enum, a primitive, or the shared
 * strategy reference.
 */
package com.lorvevel.sdk.api.device;

import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;

/**
 * One device as the SDK knows it: where and how to connect to it, and what the device control
 * has read from it (name, versions, battery, role and channel in a TWS pair).
 */
public class LorvevelDevice {
    /** The address the SDK connects to. */
    private String targetAddr;
    /**
     * Null until set, and nothing here checks that it suits the address in targetAddr.
     */
    private ConnectionProtocol preferredProtocol;
    /** The for BLE and LE Audio, the classic address of the same device. */
    private String relatedDeviceMAC;
    private String deviceName;
    private String deviceMAC;
    private String deviceVid;
    private String devicePid;
    private String deviceMid;
    private String deviceUid;
    private String firmwareVer;
    /** The battery level in percent. */
    private int batteryInfo = -1;
    private DeviceRole role;
    private AudioChannel channel;
    private boolean connectable;
    /**
     * Kept as an int; this class fixes no clock or unit for it.
     */
    private int scannedTimestamp;
    private String crc;
    /**
     * The scan, connect and retry limits used for this device; null until set, and the setter
     * keeps the caller's object, so later changes to it show here too.
     */
    private ApiStrategy apiStrategy;

    public String getTargetAddr() {
        return this.targetAddr;
    }

    public void setTargetAddr(String targetAddr) {
        this.targetAddr = targetAddr;
    }

    public ConnectionProtocol getPreferredProtocol() {
        return this.preferredProtocol;
    }

    public void setPreferredProtocol(ConnectionProtocol preferredProtocol) {
        this.preferredProtocol = preferredProtocol;
    }

    public String getRelatedDeviceMAC() {
        return this.relatedDeviceMAC;
    }

    public void setRelatedDeviceMAC(String relatedDeviceMAC) {
        this.relatedDeviceMAC = relatedDeviceMAC;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMAC() {
        return this.deviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }

    public String getDeviceVid() {
        return this.deviceVid;
    }

    public void setDeviceVid(String deviceVid) {
        this.deviceVid = deviceVid;
    }

    public String getDevicePid() {
        return this.devicePid;
    }

    public void setDevicePid(String devicePid) {
        this.devicePid = devicePid;
    }

    public String getDeviceMid() {
        return this.deviceMid;
    }

    public void setDeviceMid(String deviceMid) {
        this.deviceMid = deviceMid;
    }

    public String getDeviceUid() {
        return this.deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public String getFirmwareVer() {
        return this.firmwareVer;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public int getBatteryInfo() {
        return this.batteryInfo;
    }

    /**
     * No range check: values outside 0 to 100, including -1 to mark "unknown" again, are stored as
     * given.
     */
    public void setBatteryInfo(int batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public DeviceRole getRole() {
        return this.role;
    }

    public void setRole(DeviceRole role) {
        this.role = role;
    }

    public AudioChannel getChannel() {
        return this.channel;
    }

    public void setChannel(AudioChannel channel) {
        this.channel = channel;
    }

    public boolean isConnectable() {
        return this.connectable;
    }

    /**
     * False by default until set, so an unset device reads as not connectable.
     */
    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    public int getScannedTimestamp() {
        return this.scannedTimestamp;
    }

    public void setScannedTimestamp(int scannedTimestamp) {
        this.scannedTimestamp = scannedTimestamp;
    }

    public String getCrc() {
        return this.crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public ApiStrategy getApiStrategy() {
        return this.apiStrategy;
    }

    public void setApiStrategy(ApiStrategy apiStrategy) {
        this.apiStrategy = apiStrategy;
    }
}
