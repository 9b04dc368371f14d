package fota2;

/**
 * Why an AB1568 firmware update (single, TWS, relay or LE Audio) stopped. Listeners get the
 * constant itself.
 */
public enum FotaError {
    EXCEPTION,
    INTERRUPTED,
    USER_CANCELED,
    CMD_RETRY_FAIL,
    BATTERY_LOW,
    PARTITION_ERROR,
    ERASE_FAIL,
    PROGRAM_FAIL,
    INTEGRITY_CHECK_FAIL,
    COMMIT_FAIL,
    CONNECTION_ERROR,
    ABNORMALLY_DISCONNECTED,
    UNEXPECTED_RHO,
    DEVICE_CANCELLED,
    Device_Cancelled_FOTA_FAIL,
    Device_Cancelled_FOTA_TIMEOUT,
    Device_Cancelled_PartnerLoss,
    Device_Cancelled_FOTA_NOT_ALLOWED,
    FotaCanceled_ByDevice_UnKnownReason
}
