package com.lorvevel.sdk.api.utils;

/**
 * State of a firmware update as reported to
 * {@link com.lorvevel.sdk.api.ota.LorvevelFOTAControl.LorvevelFOTAStatusListener}. Any state not
 * named by the plugin's mapping counts as a failure there.
 */
public enum FotaStatus {
    STATUS_UNKNOWN,
    STATUS_STARTED,
    STATUS_SUCCEED,
    STATUS_FAILED,
    USER_CANCELLED,
    STATUS_REBOOT,
    STATUS_READY_TO_UPDATE_FILESYSTEM,
    STATUS_AUTO_REBOOT
}
