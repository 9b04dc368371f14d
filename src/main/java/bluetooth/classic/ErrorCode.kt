package bluetooth.classic

/** The error codes the plugin sends to Dart as the first element of a pigeon error reply. */
enum class ErrorCode(val code: String) {
    INTERNAL_ERROR("internal_error"),
    BLUETOOTH_IS_NOT_AVAILABLE("bluetooth_is_not_available"),
    PERMISSION_DENIED("permission_denied"),
    INVALID_SERVICE_UUID("invalid_service_uuid"),
    INVALID_DEVICE_ID("invalid_device_id"),
    A2DP_NOT_AVAILABLE("a2dp_not_available"),
    DEVICE_IS_ALREADY_CONNECTED("device_is_already_connected"),
    DEVICE_IS_NOT_CONNECTED("device_is_not_connected"),
}
