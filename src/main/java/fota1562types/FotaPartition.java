package fota1562types;

/**
 * Why an AB1562 firmware update stopped (a stage's errorCode). Listeners receive the ordinal, so
 * the order is part of what they see. Each error carries the text FotaPartitionLookup gives.
 */
public enum FotaPartition {
    EXCEPTION("unexpected exception"),
    FOTA_BIN_FILE_NOT_FOUND("firmware bin file not found"),
    USER_CANCELLED("cancelled by the user"),
    ABNORMALLY_DISCONNECTED("link dropped during the update"),
    CONNECTION_ERROR("connection error"),
    CMD_RETRY_FAIL("no answer after the retries"),
    CMD_FAIL("the device refused a command"),
    BATTERY_LOW("battery below the threshold"),
    PARTITION_NOT_FOUND("no FOTA partition on the device"),
    PARTITION_TOO_SMALL("image larger than the partition"),
    ERASE_FAIL("partition erase failed"),
    WRITE_FAIL("flash write failed"),
    INTEGRITY_CHECK_FAIL("integrity check failed"),
    COMMIT_FAIL("commit failed");

    public final String text;

    FotaPartition(String text) {
        this.text = text;
    }
}
