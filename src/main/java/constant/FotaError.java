/*
 * Pairs every stop reason of an update with a fixed text. Host-side failures come first, then
 * failures of the flash steps, then cancellations the device reports. Since listeners see only the
 * ordinal, adding, removing or moving a constant changes the number that every later reason is
 * reported as.
 */
package constant;

/**
 * Why an AB155x firmware update stopped. Listeners receive the ordinal, so the order is part of
 * what they see. Each error carries the text that FotaErrorFormatter gives for it.
 */
public enum FotaError {
    /**
     * Ordinal 0, so a listener given 0 sees an unexpected exception rather than a neutral value.
     */
    EXCEPTION("unexpected exception"),
    FOTA_BIN_FILE_NOT_FOUND("firmware bin file not found"),
    USER_CANCELLED("cancelled by the user"),
    INTERRUPTED("interrupted"),
    ABNORMALLY_DISCONNECTED("link dropped during the update"),
    CONNECTION_ERROR("connection error"),
    CMD_RETRY_FAIL("no answer after the retries"),
    BATTERY_LOW("battery below the threshold"),
    FLASH_NOT_ALLOWED("flash operation not allowed"),
    PARTITION_TOO_SMALL("image larger than the partition"),
    ERASE_FAIL("partition erase failed"),
    WRITE_FAIL("flash write failed"),
    INTEGRITY_CHECK_FAIL("integrity check failed"),
    COMMIT_FAIL("commit failed"),
    /**
     * From here on each constant is a cancellation: DEVICE_CANCELLED is ordinal 14, and the
     * reasons after it take 15 to 24.
     */
    DEVICE_CANCELLED("cancelled by the device"),
    DEVICE_CANCELLED_FOTA_FAIL("device cancelled: FOTA failed"),
    DEVICE_CANCELLED_FOTA_TIMEOUT("device cancelled: timeout"),
    DEVICE_CANCELLED_PARTNER_LOSS("device cancelled: partner lost"),
    DEVICE_CANCELLED_FOTA_NOT_ALLOWED("device cancelled: FOTA not allowed"),
    DEVICE_CANCELLED_FOTA_SP_LOST("device cancelled: phone lost"),
    DEVICE_CANCELLED_FOTA_AGENT_LOST("device cancelled: agent lost"),
    DEVICE_CANCELLED_FOTA_BT_OFF("device cancelled: Bluetooth off"),
    DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_ONGOING("device cancelled: role handover ongoing"),
    DEVICE_CANCELLED_FOTA_UNEXPECTED_RHO_DONE("device cancelled: role handover done"),
    DEVICE_CANCELLED_FOTA_UNKNOWN_REASON("device cancelled: unknown reason");

    public final String text;

    FotaError(String text) {
        this.text = text;
    }
}
